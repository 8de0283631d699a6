package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Determine how many architecture violations exist within the architecture file
 * for project
 * 
 * @goal report-architecture
 * 
 * @phase package
 * 
 */
public class S101ReportArchitecture extends S101MavenPlugin {

	/**
	 * path of where the resulting data will be sent (the file must not yet
	 * exist)
	 * 
	 * @parameter 
	 */
	private String archoutputfile;

	/**
	 * Report only the architecture violations caused by 'new'
	 * 
	 * @parameter 
	 */
	private String onlyNew;

	/**
	 * use project file architect diagrams as architecture specification
	 * 
	 * @parameter 
	 */
	private boolean useProjectFileDiagrams;

	/**
	 * Name of structure101 baseline
	 * 
	 * @parameter 
	 */
	private String baseline;

	/**
	 * check all classes in the code, not the floating ones
	 * 
	 * @parameter 
	 */
	private boolean checkUnassociated;

	/**
	 * honor transformations. ie: ignore classes marked with @ignore tags
	 * 
	 * @parameter 
	 */
	private boolean useBaselineTransforms;

	/**
	 * exclude violations annotated with excluded and or tbd tags
	 * 
	 * @parameter 
	 */
	private boolean useBaselineExcludes;

	public void execute() throws MojoExecutionException, MojoFailureException {

		getLog().info("REPORT ARCHITECTURE VIOLATIONS");

		super.checkConfiguration();

		Operation o = headwayConfig.addOperation("report-architecture");

		// Only the output file and onlyNew are passed through as given; each is omitted entirely
		// when null.
		if (archoutputfile != null) {
			o.addArgument("output-file", archoutputfile);
		}

		if (onlyNew != null) {
			o.addArgument("onlyNew", onlyNew);
		}

		if (baseline != null) {
			o.addArgument("baseline", baseline);
		}

		// The boolean flags checkUnassociated and useProjectFileDiagrams are sent only when true,
		// so their absence means false to the operation.
		if (checkUnassociated) {
			o.addArgument("check-unassociated", String
					.valueOf(checkUnassociated));
		}

		if (useProjectFileDiagrams) {
			o.addArgument("useProjectFileDiagrams", String
					.valueOf(useProjectFileDiagrams));
		}

		// verbose comes from the parent class and is passed on only when true.
		if (verbose) {
			o.addArgument("verbose", Boolean.toString(verbose));
		}

		// Unlike the other flags, the two baseline options are always sent, as "true" or "false".
		o.addArgument("useBaselineTransforms",
				Boolean.toString(useBaselineTransforms));
		o.addArgument("useBaselineExcludes",
				Boolean.toString(useBaselineExcludes));

		super.operate();
	}

}
