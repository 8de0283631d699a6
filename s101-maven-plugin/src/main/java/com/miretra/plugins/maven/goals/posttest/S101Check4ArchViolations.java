package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/** the "post-test-check-architecture" goal.
* 
* @requiresDependencyResolution test
 * @goal post-test-check-architecture
 * @phase test
 */
public class S101Check4ArchViolations extends S101MavenPlugin {


    /**
     * 
     * 
     *  The name of the file to which to dump tags for post-scan analysis. Relative to the application log URL. The file name must always have a suffix of .xml. Note this parameter is case insensitive.
     *  Optional, if not given, no tag file will be created.
    
     * @parameter expression="${arch-output-file}"
     */
    private String archoutputfile;

    /**
     * The name of the baseline file to use for Structure101's change analysis on architecture violations report. \ Relative to the application log URL. The filename must always have a suffix of .xml. Note this parameter is case insensitive. Only used when given additionally to onlyNew. Optional, if not given, all violations are reported.
     *  @parameter expression="${arch-onlyNew}"
     */
    private String onlyNew;

    /**
     * The use of Structure101 project file diagrams for display during the structure101 generation step. Defaults to true.
     * @parameter expression="${arch-use-project-file-diagrams}" default-value="true"
     */
    private boolean useProjectFileDiagrams;

    /**
     * Structure101 baseline file to use for change analysis. Relative to application log URL. Must always have a suffix XML. Optional, if not given, snapshot is taken.
     * @parameter expression="${arch-baseline}"
     */
    private String baseline;

    /**
     * Include or not check-unassociated in architecture checks. Defaults to false.
     * @parameter expression="${arch-check-unnassociated}" default-value="false"
     */
    private boolean checkUnassociated;
    /**
     * 
     * Use baseline transforms to apply architectural model. When false, only those transforms present in the plugin command line are used. When true the plugin loads all transforms from the baseline architectural model.
    
     * @parameter expression="${arch-use-baseline-transforms}" default-value="true"
     */
    private boolean useBaselineTransforms;
    /**
     * Use baseline excludes.
     * 
     * @parameter expression="${arch-use-baseline-excludes}" default-value="true"
     */
    private boolean useBaselineExcludes;
   
	public void execute() throws MojoExecutionException, MojoFailureException {
		getLog().info("CHECKING ARCHITECTURE VIOLATIONS");

		super.checkConfiguration();

		// checkConfiguration must run first; it creates headwayConfig, which is null before.
		Operation o = headwayConfig.addOperation("check-architecture");
		if (this.archoutputfile != null) {
			o.addArgument("output-file", this.archoutputfile);
		}
		
		if (this.onlyNew != null) {
			o.addArgument("onlyNew", this.onlyNew);
		}
		
		if (this.baseline != null) {
			o.addArgument("baseline", this.baseline);
		}
		
		// check-unassociated is only written when true; false is left to the headless default.
		if (this.checkUnassociated ==true) {
			o.addArgument("check-unassociated", String.valueOf(this.checkUnassociated));
		}
		
		// useProjectFileDiagrams is likewise written only when true, so setting it false omits the
		// argument rather than sending "false".
		if (this.useProjectFileDiagrams ==true) {
			o.addArgument("useProjectFileDiagrams", String.valueOf(this.useProjectFileDiagrams));
		}
        

		// verbose is inherited from the base class and only sent when enabled.
		if (verbose) {
			o.addArgument("verbose", Boolean.toString(this.verbose));
		}

		// Both baseline flags are always written, as "true" or "false", unlike the flags above.
		o.addArgument("useBaselineTransforms", Boolean.toString(this.useBaselineTransforms));

		o.addArgument("useBaselineExcludes", Boolean.toString(this.useBaselineExcludes));
		
		// Arguments must all be added before operate, which serializes the configuration.
		super.operate();
	}
}
