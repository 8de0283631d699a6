/*
 * Adds a check-actions operation to the shared configuration, with an optional output-dir
 * argument, and then runs the analysis.
 */
package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * @goal post-test-actions 
 * @phase test
 * 
 * Adds the check-actions operation and runs the analysis.
 * 
 */
public class S101CheckActions extends S101MavenPlugin {

	 /**
     * 
     * @parameter expression="${check-actions-outputdir}" default-value=""
     */
    private String outputDir;

    public void execute() throws MojoExecutionException, MojoFailureException {
		// This call creates headwayConfig, so it must run before addOperation.
		super.checkConfiguration();
        Operation o = headwayConfig.addOperation("check-actions");
		if (this.outputDir != null){
			o.addArgument("output-dir", this.outputDir);
		}
		super.operate();
    }
}
