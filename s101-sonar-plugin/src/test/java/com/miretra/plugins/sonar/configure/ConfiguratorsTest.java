/*
 * Checks the headless configuration files that HeadlessConfigurator writes for a single project or
 * module, and that RootLevelOnlyHeadlessConfigurator writes for a root that joins its modules. It
 * also checks which of them S101Sensor sends under each architecture-analysis mode. The helpers
 * parse the written XML with JDOM and pick out the operation types in order, the local-project
 * argument, and that argument's override value, which carries the classpath. The licence setting
 * and a boolean constructor argument together decide whether architecture and actions reports are
 * requested.
 */
package com.miretra.plugins.sonar.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;

import com.miretra.plugins.sonar.S101Sensor;
import com.miretra.plugins.sonar.SonarFixture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.resources.Project;

/** The headless configurations sent to the engine for a project and its modules. */
public class ConfiguratorsTest {

	private final SonarFixture f;

	public ConfiguratorsTest() throws Exception {
		f = new SonarFixture();
		f.settings.setProperty("structure101repository", "/repo");
		f.settings.setProperty("project", "demo");
		// The leading comma leaves an empty first entry. HeadlessConfigurator sends just
		// "target/classes", while the root configurator keeps the raw value at the start of its
		// joined path.
		f.settings.setProperty("sonar.binaries", ",target/classes");
	}

	/**
	 * Returns the type attribute of each operation in document order, so tests can compare the
	 * whole sequence as a list string.
	 */
	private static List<String> operations(Element config) {
		List<String> types = new ArrayList<String>();
		for (Object o : config.getChild("operations").getChildren("operation")) {
			types.add(((Element) o).getAttributeValue("type"));
		}
		return types;
	}

	/**
	 * Returns the argument named local-project, or null; classpath() dereferences the result
	 * without a check, so it assumes the argument exists.
	 */
	private static Element localProject(Element config) {
		for (Object o : config.getChild("arguments").getChildren("argument")) {
			if ("local-project".equals(((Element) o).getAttributeValue("name"))) {
				return (Element) o;
			}
		}
		return null;
	}

	/**
	 * Null when the local-project argument has no override child, meaning no classpath is sent.
	 */
	private static String classpath(Element config) {
		Element cp = localProject(config).getChild("override");
		return cp == null ? null : cp.getAttributeValue("value");
	}

	/**
	 * Reads back the file the configurator reports as its headless configuration and returns its
	 * root element.
	 */
	private static Element read(HeadlessConfiguration hc) throws Exception {
		return new SAXBuilder().build(hc.getHeadlessConfFile()).getRootElement();
	}

	@Test
	public void projectReportsArchitectureOnlyWithALicence() throws Exception {
		// Without a licence only the xs, summary and metrics reports are requested. With
		// sonar.s101.license set, report-actions is added, and report-architecture too when the
		// boolean argument is true.
		Element config = read(new HeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), true, f.settings, f.fs));
		assertEquals("[report-xs, report-summary, report-metrics]", operations(config).toString());
		assertEquals("target/classes", classpath(config));

		f.settings.setProperty("sonar.s101.license", "/lic");
		config = read(new HeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), true, f.settings, f.fs));
		assertEquals("[report-xs, report-summary, report-metrics, report-architecture, report-actions]", operations(config).toString());
		config = read(new HeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), false, f.settings, f.fs));
		assertEquals("[report-xs, report-summary, report-metrics, report-actions]", operations(config).toString());
	}

	@Test
	public void projectClasspathComesFromTheSettingOrTheLocalProject() throws Exception {
		// The classpath setting takes precedence over sonar.binaries. A localProject value is sent
		// as the local-project argument with no override, so no classpath goes out.
		f.settings.setProperty("classpath", "x.jar");
		assertEquals("x.jar", classpath(read(new HeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), true, f.settings, f.fs))));
		f.settings.removeProperty("classpath");
		f.settings.setProperty("localProject", "demo.java.hsp");
		Element config = read(new HeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), true, f.settings, f.fs));
		assertEquals("demo.java.hsp", localProject(config).getAttributeValue("value"));
		assertNull(classpath(config));
		// with neither, nor sonar.binaries, no classpath is sent
		f.settings.removeProperty("localProject");
		f.settings.removeProperty("sonar.binaries");
		assertNull(classpath(read(new HeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), true, f.settings, f.fs))));
	}

	@Test
	public void rootClasspathJoinsEveryModuleUnlessTheOverrideIsOff() throws Exception {
		// Module a hangs below the root and a1 below a. The root joins the binaries value with
		// each module's target/classes, a before a1, each followed by the platform separator,
		// trailing one included. On Unix this gives
		// ",target/classes:<base>/a/target/classes:<base>/a/a1/target/classes:".
		Project a = SonarFixture.project("a", new File(f.base, "a")).setParent(f.project);
		SonarFixture.project("a1", new File(f.base, "a/a1")).setParent(a);
		String sep = File.pathSeparator;
		String joined = ",target/classes" + sep + new File(f.base, "a/target/classes") + sep + new File(f.base, "a/a1/target/classes") + sep;
		Element config = read(new RootLevelOnlyHeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), true, null, f.fs, f.settings));
		// The root requests architecture, summary and metrics but never xs or actions, and it asks
		// for architecture even though no licence is set in this test.
		assertEquals("[report-architecture, report-summary, report-metrics]", operations(config).toString());
		assertEquals(joined, classpath(config));

		// With overrideclasspath false the binaries value is sent alone; with the boolean argument
		// false, only summary and metrics remain.
		f.settings.setProperty("overrideclasspath", "false");
		config = read(new RootLevelOnlyHeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), false, null, f.fs, f.settings));
		assertEquals("[report-summary, report-metrics]", operations(config).toString());
		assertEquals(",target/classes", classpath(config));
		// A root configurator must refuse a module, and must refuse a missing repository setting,
		// with a RuntimeException.
		try {
			new RootLevelOnlyHeadlessConfigurator(a, LoggerFactory.getLogger("t"), false, null, f.fs, f.settings);
			fail("a module was configured as a root");
		} catch (RuntimeException expected) {
		}
		f.settings.removeProperty("structure101repository");
		try {
			new RootLevelOnlyHeadlessConfigurator(f.project, LoggerFactory.getLogger("t"), false, null, f.fs, f.settings);
			fail("no repository accepted");
		} catch (RuntimeException expected) {
		}
	}

	/** The configuration the sensor sent for a project in an architecture-analysis mode. */
	private Element sent(String mode, Project project) throws Exception {
		// Deleting any earlier file makes its presence afterwards prove this run wrote it; null
		// means the sensor sent nothing for that project in that mode.
		File config = new File(f.fs.workDir(), "headwayConfig.xml");
		config.delete();
		f.settings.setProperty("architecture-analysis", mode);
		new S101Sensor(mock(ResourcePerspectives.class), f.fs, f.settings, mock(TimeMachine.class)).analyse(project, f.context);
		return config.exists() ? new SAXBuilder().build(config).getRootElement() : null;
	}

	@Test
	public void architectureAnalysisModesChooseTheConfiguration() throws Exception {
		// The licence is set so that modules, too, can report architecture.
		Project module = SonarFixture.project("m", new File(f.base, "m")).setParent(f.project);
		f.settings.setProperty("sonar.s101.license", "/lic");
		// all: the root joins the modules' classes, a module reports its own architecture
		assertEquals("[report-architecture, report-summary, report-metrics]", operations(sent("all", f.project)).toString());
		assertEquals("[report-xs, report-summary, report-metrics, report-architecture, report-actions]", operations(sent("all", module)).toString());
		// root: only the root runs
		assertFalse(operations(sent("root", f.project)).contains("report-xs"));
		assertNull(sent("root", module));
		// module: only the modules run
		assertNull(sent("module", f.project));
		// In module mode a module sends the same five operations as under all.
		assertEquals(5, operations(sent("module", module)).size());
		// disable: no architecture report anywhere
		assertEquals("[report-summary, report-metrics]", operations(sent("disable", f.project)).toString());
		assertEquals("[report-xs, report-summary, report-metrics, report-actions]", operations(sent("disable", module)).toString());
	}
}
