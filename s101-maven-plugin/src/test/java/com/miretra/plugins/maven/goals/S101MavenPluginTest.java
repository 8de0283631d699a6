/*
 * Checks behaviour shared by all goals through their S101MavenPlugin base: skipping, how an engine
 * refusal or other engine error maps to MojoFailureException or MojoExecutionException, and how
 * the classpath sent to the engine is chosen. MojoRunner turns failBuildOnViolation and
 * breakOnError on by default, so tests switch one of them off to see the passing case. Several
 * tests pass a licence directory to make any real run fail; in those tests, returning without an
 * exception shows that the engine was never started.
 */
package com.miretra.plugins.maven.goals;

import static com.miretra.plugins.maven.goals.MojoRunner.argument;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.miretra.plugins.maven.goals.posttest.S101Check4Actions;
import com.miretra.plugins.maven.goals.posttest.S101Check4ArchViolations;
import com.miretra.plugins.maven.goals.posttest.S101Check4KALOI;
import com.miretra.plugins.maven.goals.posttest.S101CheckKeyMeasures;
import com.miretra.plugins.maven.goals.posttest.S101CheckSpec;
import com.miretra.plugins.maven.goals.posttest.S101Publish;
import com.miretra.plugins.maven.goals.reports.S101ReportArchitecture;
import com.miretra.plugins.maven.goals.reports.S101ReportDependencies;
import com.miretra.plugins.maven.goals.reports.S101ReportKeyMeasures;
import com.miretra.plugins.maven.goals.reports.S101ReportProjectMetrics;
import com.miretra.plugins.maven.goals.reports.S101ReportProjectSummary;
import com.miretra.plugins.maven.goals.reports.S101ReportProjectXSOffenders;
import com.miretra.plugins.maven.goals.reports.S101ReportSpec;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.junit.Test;

/** The rules every goal rests on: skip, the failure mapping and the classpath. */
public class S101MavenPluginTest {

	private final MojoRunner runner;

	public S101MavenPluginTest() throws Exception {
		runner = new MojoRunner();
	}

	@Test
	public void skipSkipsEveryGoal() throws Exception {
		Class<?>[] goals = { S101Check4Actions.class, S101Check4ArchViolations.class, S101CheckKeyMeasures.class,
				S101CheckSpec.class, S101Check4KALOI.class, S101Publish.class, S101ReportArchitecture.class,
				S101ReportDependencies.class, S101ReportKeyMeasures.class, S101ReportProjectMetrics.class,
				S101ReportProjectSummary.class, S101ReportProjectXSOffenders.class, S101ReportSpec.class };
		for (Class<?> goal : goals) {
			// a licence directory makes any run fail, so a skipped goal must not run the engine
			runner.mojo(goal.asSubclass(S101MavenPlugin.class), "structure101Skip", true, "licensedirectory", "lic").execute();
			// A null config means headwayConfig.xml is missing or empty; the goal's simple name
			// labels the failure.
			assertNull(goal.getSimpleName(), runner.config());
		}
		// The headless goal is skipped even though its configuration file does not exist, so no
		// exception may occur.
		runner.mojo(Structure101HeadlessGoal.class, "structure101Skip", true, "headlessConfigFile", "missing.xml").execute();
	}

	@Test
	public void engineRefusalFailsTheBuildOnlyWhenAsked() throws Exception {
		try {
			// The refusal surfaces as MojoFailureException because failBuildOnViolation is on by
			// the runner's default.
			runner.mojo(S101ReportKeyMeasures.class, "licensedirectory", "lic").execute();
			fail("the refused run passed");
		} catch (MojoFailureException expected) {
		}
		// breakOnError, on by default, does not fail what failBuildOnViolation lets pass
		runner.mojo(S101ReportKeyMeasures.class, "licensedirectory", "lic", "failBuildOnViolation", false).execute();
	}

	@Test
	public void otherEngineErrorsBreakOnlyOnError() throws Exception {
		// The folder holds a text file but no classes, which makes the engine fail for a reason
		// other than refusal.
		File noClasses = new File(runner.build, "resources");
		noClasses.mkdirs();
		Files.write(new File(noClasses, "a.txt").toPath(), "x".getBytes());
		try {
			runner.mojo(S101ReportKeyMeasures.class, "classpath", noClasses.getPath()).execute();
			fail("a run with no classes passed");
		} catch (MojoExecutionException expected) {
		}
		// The same failure passes once breakOnError is off.
		runner.mojo(S101ReportKeyMeasures.class, "classpath", noClasses.getPath(), "breakOnError", false).execute();
	}

	@Test
	public void classpathDefaultsToTheBuildOutputAndMayAddTheTestClasses() throws Exception {
		runner.mojo(S101ReportProjectMetrics.class).execute();
		// With no classpath set, the override equals the outputdir that the runner sets to its
		// classes folder.
		assertEquals(runner.classes.getPath(), runner.classpath());
		runner.mojo(S101ReportProjectMetrics.class, "includeTestClasses", true).execute();
		// includeTestClasses appends the test-classes folder after the classes folder, joined by
		// File.pathSeparator, even though that folder was never created.
		assertArrayEquals(new String[] { runner.classes.getPath(), new File(runner.build, "test-classes").getPath() },
				runner.classpath().split(File.pathSeparator));
	}

	@Test
	public void emptyClasspathRunsNothing() throws Exception {
		File empty = new File(runner.build, "empty");
		empty.mkdirs();
		// The classpath folder exists but is empty; the licence directory would fail any run, so
		// passing shows that nothing ran.
		runner.mojo(S101ReportProjectMetrics.class, "classpath", empty.getPath(), "licensedirectory", "lic").execute();
		// nor does the default classpath when the build output directory was never compiled
		runner.mojo(S101ReportProjectMetrics.class, "outputdir", new File(runner.build, "none").getPath(), "licensedirectory", "lic").execute();
	}

	@Test
	public void localProjectIsDownloadedFromAnHttpUrl() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/demo.java.hsp", exchange -> {
			byte[] body = "<local-project/>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			String url = host + "/demo.java.hsp";
			// the engine's stand-in reads no project file, so it finds no classes in it
			runner.mojo(S101ReportProjectMetrics.class, "localProject", url, "breakOnError", false).execute();
			// The download is stored as localProject inside the classes folder, and the
			// local-project argument carries that copy's absolute path.
			File copy = new File(runner.classes, "localProject");
			assertEquals(copy.getAbsolutePath(), argument(runner.config().getChild("arguments"), "local-project"));
			assertEquals("<local-project/>", new String(Files.readAllBytes(copy.toPath())));
			// With a local project file, no classpath override is sent.
			assertNull(runner.classpath());

			// The server has no context for this path, so the download fails and the goal falls
			// back to the default classpath of the classes folder.
			runner.mojo(S101ReportProjectMetrics.class, "localProject", host + "/missing", "breakOnError", false).execute();
			assertEquals(runner.classes.getPath(), runner.classpath());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void headlessRunIgnoresAMissingConfiguration() throws Exception {
		// The configuration file does not exist and a licence directory is set, so passing without
		// an exception and leaving no headwayConfig.xml shows that nothing ran.
		runner.mojo(Structure101HeadlessGoal.class, "headlessConfigFile", "missing.xml", "licensedirectory", "lic").execute();
		assertFalse(new File(runner.build, "headwayConfig.xml").exists());
	}
}
