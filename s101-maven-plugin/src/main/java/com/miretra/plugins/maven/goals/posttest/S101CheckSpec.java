package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * @goal post-test-check-spec
 * @phase test
 */
public class S101CheckSpec extends S101MavenPlugin {

	/**
     * 
     * The name of the file to which to dump tags for post-scan analysis. \ Relative to the application log URL. The file name must always have a suffix of .xml. Note this parameter is case insensitive.
    
     * @parameter expression="${spec-output-file}"
     */
    private String check_spec_output_file;
    
    /**
     * Use the project file diagrams for display during the structure101 generation step. Defaults to true.
     * @parameter expression="${use-project-file-diagrams}" default-value="true"
     */
    private boolean useProjectFileDiagrams;
    
    /**
     * Convenience function. The name of the baseline file to use for Structure101's change analysis on specification violations report.
    \ Relative to the application log URL. The filename must always have a suffix of .xml. Note this parameter is case insensitive. Only used when given additionally to onlyNew. Optional, if not given, all violations are reported.
    
     * @parameter expression="${spec-onlyNew}"
     */
    private String onlyNew;

    /**
     * Structure101 baseline file to use for change analysis. Relative to application log URL. Must always have a suffix XML. Optional, if not given, snapshot is taken.
     * @parameter expression="${spec-baseline}"
     */
    private String baseline;

    /**
     * Include or not check-unassociated in spec checks. Defaults to false.
     * @parameter expression="${spec-check-unnassociated}" default-value="false"
     */
    private boolean checkUnassociated;
    
    /**
     * Use Baseline transforms to apply architectural model. \ When false, only those transforms present in the plugin command line are used. \ When true the plugin loads all transforms from the baseline architectural model.
     * @parameter expression="${spec-use-baseline-transforms}" default-value="true"
     */
    private boolean useBaselineTransforms;
    /**
     * Use baseline excludes.
     * @parameter expression="${spec-use-baseline-excludes}" default-value="true"
     */
    private boolean useBaselineExcludes;

	public void execute() throws MojoExecutionException, MojoFailureException {

        getLog().info("CHECKING SPEC VIOLATIONS");
        
		// checkConfiguration must come first because it creates headwayConfig.
		super.checkConfiguration();

		Operation o = headwayConfig.addOperation("check-spec");
		if (this.check_spec_output_file != null) {
			o.addArgument("output-file", this.check_spec_output_file);
		}
		
        if (this.onlyNew != null){
            o.addArgument("onlyNew", this.onlyNew);
        }

        if (this.baseline != null){
            o.addArgument("baseline", this.baseline);
        }

        // check-unassociated is only written when true.
        if (this.checkUnassociated ==true){
            o.addArgument("check-unassociated", String.valueOf(this.checkUnassociated));
        }

        // useProjectFileDiagrams is only written when true; setting it false just omits the
        // argument.
        if (this.useProjectFileDiagrams ==true){
            o.addArgument("useProjectFileDiagrams", String.valueOf(this.useProjectFileDiagrams));
        }

        if (verbose) {
			o.addArgument("verbose", Boolean.toString(this.verbose));
		}

        // Both baseline flags are always written, as "true" or "false".
        o.addArgument("useBaselineTransforms", Boolean.toString(this.useBaselineTransforms));

        o.addArgument("useBaselineExcludes", Boolean.toString(this.useBaselineExcludes));

		// operate serializes the configuration, so all arguments must be added before it.
		super.operate();
	}

}
