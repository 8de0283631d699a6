package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Generate a text file containing a list of dependency violations between
 * specified modules
 * 
 * @goal report-dependencies
 * 
 * @phase package
 * 
 */
public class S101ReportDependencies extends S101MavenPlugin {

	/**
	 * path of output file
	 * 
	 * @parameter 
	 */
	private String reportdependenciesoutputfile;

	/**
	 * set the from filter
	 * 
	 * @parameter
	 */
	private String fromFilter;

	/**
	 * set the to filter
	 * 
	 * @parameter
	 */
	private String toFilter;

	/**
	 * Set filtering to filter by type
	 * 
	 * @parameter
	 */
	private boolean typeFilter;

	/**
	 * Set if you wish to produce a summary instead of the complete report.
	 * 
	 * @parameter
	 */
	private boolean showSummary;

	public void execute() throws MojoExecutionException, MojoFailureException {

		getLog().info("REPORT SPEC VIOLATIONS");

		super.checkConfiguration();

		Operation o = headwayConfig.addOperation("report-dependencies");

		// Each string option is omitted when null, so the operation's own defaults apply.
		if (reportdependenciesoutputfile != null) {
			o.addArgument("output-file", reportdependenciesoutputfile);
		}

		if (fromFilter != null) {
			o.addArgument("from-filter", fromFilter);
		}

		if (toFilter != null) {
			o.addArgument("to-filter", toFilter);
		}

		// typeFilter and showSummary are forwarded only when true.
		if (typeFilter) {
			o.addArgument("type-filter", typeFilter + "");
		}

		if (showSummary) {
			o.addArgument("show-summary", showSummary + "");
		}

		super.operate();
	}

}
