/*
 * Checks the plug-in's extensions other than the sensor: the three build breakers, the decorator
 * that adds module measures up to the root, the metric set, the rules definition and the page
 * templates. Each build-breaker test combines a static violationExists flag on the breaker class
 * with a configuration or settings flag. The private breaks helper turns a SonarException from
 * executeOn into true. Those static flags keep their values across tests in the same JVM, so each
 * test sets them itself before asserting.
 */
package com.miretra.plugins.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.miretra.plugins.sonar.web.ImageWebService;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;
import org.sonar.api.batch.BuildBreaker;
import org.sonar.api.batch.DecoratorContext;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.measures.Measure;
import org.sonar.api.measures.Metric;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.Resource;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.SonarException;

/** The plug-in's other extensions: build breakers, decorator, metrics, rules and templates. */
public class ExtensionsTest {

	/**
	 * Runs the breaker against a mocked sensor context and returns whether it threw
	 * SonarException; any other exception escapes and fails the calling test.
	 */
	private static boolean breaks(BuildBreaker breaker, Project project) {
		try {
			breaker.executeOn(project, mock(SensorContext.class));
			return false;
		} catch (SonarException ex) {
			return true;
		}
	}

	@Test
	public void archViolationBuildBreakerBreaksOnFoundViolationsWhenAskedTo() {
		BaseConfiguration conf = new BaseConfiguration();
		// The value is the upper-case "YES", so that spelling must count as switched on; the later
		// "no" must count as off.
		conf.setProperty("sonar.s101.breakbuild", "YES");
		Project project = new Project("demo");
		project.setConfiguration(conf);
		// With the flag on but no violation recorded, the breaker must let the build pass.
		ArchViolationBuildBreaker.violationExists = false;
		assertFalse(breaks(new ArchViolationBuildBreaker(conf), project));
		ArchViolationBuildBreaker.violationExists = true;
		assertTrue(breaks(new ArchViolationBuildBreaker(conf), project));
		// violationExists is still true here, so only the changed property can stop this breaker.
		conf.setProperty("sonar.s101.breakbuild", "no");
		assertFalse(breaks(new ArchViolationBuildBreaker(conf), project));
	}

	@Test
	public void collectorBuildBreakersBreakOnTheirOwnFlagAndKey() {
		Settings settings = new Settings();
		// Both collector breakers start with a violation recorded, so the outcome rests only on
		// each one's own key: structure101.generic.breakbuild or structure101.dotnet.breakbuild.
		// An unset key means no break.
		GenericArchitectureViolationBuildBreaker.violationExists = true;
		DotnetArchitectureViolationBuildBreaker.violationExists = true;
		assertFalse(breaks(new GenericArchitectureViolationBuildBreaker(settings), new Project("demo")));
		assertFalse(breaks(new DotnetArchitectureViolationBuildBreaker(settings), new Project("demo")));
		settings.setProperty("structure101.generic.breakbuild", "true");
		assertTrue(breaks(new GenericArchitectureViolationBuildBreaker(settings), new Project("demo")));
		// Setting the generic key must not switch on the .NET breaker.
		assertFalse(breaks(new DotnetArchitectureViolationBuildBreaker(settings), new Project("demo")));
		settings.setProperty("structure101.dotnet.breakbuild", "true");
		assertTrue(breaks(new DotnetArchitectureViolationBuildBreaker(settings), new Project("demo")));
		// Even with its key set, the .NET breaker passes once its static flag is cleared.
		DotnetArchitectureViolationBuildBreaker.violationExists = false;
		assertFalse(breaks(new DotnetArchitectureViolationBuildBreaker(settings), new Project("demo")));
	}

	@Test
	public void decoratorSumsTheModulesViolationsOnTheRoot() {
		// A project with no modules is not decorated; attaching a child through setParent makes
		// the same root eligible.
		Project root = new Project("root");
		ArchitectureViolationDecorator decorator = new ArchitectureViolationDecorator();
		assertFalse(decorator.shouldExecuteOnProject(root));
		new Project("m").setParent(root);
		assertTrue(decorator.shouldExecuteOnProject(root));
		DecoratorContext dc = mock(DecoratorContext.class);
		// The children report 2 and 3 violations and one weighted value of 7, so the root must
		// save the sums 2+3=5 and 7.
		when(dc.getChildrenMeasures(S101Metrics.ARCH_VIOLATIONS)).thenReturn(
				Arrays.asList(new Measure(S101Metrics.ARCH_VIOLATIONS, 2.0), new Measure(S101Metrics.ARCH_VIOLATIONS, 3.0)));
		when(dc.getChildrenMeasures(S101Metrics.ARCH_VIOLATIONS_WEIGHTED)).thenReturn(
				Arrays.asList(new Measure(S101Metrics.ARCH_VIOLATIONS_WEIGHTED, 7.0)));
		decorator.decorate(root, dc);
		verify(dc).saveMeasure(S101Metrics.ARCH_VIOLATIONS, 5.0);
		verify(dc).saveMeasure(S101Metrics.ARCH_VIOLATIONS_WEIGHTED, 7.0);
		// Decorating a file comes next, and verify defaults to exactly one call, so the file must
		// not save 5.0 a second time.
		Resource file = org.sonar.api.resources.File.fromIOFile(new File("/p/A.java"), Arrays.asList(new File("/p")));
		decorator.decorate(file, dc);
		verify(dc).saveMeasure(S101Metrics.ARCH_VIOLATIONS, 5.0);
	}

	@Test
	public void metricKeysAreUniqueAcrossTheThreeSets() {
		// Set.add returns false on a repeated key, which fails the test and names that key.
		Set<String> keys = new HashSet<String>();
		for (Metric metric : new S101Metrics().getMetrics()) {
			if (!keys.add(metric.getKey())) {
				fail("duplicate metric key " + metric.getKey());
			}
		}
		// The three metric families form their keys differently (xs, xs.dotnet, xs_generic), and
		// all three must be present.
		assertTrue(keys.contains("xs") && keys.contains("xs.dotnet") && keys.contains("xs_generic"));
	}

	@Test
	public void rulesDefinitionDefinesTheArchitectureViolationRule() {
		// Defines into a fresh context and looks the repository up by the plug-in's own key. The
		// repository is for Java, and the rule's acceptArchViolation parameter defaults to "0".
		RulesDefinition.Context context = new RulesDefinition.Context();
		new S101RulesDefinition().define(context);
		RulesDefinition.Repository repository = context.repository(S101RulesDefinition.REPOSITORY_KEY);
		assertEquals("java", repository.language());
		RulesDefinition.Rule rule = repository.rule(S101PluginBase.ARCH_VIOLATION_RULE_KEY);
		assertEquals("Architecture Violation", rule.name());
		assertEquals("0", rule.param("acceptArchViolation").defaultValue());
	}

	@Test
	public void templatesLoad() {
		// Only checks that each widget and the image web service return a template, not what it
		// contains.
		assertNotNull(new S101DashboardWidget().getTemplate());
		assertNotNull(new S101ArchDiagramWidget().getTemplate());
		assertNotNull(new ImageWebService().getTemplate());
	}
}
