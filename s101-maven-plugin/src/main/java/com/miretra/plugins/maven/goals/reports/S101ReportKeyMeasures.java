package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Report the key architecture metrics which include the overall architectural
 * score, the rs score, intermodularity score and the MtMM index
 * 
 * @goal report-key-measures
 * @phase package
 */
public class S101ReportKeyMeasures extends S101MavenPlugin {

	/**
	 * Output file to store the report in
	 * 
	 * @parameter 
	 */
	private String report_key_measures_output_file;

	/**
	 * Specify if this should be a detailed report or not.
	 * 
	 * @parameter
	 */
	private boolean detailed;

	public void execute() throws MojoExecutionException, MojoFailureException {
		super.checkConfiguration();

		Operation o = headwayConfig.addOperation("report-key-measures");

		// Without an output file the argument is simply left out and the operation still runs.
		if (report_key_measures_output_file != null) {
			o.addArgument("output-file", report_key_measures_output_file);
		}

		// detailed is always sent, so an unset parameter reaches the operation as "false".
		o.addArgument("detailed", Boolean.toString(detailed));

		super.operate();
	}

}
