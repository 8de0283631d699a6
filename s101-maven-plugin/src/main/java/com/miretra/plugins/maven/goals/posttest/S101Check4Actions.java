/*
 * Runs the check-actions operation. It builds the shared configuration, adds the operation with an
 * optional output directory, and then runs the analysis.
 */
package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/** the "post-test-actions" goal.
 * 
 * @requiresDependencyResolution test
 * @goal post-test-actions 
 * @phase test
 */
public class S101Check4Actions extends S101MavenPlugin {

	 /**
     * 
     * @parameter expression="${check-actions-outputdir}"
     */
    private String outputDir;

    /**
     * 
     * 
     * @throws MojoExecutionException
     * @throws MojoFailureException
     */
    @Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		getLog().info("CHECKING ACTIONS");
		// This call must come first, because it assigns headwayConfig; calling addOperation before
		// it would dereference null.
		super.checkConfiguration();
		Operation o = headwayConfig.addOperation("check-actions");
		if (this.outputDir != null){
			o.addArgument("output-dir", this.outputDir);
		}
		// operate writes the configuration file and starts the headless run.
		super.operate();
    }
}
