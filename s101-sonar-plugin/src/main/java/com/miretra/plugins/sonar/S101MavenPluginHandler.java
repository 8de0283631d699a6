/*
 * Tells Sonar's Maven batch which Structure101 Maven plugin to run, at a fixed version, with which
 * goals and parameters. configure points the output files at a structure101report directory under
 * the build directory and sets the report name, overwrite and XML output. Only when
 * sonar.s101.license is set does it go on to pass the license directory, repository, project,
 * build-break flag, and the architecture and action output files. Without it, configure logs and
 * returns early, so those last parameters are never set.
 */
package com.miretra.plugins.sonar;

import static com.miretra.plugins.sonar.S101PluginBase.*;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.maven.MavenPlugin;
import org.sonar.api.batch.maven.MavenPluginHandler;
import org.sonar.api.resources.Project;

public class S101MavenPluginHandler implements MavenPluginHandler {

	@Override
	public String getGroupId() {
		return GROUP_ID;
	}

	@Override
	public String getArtifactId() {
		return MAVEN_ARTIFACT_ID;
	}

	@Override
	public String getVersion() {
		return MAVEN_PLUGIN_VERSION;
	}

	public boolean isFixedVersion(){
		return true;
	}
	/**
	 * Four of these names match the Operations constants; report-xs has no constant there.
	 */
	public String[] getGoals() {
		return new String[]{"report-xs", "report-summary", "report-metrics", "report-architecture", "report-actions"};
	}

	
	public void configure(Project project, MavenPlugin mavenplugin) {
		
		Logger logger = LoggerFactory.getLogger(this.getClass());
		
		// A "structure101report" directory under the build directory; DataLocator reads its own
		// "structure101report" under the work directory. File names must match the
		// S101PluginBase constants on both sides.
		String s101outputdirectory = project.getFileSystem().getBuildDir()
				.getAbsolutePath() + File.separator
				+ S101_OUTPUT_DIRECTORY_NAME;
				

        mavenplugin.setParameter("report-xs-output-file",s101outputdirectory
        		+ File.separator+S101_XS_OFFENDER_OUTPUT_FILE_NAME);
        mavenplugin.setParameter("report-metrics-output-file", s101outputdirectory
        		+ File.separator+S101_METRICS_OUTPUT_FILE_NAME);
        
        mavenplugin.setParameter("name", SONAR);
        mavenplugin.setParameter("outdir", s101outputdirectory);
        mavenplugin.setParameter("overwrite", "true");
        mavenplugin.setParameter("xml", "true");
        
        // The license property is the gate for everything below, including the build-break and
        // architecture output settings.
        if(null != project.getProperty("sonar.s101.license")){
        	String licdir = project.getProperty("sonar.s101.license").toString();
        	mavenplugin.setParameter("licensedirectory", licdir);
            
            /* The following project properties are compulsory fields. */
            String s101repo = (String) project.getProperty(Property.STRUCTURE101_REPOSITORY.getName());
            // The cast means a non-String property value throws ClassCastException here, while a
            // missing one simply passes null.
            mavenplugin.setParameter("repository", s101repo);
           
            String project_name = (String) project.getProperty(Property.PROJECT.getName());
            mavenplugin.setParameter("project", project_name);
            
            /* Not a Compulsory field*/
            mavenplugin.setParameter("localProject", 
            		(String)project.getProperty(LOCAL_PROJECT));
            
        } else {
        	// Returning here skips fail-build-on-violations, archoutputfile and
        	// action-output-file.
        	logger.info("License file not found. Cannot publish architecture diagrams.");
        	return;
        }
        // A missing sonar.s101.breakbuild makes getProperty return null, so toString throws
        // NullPointerException; the catch turns that case into "no".
        try {
        	mavenplugin.setParameter("fail-build-on-violations", project.getProperty("sonar.s101.breakbuild").toString());
        } catch (NullPointerException nex) {
        	logger.info("Break the build on violation is set to : NO");
        	mavenplugin.setParameter("fail-build-on-violations", "no");
        }
        // These two names must match what DataLocator.getArchViolationFile and getActionsFile
        // open.
        mavenplugin.setParameter("archoutputfile", s101outputdirectory + File.separator + S101_ARCH_VIOLATION_FILE_NAME);
        
        mavenplugin.setParameter("action-output-file", s101outputdirectory + File.separator + ACTION_FILE_NAME);
	}

}
