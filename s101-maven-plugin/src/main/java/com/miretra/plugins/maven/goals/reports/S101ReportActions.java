package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * 
 * Generate a text file containing the list of actions in the architecture
 * 
 * @goal report-actions
 * 
 * @phase package
 * 
 */
public class S101ReportActions extends S101MavenPlugin {

	/**
	 * path of output file
	 * 
	 * @parameter 
	 */
	private String actions_outputfile;

	public void execute() throws MojoExecutionException, MojoFailureException {

		super.checkConfiguration();

		getLog().info("Generating Action List");

		Operation o = headwayConfig.addOperation("report-actions");

		// With no output file the goal returns silently, leaving the report-actions operation
		// already added to headwayConfig but never run.
		if (actions_outputfile != null) {
			o.addArgument("output-file", actions_outputfile);
		} else {
			return;
		}

		// The repository is only checked once an output file is set, so a missing repository goes
		// unnoticed while no output file is configured.
		if (repository == null) {
			getLog().error("Location of Structure101-Repository not set");
			throw new MojoExecutionException(
					"Set the repository to retrive Actions");

		}
		super.operate();
	}

}
