/*
 * Declares the report operation type names, which implementors pick by position, plus accessors
 * for the written configuration file and the license directory.
 */
package com.miretra.plugins.sonar.configure;

import java.io.File;

public interface HeadlessConfiguration
{

    static final String[] OPERATIONS = {
        "report-xs", "report-summary",
        "report-metrics", "report-architecture", "report-actions"
    };

    public File getHeadlessConfFile();

    public File getLicenseDir();
}
