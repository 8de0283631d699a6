/*
 * Fails the Sonar build when the break-build setting is on and an architecture violation has been
 * recorded. The violationExists flag is static and shared: GenericSensor sets it during analysis,
 * and this breaker only reads it, so the sensor has to run before executeOn.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.batch.BuildBreaker;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

public class GenericArchitectureViolationBuildBreaker extends BuildBreaker {

	private boolean breakbuild = false;
	private final Settings settings;
	public static boolean violationExists = false;

	public GenericArchitectureViolationBuildBreaker(Settings settings) {
		// The setting is parsed once, when the object is built, so changing it later has no effect
		// on this instance.
		this.breakbuild = settings.getBoolean(GenericPluginBase.BREAK_BUILD_KEY);
		this.settings = settings;
	}

	public void executeOn(Project project, SensorContext ctx) {
		// The build is failed only if the raw setting is present and also parsed as true.
		if (null != settings.getString(GenericPluginBase.BREAK_BUILD_KEY)
				&& this.breakbuild) {
			System.out.println("Reading metric information : "
					+ violationExists);
			if (violationExists) {
				fail("Architecture violations exist! Build Failed");
			}
		}
	}
}
