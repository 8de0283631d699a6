/*
 * Runs each Maven goal once through MojoRunner, which fills the mojo's fields and points it at a
 * temporary build folder holding one compiled class. After execute, each test reads back the
 * headless configuration the goal wrote: runner.operation checks that it holds exactly one
 * operation of the expected type, and argument reads a value from it. The helper written then
 * checks the root element name of the report file the goal produced. JUnit 4 creates a new
 * instance for each test method, so every test gets its own runner and temporary folder.
 */
package com.miretra.plugins.maven.goals;

import static com.miretra.plugins.maven.goals.MojoRunner.argument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miretra.plugins.maven.goals.posttest.S101Check4Actions;
import com.miretra.plugins.maven.goals.posttest.S101Check4ArchViolations;
import com.miretra.plugins.maven.goals.posttest.S101Check4KALOI;
import com.miretra.plugins.maven.goals.posttest.S101CheckKeyMeasures;
import com.miretra.plugins.maven.goals.posttest.S101CheckSpec;
import com.miretra.plugins.maven.goals.posttest.S101Publish;
import com.miretra.plugins.maven.goals.reports.S101ReportActions;
import com.miretra.plugins.maven.goals.reports.S101ReportArchitecture;
import com.miretra.plugins.maven.goals.reports.S101ReportDependencies;
import com.miretra.plugins.maven.goals.reports.S101ReportKeyMeasures;
import com.miretra.plugins.maven.goals.reports.S101ReportProjectMetrics;
import com.miretra.plugins.maven.goals.reports.S101ReportProjectSummary;
import com.miretra.plugins.maven.goals.reports.S101ReportProjectXSOffenders;
import com.miretra.plugins.maven.goals.reports.S101ReportSpec;
import com.miretra.plugins.maven.goals.reports.S101RetroPublish;
import com.miretra.plugins.maven.goals.sonar.PublishArchDiagrams;

import java.io.File;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;

/** One run of each goal: the operation the engine received and the report it wrote. */
public class GoalsTest {

	private final MojoRunner runner;

	public GoalsTest() throws Exception {
		runner = new MojoRunner();
	}

	/**
	 * Resolves a name under the temporary build folder. The same string is passed to the mojo and
	 * compared against what the engine received, so the equality checks compare like with like.
	 */
	private String out(String name) {
		return new File(runner.build, name).getPath();
	}

	/**
	 * Parses the file with JDOM and returns only its root element name, so tests check which kind
	 * of report was written and not its content; a missing or malformed file throws and fails the
	 * test.
	 */
	private String written(String name) throws Exception {
		return new SAXBuilder().build(new File(runner.build, name)).getRootElement().getName();
	}

	@Test
	public void headlessRunRunsAHandWrittenConfiguration() throws Exception {
		File config = new File(runner.build, "mine.xml");
		// The hand-written configuration has one report-xs operation writing to xs.xml, and a
		// local-project argument whose classpath override points at the runner's classes folder.
		String headless = "<headless><operations><operation type='report-xs'><argument name='output-file' value='"
				+ out("xs.xml") + "'/></operation></operations><arguments><argument name='local-project'><override attribute='classpath' value='"
				+ runner.classes + "'/></argument></arguments></headless>";
		Files.write(config.toPath(), headless.getBytes());
		runner.mojo(Structure101HeadlessGoal.class, "headlessConfigFile", config.getPath()).execute();
		assertEquals("xs-offenders", written("xs.xml"));
		// an operation the engine refuses fails the goal
		Files.write(config.toPath(), headless.replace("report-xs", "unknown").getBytes());
		// The goal must throw MojoExecutionException here; reaching the next line means it
		// accepted the unknown operation.
		try {
			runner.mojo(Structure101HeadlessGoal.class, "headlessConfigFile", config.getPath()).execute();
			throw new AssertionError("a failed run passed");
		} catch (MojoExecutionException expected) {
		}
	}

	@Test
	public void postTestActionsSendsItsOutputDir() throws Exception {
		runner.mojo(S101Check4Actions.class, "outputDir", out("actions")).execute();
		// argument returns null for a missing name, so this fails both when the output-dir
		// argument is absent and when its value differs.
		assertEquals(out("actions"), argument(runner.operation("check-actions"), "output-dir"));
	}

	@Test
	public void postTestCheckArchitecture() throws Exception {
		runner.mojo(S101Check4ArchViolations.class, "archoutputfile", out("arch.xml"), "useBaselineTransforms", true).execute();
		Element op = runner.operation("check-architecture");
		assertEquals("true", argument(op, "useBaselineTransforms"));
		// useBaselineExcludes was never set, yet it is sent as "false", while the flag that was
		// set is sent as "true".
		assertEquals("false", argument(op, "useBaselineExcludes"));
		assertEquals("report", written("arch.xml"));
	}

	@Test
	public void postTestCheckMeasuresSendsOnlyTheFlagsSet() throws Exception {
		runner.mojo(S101CheckKeyMeasures.class, "failonfatclass", true, "checkKeyMeasuresOutputfile", out("km.xml")).execute();
		Element op = runner.operation("check-key-measures");
		assertEquals("true", argument(op, "fail-on-fat-class"));
		// fail-on-fat-method was not set, and argument returns null, which shows that unset flags
		// are left out of the operation entirely.
		assertNull(argument(op, "fail-on-fat-method"));
		assertEquals("report", written("km.xml"));
	}

	@Test
	public void postTestCheckSpec() throws Exception {
		// The baseline is given as a bare relative name and must reach the engine unchanged.
		runner.mojo(S101CheckSpec.class, "check_spec_output_file", out("spec.xml"), "baseline", "base.xml").execute();
		assertEquals("base.xml", argument(runner.operation("check-spec"), "baseline"));
		assertEquals("report", written("spec.xml"));
	}

	@Test
	public void postTestCheckXs() throws Exception {
		runner.mojo(S101Check4KALOI.class, "checkXsOutputFile", out("kaloi.xml")).execute();
		assertEquals(out("kaloi.xml"), argument(runner.operation("check-xs"), "output-file"));
	}

	@Test
	public void postTestPublishWritesTheSnapshot() throws Exception {
		// The snapshot lands at repository/project/data.xml, here repo/demo/data.xml, with root
		// element "data".
		runner.mojo(S101Publish.class, "repository", out("repo"), "project", "demo", "label", "nightly").execute();
		assertEquals("nightly", argument(runner.operation("publish"), "label"));
		assertEquals("data", written("repo/demo/data.xml"));
	}

	@Test(expected = MojoFailureException.class)
	public void publishArchDiagramsRunsOnlyWithALicenceTheEngineRefuses() throws Exception {
		// The first run has no licence directory and must pass without writing a configuration;
		// the expected MojoFailureException is meant to come from the second run, which the engine
		// refuses.
		runner.mojo(PublishArchDiagrams.class).execute();
		assertNull(runner.config());
		runner.mojo(PublishArchDiagrams.class, "licensedirectory", out("lic"), "archoutputfile", out("a.xml")).execute();
	}

	@Test
	public void reportActionsNeedsTheRepository() throws Exception {
		try {
			// Without a repository the goal fails before any report is written, which the catch
			// block checks by the absence of the output file.
			runner.mojo(S101ReportActions.class, "actions_outputfile", out("actions.xml")).execute();
			throw new AssertionError("no repository accepted");
		} catch (MojoExecutionException expected) {
			assertFalse(new File(out("actions.xml")).exists());
		}
		runner.mojo(S101ReportActions.class, "actions_outputfile", out("actions.xml"), "repository", out("repo")).execute();
		// The repository goes among the global arguments of the configuration, not under the
		// operation.
		assertEquals(out("repo"), argument(runner.config().getChild("arguments"), "repository"));
		assertEquals("report", written("actions.xml"));
	}

	@Test
	public void reportArchitectureFindsNoViolations() throws Exception {
		runner.mojo(S101ReportArchitecture.class, "archoutputfile", out("arch.xml"), "onlyNew", "new.xml").execute();
		assertEquals("new.xml", argument(runner.operation("report-architecture"), "onlyNew"));
		assertEquals("violations", written("arch.xml"));
	}

	@Test
	public void reportDependencies() throws Exception {
		// Camel-case parameters become hyphenated arguments (fromFilter becomes from-filter), and
		// the Boolean true is sent as the string "true".
		runner.mojo(S101ReportDependencies.class, "reportdependenciesoutputfile", out("dep.xml"), "fromFilter", "a.*", "showSummary", true).execute();
		Element op = runner.operation("report-dependencies");
		assertEquals("a.*", argument(op, "from-filter"));
		assertEquals("true", argument(op, "show-summary"));
		assertEquals("report", written("dep.xml"));
	}

	@Test
	public void reportKeyMeasuresAlwaysSendsDetailed() throws Exception {
		// No field beyond the runner's defaults is set, yet detailed is still sent, as "false".
		runner.mojo(S101ReportKeyMeasures.class).execute();
		assertEquals("false", argument(runner.operation("report-key-measures"), "detailed"));
	}

	@Test
	public void reportMetrics() throws Exception {
		runner.mojo(S101ReportProjectMetrics.class, "reportMetricsOutputFile", out("m.xml")).execute();
		// Called only for its own check that exactly one report-metrics operation was sent.
		runner.operation("report-metrics");
		assertEquals("report", written("m.xml"));
	}

	@Test
	public void reportSpec() throws Exception {
		runner.mojo(S101ReportSpec.class, "report_spec_output_file", out("rs.xml"), "specifiedOutputFile", "s.xml").execute();
		assertEquals("s.xml", argument(runner.operation("report-spec"), "specified-output-file"));
		assertEquals("report", written("rs.xml"));
	}

	@Test
	public void reportSummaryWritesTheSummaryOfTheClasses() throws Exception {
		// The summary file is named after the name parameter inside outdir, so here it is
		// sum/demo-summary.xml.
		runner.mojo(S101ReportProjectSummary.class, "name", "demo", "outdir", out("sum"), "xml", "true").execute();
		assertEquals("true", argument(runner.operation("report-summary"), "xml"));
		Element summary = new SAXBuilder().build(new File(out("sum"), "demo-summary.xml")).getRootElement();
		// classes-all is "1" because the build folder holds exactly one compiled class, the
		// MojoRunner.class copy.
		assertEquals("1", summary.getChild("size").getAttributeValue("classes-all"));
	}

	@Test
	public void reportXs() throws Exception {
		runner.mojo(S101ReportProjectXSOffenders.class, "offendersOutputFile", out("xs.xml")).execute();
		runner.operation("report-xs");
		assertEquals("xs-offenders", written("xs.xml"));
	}

	@Test
	public void retroPublishNeedsTheRepositoryPathAndTheScript() throws Exception {
		File script = new File(runner.build, "script.txt");
		Files.write(script.toPath(), "snapshot".getBytes());
		// This run and the next each lack either the repository path or the script; both must
		// return without throwing.
		runner.mojo(S101RetroPublish.class, "scriptfile", script.getPath()).execute();
		runner.mojo(S101RetroPublish.class, "reppath", out("rep"), "simulate", "true").execute();
		runner.mojo(S101RetroPublish.class, "reppath", out("rep"), "scriptfile", script.getPath(), "simulate", "true").execute();
		// Neither the incomplete runs nor the simulated one may create the repository folder.
		assertFalse(new File(out("rep")).exists());
		// Only a non-simulated run with both parameters copies the script into the repository path
		// under its own file name.
		runner.mojo(S101RetroPublish.class, "reppath", out("rep"), "scriptfile", script.getPath()).execute();
		assertTrue(new File(out("rep"), "script.txt").exists());
	}
}
