package com.miretra.plugins.sonar;

import static com.miretra.plugins.sonar.S101PluginBase.*;

import java.io.File;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.resources.Project;

/**
 * Sort of contains the X-Properties of the things that can be fetched from
 * the maven plugin, clearly we want to keep this in sync with maven plugin.
 *
 */
public class DataLocator {

    private final Project project;
    private String s101reportDir;

    /**
     * Every path this class returns lies under the analysis work directory in
     * "structure101report". The headless configurators send the engine's reports to that same
     * directory, so they must agree.
     */
    public DataLocator(Project proj, FileSystem fs) {
        this.project = proj;
        s101reportDir = fs.workDir().getAbsolutePath()
            + File.separator + S101_OUTPUT_DIRECTORY_NAME;
    }

    /**
     * "sonar" plus "-summary.xml" gives "sonar-summary.xml". The "sonar" part is the "name" that
     * S101MavenPluginHandler passes to the plugin.
     */
    public String getSummaryFilePath() {
        return s101reportDir + File.separator + SONAR + SUMMARY;
    }

    public String getXsOffenderFilePath() {
        return s101reportDir + File.separator + S101_XS_OFFENDER_OUTPUT_FILE_NAME;
    }

    public String getReportMetricFilePath() {
        return s101reportDir + File.separator + S101_METRICS_OUTPUT_FILE_NAME;
    }

    public File getArchViolationFile() {
        return new File(s101reportDir, S101_ARCH_VIOLATION_FILE_NAME);
    }
    
    public File getReportDirectory() {
    	return new File(s101reportDir);
    }

	public File getActionsFile() {
		return new File(s101reportDir, ACTION_FILE_NAME);
	}
}
