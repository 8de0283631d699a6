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
	
	public ArchViolationBuildBreaker(Configuration configuration) {
		breakbuild = configuration.getString("sonar.s101.breakbuild");
	}
	
	public void executeOn(Project project, SensorContext context){
		
		// The build fails only if the project sets the property, the configuration value is "yes"
		// in any case, and the measure data is "true".
		if(null != project.getProperty("sonar.s101.breakbuild") && 
				breakbuild.equalsIgnoreCase("yes")){
			System.out.println("Reading metric information : " + context.getMeasure(S101Metrics.BUILD_BREAKER));
			if(context.getMeasure(S101Metrics.BUILD_BREAKER).getData().equals("true")){
				fail("Architecture violations exist! Build Failed");
			}
		}
		
				
		
	}
	
	
	
}
