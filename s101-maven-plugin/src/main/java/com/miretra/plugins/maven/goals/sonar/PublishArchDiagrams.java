package com.miretra.plugins.maven.goals.sonar;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * This goal is a modification of the report-architecture goal used to extract
 * architecture violations.
 * 
 * @goal publish-arch-diagrams
 * 
 * @phase package
 * 
 */
@Deprecated
public class PublishArchDiagrams extends S101MavenPlugin {

	/**
	 * path of where the resulting data will be sent (the file must not yet
	 * exist)
	 * 
	 * @parameter 
	 */
	private String archoutputfile;

	/**
	 * Report only the violations caused by 'new'
	 * 
	 * @parameter 
	 */
	private String onlyNew;

	public void execute() throws MojoExecutionException, MojoFailureException {

		getLog().info("PUBLISH ARCHITECTURE DIAGRAMS");

		// With no license directory the goal only logs and returns before checking the
		// configuration, so no operation is added.
		if (licensedirectory == null) {
			getLog().info(
					"License directory not set. Cannot execute this goal.");
			return;
		}

		super.checkConfiguration();

		// This runs the same report-architecture operation, but only output-file and onlyNew are
		// ever passed to it.
		Operation o = headwayConfig.addOperation("report-architecture");

		if (archoutputfile != null) {
			o.addArgument("output-file", archoutputfile);
		}

		if (onlyNew != null) {
			o.addArgument("onlyNew", onlyNew);
		}

		super.operate();
	}

}
