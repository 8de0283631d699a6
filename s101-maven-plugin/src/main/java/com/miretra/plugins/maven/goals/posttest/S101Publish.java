package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * 
 * @goal post-test-publish 
 * @phase test
 */

public class S101Publish  extends S101MavenPlugin {


    /**
     * 
     * A label to distinguish this snapshot from others. \ Only valid with the "-repository" or "-useRepository" option. Optional, defaults to blank
     * @parameter expression="${publish-label}"
     */
    private String label;
    
    /**
     * 
     * Indicates the begin and end snapshot dates are the same. If the named snapshot exists and overwrite is specified, \ data for the named snapshot will be overwritten by the data for the new named snapshot. \ If false and the snapshot exists, an interactive script exception is thrown.
     * @parameter expression="${publish-overwrite}"
     */
    private String overwrite;
    
    /**
     * 
    * UTC based date string representing the snapshot date. \ The string must be in ISO 8601 date/time format \ (i.e. yyyy-mm-ddThh:mm:ss). Optional, if not given, the date/time is determined by Publish utilities.
     * @parameter expression="${publish-date}"
     */
    private String date;
    
    /**
     * 
     * rpkey (required) record on the remote publishing source data base that uniquely identifies your analysis data
     * @parameter expression="${publish-rpkey}"
     */
    private String rpkey;
    
    /**
     * 
     * 
     * @parameter expression="${publish-diagrams}" default-value="true"
     */
    protected boolean diagram;

	public void execute() throws MojoExecutionException, MojoFailureException {
		getLog().info("PUBLISHING DATA");
		// checkConfiguration must run first to create headwayConfig.
		super.checkConfiguration();

		Operation publish = headwayConfig.addOperation("publish");
		
		if (this.label != null){
			publish.addArgument("label", this.label);	
		}

        // overwrite is a string and is passed through unchanged, without checking that it is
        // "true" or "false".
        if (this.overwrite != null){
            publish.addArgument("overwrite", this.overwrite);
        }

        if (this.date != null){
            publish.addArgument("date", this.date);
        }

        if (this.rpkey != null){
            publish.addArgument("rpkey", this.rpkey);
        }

        // diagrams is only written when true; setting it false omits the argument.
        if (this.diagram) {
            publish.addArgument("diagrams", String.valueOf(this.diagram));
        }

		// operate writes the configuration, so every argument must be added before this call.
		super.operate();
	}
}
