package com.miretra.plugins.maven.goals.posttest;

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
     * 
     * @throws MojoExecutionException
     * @throws MojoFailureException
     */
    @Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		getLog().info("CHECKING ACTIONS");
		// checkConfiguration returns early when skipped, leaving headwayConfig null, so the next
		// line would throw for a skipped run.
		super.checkConfiguration();
		headwayConfig.addOperation("check-actions");
		// operate writes the configuration, so the operation must be added before this call.
		super.operate();
    }
}
