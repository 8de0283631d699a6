package com.miretra.plugins.maven.goals;

import com.miretra.assemblies.seaview.headless.S101Headless;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/** the "headless-run" goal.
 *
 * @goal headless-run
 * @phase package
 * 
 * It provides an interface to run Structure101 operations using
 * a user generated configuration file.
 */
public class Structure101HeadlessGoal
        extends AbstractMojo {
    /**
     * @parameter expression="${headlessConfigFile}"
     */
    private String headlessConfigFile;

    /**
     * Location of the license directory to use.
     *
     * @parameter expression="${structure101.licensedirectory}"
     */
    private String licensedirectory;
    
	/**
	 * Flag that determines whether the Structure101 plugin is run.
	 * If set to true Structure101 will be skipped.
	 * 
	 * @parameter expression="${structure101.skip}" default-value="false"
	 */
	private boolean structure101Skip;
	
    /**
     * Unlike the other goals, this one passes a user-supplied configuration file directly without
     * building one.
     */
    public void execute()
            throws MojoExecutionException,
            MojoFailureException {
    	if (structure101Skip) {
    		this.getLog().info("Skipped Structure101 analysis!");
    		return;
    	}
        // A missing file only logs a warning and ends the goal; it does not fail the build.
        if (headlessConfigFile != null) {
            File f = new File(headlessConfigFile);

            if (!f.exists()) {
                getLog().warn("Headless configuration file is invalid, please check the file exists : " + f.getAbsolutePath());
                return;
            }
        }
        List<String> arglist = new ArrayList<String>();
        // headlessConfigFile may be null here and is still added as the first argument.
        arglist.add(headlessConfigFile);
        if(licensedirectory!=null){
			arglist.add("-licensedirectory=" + licensedirectory);
        }
        String[] args = arglist.toArray(new String[0]);
        try {
            S101Headless.headlessRunner(args);
        } catch (Exception ex) {
            // failures of the headless run fail the goal
            throw new MojoExecutionException("Error Occured while executing plugin\n" + ex.getMessage(), ex);
        }
    }
}
