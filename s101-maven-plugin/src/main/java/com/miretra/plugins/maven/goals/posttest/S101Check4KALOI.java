package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/** the "post-test-check-xs" goal.
* 
* @requiresDependencyResolution test
* @goal post-test-check-xs
* @phase test
 */
public class S101Check4KALOI extends S101MavenPlugin {
	/** 
	* 
	* The name of the file to which to check KALOI summary information Relative to the application log URL.
	* The file name must always have a suffix of .xml. Note this parameter is case insensitive.
    * Optional, if not given, no file output will be created.
    * 
	 *  @parameter expression="${check-xs-output-file}"
	 */
    private String checkXsOutputFile;
    
    /**
     * checkXsBaseline
     * @parameter expression="${check-xs-baseline}"
     */
    private String baseline;
    
	public void execute() throws MojoExecutionException, MojoFailureException {

		getLog().info("CHECKING FOR DETRIMENTAL XS OFFENDER CHANGES(KALOI)");
		super.checkConfiguration();

		// checkConfiguration must run first, since headwayConfig is null before it.
		Operation o = headwayConfig.addOperation("check-xs");
		if (this.checkXsOutputFile != null) {
			o.addArgument("output-file", this.checkXsOutputFile);
		}

		// Without a baseline no argument is written and the headless default applies.
		if (this.baseline != null){
			o.addArgument("baseline", this.baseline);			
		}

		// operate writes the configuration file, so all arguments must precede it.
		super.operate();

	}
	
}
