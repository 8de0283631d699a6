package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * 
 * Report the XS offenders of the project
 * 
 * 
 * @goal report-xs
 * @phase package
 */

public class S101ReportProjectXSOffenders extends S101MavenPlugin {

	/**
	 * path of output file
	 * 
	 * @parameter 
	 */
	private String offendersOutputFile;

	public void execute() throws MojoExecutionException, MojoFailureException {
		super.checkConfiguration();

		getLog().info("PROJECT XS OFFENDERS");

		Operation o = headwayConfig.addOperation("report-xs");

		// The output file is optional; the operation runs either way.
		if (offendersOutputFile != null) {
			o.addArgument("output-file", offendersOutputFile);
		}

		super.operate();
	}

}
