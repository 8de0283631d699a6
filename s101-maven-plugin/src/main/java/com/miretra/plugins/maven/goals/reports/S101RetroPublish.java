/*
 * Maven goal that builds a command-line argument array from its parameters and passes it straight
 * to S101ScriptPublisher.main, without using the headway operation path. reppath and scriptfile
 * come first as plain positional values, followed by optional "-name=value" flags.
 */
package com.miretra.plugins.maven.goals.reports;

import com.miretra.assemblies.seaview.S101ScriptPublisher;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * 
 * @goal retro-publish
 * @phase package
 */
public class S101RetroPublish extends AbstractMojo {

	/**
	 * 
	 * @parameter
	 */
	private String reppath;

	/**
	 * 
	 * @parameter
	 */
	private String scriptfile;

	/**
	 * 
	 * @parameter
	 */
	private String mem;

	/**
	 * 
	 * @parameter
	 */
	private String key;

	/**
	 * 
	 * @parameter
	 */
	private String simulate;

	public void execute() throws MojoExecutionException, MojoFailureException {

		getLog().info("Checking Configuration For Retrospective Publishing");

		List<String> argsl = new ArrayList<String>();

		// mandatory parameters
		int i = 2;

		// i counts the missing mandatory values: it starts at 2 and drops by one for each value
		// present, so it is 0 when both are set.
		if (reppath != null) {
			argsl.add(reppath);
			--i;
		}

		if (scriptfile != null) {
			argsl.add(scriptfile);
			--i;
		}

		// optional parameters

		if (mem != null)
			argsl.add("-mem=" + mem);

		if (key != null) {
			argsl.add("-key=" + key);
		}

		if (simulate != null) {
			argsl.add("-simulate=" + simulate);
		}

		// If only scriptfile and mem are set, the size is 2 but i is 1, so the goal logs a warning
		// and returns without failing the build.
		if (argsl.size() < 2 || i > 0) {
			getLog().warn("Invalid Configuration For Retrospective Publishing");
			return;
		}

		String args[] = argsl.toArray(new String[argsl.size()]);

		// Exceptions from the publisher are logged as warnings and do not fail the build.
		try {
			S101ScriptPublisher.main(args);

		} catch (Exception ex) {
			getLog().warn("Unknown Exception Occured in S101 Script Publisher");
			getLog().warn("Retrospective Publishing Failed");
			ex.printStackTrace();
		}

	}

}
