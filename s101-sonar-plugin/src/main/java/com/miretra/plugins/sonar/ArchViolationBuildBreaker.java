package com.miretra.plugins.sonar;

import org.apache.commons.configuration.Configuration;
import org.sonar.api.batch.BuildBreaker;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.resources.Project;

/**
 * Fails the build when architecture violations were recorded and breaking the build is switched
 * on.
 */
public class ArchViolationBuildBreaker extends BuildBreaker{

	private String breakbuild = "no"; 

	/**
	 * Static and shared across instances; S101Sensor sets it when it finds violations in a run.
	 */
	public static boolean violationExists = false;
	
	public ArchViolationBuildBreaker(Configuration configuration) {
		breakbuild = configuration.getString("sonar.s101.breakbuild");
	}
	
	public void executeOn(Project project, SensorContext context){
		
		// The build fails only if the project sets the property, the configuration value is "yes"
		// in any case, and S101Sensor found violations.
		if(null != project.getProperty("sonar.s101.breakbuild") && 
				breakbuild.equalsIgnoreCase("yes")){
			System.out.println("Reading metric information : " + violationExists);
			if(violationExists){
				fail("Architecture violations exist! Build Failed");
			}
		}
		
				
		
	}
	
	
	
}
