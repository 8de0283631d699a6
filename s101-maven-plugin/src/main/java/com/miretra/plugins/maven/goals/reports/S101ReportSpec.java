package com.miretra.plugins.maven.goals.reports;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Report on the violations that occurred
 * 
 * @goal report-spec
 * 
 * @phase package
 * 
 */
public class S101ReportSpec extends S101MavenPlugin {

	/**
	 * path of output report
	 * 
	 * @parameter
	 */
	private String report_spec_output_file;

	/**
	 * path of violation specification (the file must not exist)
	 * 
	 * @parameter 
	 */
	private String specifiedOutputFile;

	/**
	 * Report only the specification violations caused by 'new'
	 * 
	 * @parameter 
	 */
	private String onlyNew;

	/**
	 * use project file architect diagrams as spec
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

		getLog().info("REPORT SPEC VIOLATIONS");

		super.checkConfiguration();

		Operation o = headwayConfig.addOperation("report-spec");

		if (report_spec_output_file != null) {
			o.addArgument("output-file", report_spec_output_file);
		}

		// specified-output-file is a separate argument from the report output file; both may be
		// sent together.
		if (specifiedOutputFile != null) {
			o.addArgument("specified-output-file", specifiedOutputFile);
		}

		if (onlyNew != null) {
			o.addArgument("onlyNew", onlyNew);
		}

		if (baseline != null) {
			o.addArgument("baseline", baseline);
		}

		// These flags are sent only when true, while the two baseline options below are always
		// sent.
		if (checkUnassociated) {
			o.addArgument("check-unassociated",
					String.valueOf(checkUnassociated));
		}

		if (useProjectFileDiagrams) {
			o.addArgument("useProjectFileDiagrams",
					String.valueOf(useProjectFileDiagrams));
		}

		if (verbose) {
			o.addArgument("verbose", Boolean.toString(verbose));
		}

		// Both baseline flags are sent on every run, as "true" or "false".
		o.addArgument("useBaselineTransforms",
				Boolean.toString(useBaselineTransforms));
		o.addArgument("useBaselineExcludes",
				Boolean.toString(useBaselineExcludes));

		super.operate();
	}

}
