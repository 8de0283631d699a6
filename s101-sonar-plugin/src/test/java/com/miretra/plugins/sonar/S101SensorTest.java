/*
 * Runs S101Sensor end to end over a SonarFixture project. The constructor puts one compiled class
 * under target/classes and points the repository, project and sonar.binaries settings at the
 * fixture. It also wires mocks so every resource yields an Issuable whose issue builder supports
 * chained calls. analyse() builds a sensor, checks that it accepts the project, runs it, and
 * returns the recorded measures by key. Tests write engine reports before analysing. They then
 * check saved measures, raised issues and the static ArchViolationBuildBreaker flag, which the
 * constructor resets because it outlives each test.
 */
package com.miretra.plugins.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.TimeMachineQuery;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.issue.Issuable;
import org.sonar.api.measures.Measure;
import org.sonar.api.measures.Metric;
import org.sonar.api.resources.Resource;
import org.sonar.api.rule.RuleKey;

/** S101Sensor as the plug-in joins it: the engine's run, then the measures, issues and flags. */
public class S101SensorTest {

	private final SonarFixture f;
	private final ResourcePerspectives perspectives = mock(ResourcePerspectives.class);
	private final Issuable issuable = mock(Issuable.class);
	/**
	 * RETURNS_SELF makes every builder method return the mock itself, so chained ruleKey, line and
	 * message calls work and each can be verified.
	 */
	private final Issuable.IssueBuilder issue = mock(Issuable.IssueBuilder.class, RETURNS_SELF);
	private final TimeMachine timeMachine = mock(TimeMachine.class);

	public S101SensorTest() throws Exception {
		f = new SonarFixture();
		File classes = new File(f.base, "target/classes/com/miretra/plugins/sonar");
		classes.mkdirs();
		// Copies this test's own compiled class into the fixture, so the binaries directory holds
		// at least one class.
		Files.copy(getClass().getResourceAsStream("S101SensorTest.class"), new File(classes, "S101SensorTest.class").toPath());
		f.settings.setProperty("structure101repository", new File(f.base, "repo").getPath());
		f.settings.setProperty("project", "demo");
		f.settings.setProperty("sonar.binaries", new File(f.base, "target/classes").getPath());
		when(perspectives.as(eq(Issuable.class), any(Resource.class))).thenReturn(issuable);
		when(issuable.newIssueBuilder()).thenReturn(issue);
		// Static state from an earlier test would otherwise leak into assertions on the flag.
		ArchViolationBuildBreaker.violationExists = false;
	}

	private Map<String, Object> analyse() {
		S101Sensor sensor = new S101Sensor(perspectives, f.fs, f.settings, timeMachine);
		// Asserting acceptance first makes a test fail outright if its settings would make the
		// sensor skip the project.
		assertTrue(sensor.shouldExecuteOnProject(f.project));
		sensor.analyse(f.project, f.context);
		return f.measures();
	}

	@Test
	public void engineRunGivesTheProjectMeasures() throws Exception {
		Map<String, Object> m = analyse();
		assertEquals("demo", m.get("project"));
		assertEquals(0.0, m.get("xs"));
		assertEquals(0.0, m.get("tangle_design"));
		assertEquals(0.0, m.get("fat_method"));
		assertEquals(0.0, m.get("s101_model_alignment"));
		assertTrue(new File(f.fs.workDir(), "structure101report/sonar-summary.xml").exists());
	}

	@Test
	public void architectureViolationsAreCountedReportedAndFlagged() throws Exception {
		f.source("a/B.java");
		f.source("c/D.java");
		f.report("arch.xml", "<violations><violation from='a.B' to='c.D' type='call' weight='3'/>"
				+ "<violation from='a.B$1' to='c.E' type='ref'/><violation from='x.Gone' to='c.D' type='ref'/></violations>");
		Map<String, Object> m = analyse();
		assertEquals(3.0, m.get("arch_violations"));
		assertEquals(5.0, m.get("arch_violations_weighted"));
		assertEquals(2.0, m.get("src/main/java/a/B.java:arch_violations"));
		assertNull(m.get("src/main/java/c/D.java:arch_violations"));
		// The saved s101.buildbreaker measure and the static flag both signal the build breaker.
		assertEquals("true", m.get("s101.buildbreaker"));
		assertTrue(ArchViolationBuildBreaker.violationExists);
		verify(issuable, times(2)).addIssue(any());
		verify(issue, times(2)).ruleKey(RuleKey.of(S101RulesDefinition.REPOSITORY_KEY, S101PluginBase.ARCH_VIOLATION_RULE_KEY));
		verify(issue, times(2)).line(1);
		verify(issue).message("call c.D");
		verify(issue).message("ref c.E");
	}

	@Test
	public void noViolationsLeaveTheBuildBreakerAlone() throws Exception {
		// An empty report still saves 0 violations, but it neither saves the buildbreaker measure
		// nor sets the flag.
		f.report("arch.xml", "<violations/>");
		Map<String, Object> m = analyse();
		assertEquals(0.0, m.get("arch_violations"));
		assertFalse(m.containsKey("s101.buildbreaker"));
		assertFalse(ArchViolationBuildBreaker.violationExists);
	}

	@Test
	public void offendersGetTheirXsFatAndTangledMeasures() throws Exception {
		f.source("a/b/C.java");
		// The class offender maps to its source file, with xs 7 and fat value 120 saved as
		// fat_class. The meta-package a maps to the directory src/main/java/a, and its tangled 0.5
		// becomes tangle_design 50, a fraction turned into a percentage. z.Missing has no file,
		// yet the run must still complete.
		f.report("xs-offender.xml", "<offenders><offender type='class' name='a.b.C' xs='7'><metric name='fat' value='120'/></offender>"
				+ "<offender type='meta-package' name='a' xs='3'><metric name='tangled' value='0.5'/></offender>"
				+ "<offender type='class' name='z.Missing' xs='9'/></offenders>");
		Map<String, Object> m = analyse();
		assertEquals(7.0, m.get("src/main/java/a/b/C.java:xs"));
		assertEquals(120.0, m.get("src/main/java/a/b/C.java:fat_class"));
		assertEquals(3.0, m.get("src/main/java/a:xs"));
		assertEquals(50.0, m.get("src/main/java/a:tangle_design"));
	}

	@Test
	public void showLastResultsCopiesTheLastAnalysisWithoutRunningTheEngine() throws Exception {
		// With the engine disabled and showLastResults on, the sensor copies the previous analysis
		// from the time machine. Every last-analysis metric comes back as 4.0, and exactly that
		// many measures are saved. The absence of headwayConfig.xml shows the engine never ran.
		f.settings.setProperty("structure101Disabled", "true");
		f.settings.setProperty("showLastResults", "true");
		List<Measure> last = new ArrayList<Measure>();
		for (Metric metric : S101Metrics.getMetricForLastAnalysis()) {
			last.add(new Measure(metric, 4.0));
		}
		when(timeMachine.getMeasures(any(TimeMachineQuery.class))).thenReturn(last);
		Map<String, Object> m = analyse();
		assertEquals(S101Metrics.getMetricForLastAnalysis().size(), m.size());
		assertEquals(4.0, m.get("fat_class"));
		assertFalse(new File(f.fs.workDir(), "headwayConfig.xml").exists());

		// Disabled with showLastResults off, the sensor declines the project.
		f.settings.setProperty("showLastResults", "false");
		assertFalse(new S101Sensor(perspectives, f.fs, f.settings, timeMachine).shouldExecuteOnProject(f.project));
	}

	@Test
	public void tooFewLastMeasuresCopyNothing() throws Exception {
		// Only one of the last-analysis metrics comes back, and the sensor then saves nothing
		// rather than a partial copy.
		f.settings.setProperty("structure101Disabled", "true");
		f.settings.setProperty("showLastResults", "true");
		List<Measure> last = new ArrayList<Measure>();
		last.add(new Measure(S101Metrics.XS, 4.0));
		when(timeMachine.getMeasures(any(TimeMachineQuery.class))).thenReturn(last);
		analyse();
		verify(f.context, never()).saveMeasure(any(Measure.class));
	}
}
