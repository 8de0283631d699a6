package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * 
 * Generate a text file which shows you the metric scores for this S101 project
 * file
 * 
 * @goal report-metrics
 * 
 * @phase package
 * 
 */
public class S101ReportProjectMetrics extends S101MavenPlugin {

	/**
	 * path of output file
	 * 
	 * @parameter 
	 */
	private String reportMetricsOutputFile;

	public void execute() throws MojoExecutionException, MojoFailureException {
		super.checkConfiguration();

		getLog().info("GENERATING REPORT");

		Operation o = headwayConfig.addOperation("report-metrics");

		// The output file is optional; the operation runs either way.
		if (reportMetricsOutputFile != null) {
			o.addArgument("output-file", reportMetricsOutputFile);
		}

		super.operate();
	}
}
