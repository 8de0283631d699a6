/*
 * Declares three global plugin settings and lists the extension classes Sonar loads for the
 * plugin: metrics, widgets, a web service, a rules definition, two build breakers and the generic
 * sensor. getExtensions builds a new list on every call.
 */
package com.miretra.plugins.sonar;

import com.miretra.plugins.sonar.web.ImageWebService;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.Extension;
import org.sonar.api.Properties;
import org.sonar.api.Property;
import org.sonar.api.SonarPlugin;

@Properties({
		@Property(name = "License directory", key = "sonar.s101.license", global = true),
		@Property(name = "Break the build", key = "sonar.s101.breakbuild", defaultValue = "no", global = true, description="To break the build change the value to yes"),
		@Property(name = "Structure101 Web Application URL", key = "Structure101_Web_Application_URL", global = true)
})
public class S101gSonarPlugin extends SonarPlugin {

    public static final double KLOC = 1;

	// The list includes both ArchViolationBuildBreaker and the generic breaker, so each one is
	// loaded.
	public List<Class<? extends Extension>> getExtensions() {
		List<Class<? extends Extension>> list = new ArrayList<Class<? extends Extension>>();

		list.add(GenericMetrics.class);
		list.add(S101DashboardWidget.class);
		list.add(ImageWebService.class);		
		list.add(ArchViolationBuildBreaker.class);
		list.add(S101ArchDiagramWidget.class);
		list.add(S101RulesDefinition.class);		
		list.add(GenericArchitectureViolationBuildBreaker.class);
		list.add(GenericSensor.class);

		return list;
	}

	@Override
	public String toString() {
		return "structure101";
	}
}
