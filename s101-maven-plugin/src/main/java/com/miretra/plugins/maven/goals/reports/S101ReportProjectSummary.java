/*
 * Maven goal that adds a "report-summary" operation to the inherited headwayConfig, attaches each
 * configured string option as a named argument, and then runs it through the base class's operate.
 */
package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * 
 * Generate the summary report of the project
 * 
 * 
 * @goal report-summary
 * 
 * @phase package
 * 
 */

public class S101ReportProjectSummary extends S101MavenPlugin {

	/**
	 * User specified name
	 * 
	 * @parameter 
	 */
	private String name;

	/**
	 * Output Directory
	 * 
	 * @parameter 
	 */
	private String outdir;

	/**
	 * @parameter
	 */
	private String overwrite;

	/**
	 * @parameter 
	 */
	private String xml;

	/**
	 * @parameter 
	 */
	private String notips;

	public void execute() throws MojoExecutionException, MojoFailureException {
		super.checkConfiguration();

		getLog().info("PROJECT SUMMARY");

		Operation o = headwayConfig.addOperation("report-summary");
		// Each option is passed on unchanged and only when set, so unset ones are left out rather
		// than sent as empty values; outdir goes out under the key "output-dir".
		if (name != null)
			o.addArgument("name", name);

		if (outdir != null)
			o.addArgument("output-dir", outdir);

		if (overwrite != null)
			o.addArgument("overwrite", overwrite);

		if (xml != null)
			o.addArgument("xml", xml);

		if (notips != null)
			o.addArgument("notips", notips);

		super.operate();
	}

}
