/*
 * Runs GenericSensor and DotNetSensor over a repository that repository() writes: a data.xml
 * snapshot with slices, violations and restructuring sets, plus PNG diagrams beside it. Each test
 * then reads the measures saved through SonarFixture and checks values traced from that XML. Both
 * sensors set a static violationExists flag, which the constructor resets before each test.
 */
package com.miretra.plugins.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.component.ResourcePerspectives;

/** GenericSensor and DotNetSensor over a collector repository: a snapshot and its diagrams. */
public class CollectorSensorsTest {

	private final SonarFixture f;

	public CollectorSensorsTest() throws Exception {
		f = new SonarFixture();
		// Both flags are static and are only ever set to true, so without this reset a previous
		// test's run would make the final violationExists assertions pass regardless of this run.
		GenericArchitectureViolationBuildBreaker.violationExists = false;
		DotnetArchitectureViolationBuildBreaker.violationExists = false;
	}

	/** A repository with the snapshot of "demo" and two diagrams beside it. */
	private String repository(String slices) throws Exception {
		File depot = new File(f.base, "repo/demo");
		depot.mkdirs();
		// The snapshot gives total 2, weighted counts 5 and 2 (summing to 7), an inactive set
		// "old", and an active set "next" with three actions and one map.
		Files.write(new File(depot, "data.xml").toPath(), ("<data><hiview><xs-config><xs-summary><summary average-xs='0.4'>" + slices
				+ "</summary></xs-summary></xs-config></hiview><architecture><violations total='2'><diagram>"
				+ "<violated-rule num-violations-weighted='5'/><violated-rule num-violations-weighted='2'/></diagram></violations></architecture>"
				+ "<restructuring><set name='old' active='false' todo='true'/><set name='next' active='true' todo='true'>"
				+ "<action/><action/><action/><namemap><map/></namemap></set></restructuring></data>").getBytes());
		// Two readable images of 10x20 and 30x5 pixels; the expected size of the joined diagram
		// comes from these two alone.
		ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(depot, "a.png"));
		ImageIO.write(new BufferedImage(30, 5, BufferedImage.TYPE_INT_ARGB), "png", new File(depot, "b.png"));
		// a file that no image reader takes is left out of the joined diagram
		Files.write(new File(depot, "c.png").toPath(), "not an image".getBytes());
		return new File(f.base, "repo").getPath();
	}

	private static void assertJoinedDiagram(Object data) throws Exception {
		// The measure holds the joined PNG as a Base64 string, which is decoded and read back with
		// ImageIO.
		BufferedImage joined = ImageIO.read(new ByteArrayInputStream(Base64.decodeBase64(((String) data).getBytes())));
		assertEquals(34, joined.getWidth());
		assertEquals(29, joined.getHeight());
	}

	@Test
	public void genericSensorSavesTheSnapshotMeasures() throws Exception {
		// Each slice's metric and scope select the measure it fills: tangle/design becomes
		// tangle_design_generic = 11, fat/container becomes fat_container = 12, and fat/module
		// becomes fat_module = 13.
		f.settings.setProperty("structure101.generic.repository", repository(
				"<slice metric='tangle' scope='design' cumulative-xs='11'/><slice metric='tangle' scope='container' cumulative-xs='10'/>"
				+ "<slice metric='fat' scope='container' cumulative-xs='12'/>"
				+ "<slice metric='fat' scope='module' cumulative-xs='13'/>"));
		GenericSensor sensor = new GenericSensor(mock(ResourcePerspectives.class), mock(ActiveRules.class), f.fs, f.settings);
		// Without a project name the sensor declines the project; setting
		// structure101.generic.project to "demo" enables it.
		assertFalse(sensor.shouldExecuteOnProject(f.project));
		f.settings.setProperty("structure101.generic.project", "demo");
		assertTrue(sensor.shouldExecuteOnProject(f.project));
		sensor.analyse(f.project, f.context);
		Map<String, Object> m = f.measures();
		assertEquals("demo", m.get("structure101.generic.project"));
		assertEquals(11.0, m.get("tangle_design_generic"));
		assertEquals(12.0, m.get("fat_container"));
		assertEquals(13.0, m.get("fat_module"));
		// average-xs 0.4 becomes 40 percent, compared with a tolerance because of floating point.
		assertEquals(40.0, (Double) m.get("xs_percent_generic"), 1e-9);
		assertEquals(2.0, m.get("arch_violations_generic"));
		// The weighted count is the sum over the diagram's rules, 5 + 2 = 7, while the plain count
		// 2 is taken from the total attribute.
		assertEquals(7.0, m.get("arch_violations_weighted_generic"));
		// The active set "next" is chosen over "old"; its three action children and one map child
		// give 3.0 and 1.0.
		assertEquals("next", m.get("s101_model_name_generic"));
		assertEquals(3.0, m.get("s101_model_sequential_actions_generic"));
		assertEquals(1.0, m.get("s101_model_class_mappings_generic"));
		assertJoinedDiagram(m.get("arch_diagrams_generic"));
		assertTrue(GenericArchitectureViolationBuildBreaker.violationExists);
		// The disabled flag, written here in uppercase "TRUE", turns the sensor off again.
		f.settings.setProperty("structure101.generic.disabled", "TRUE");
		assertFalse(sensor.shouldExecuteOnProject(f.project));
	}

	@Test
	public void dotNetSensorSavesTheSnapshotMeasures() throws Exception {
		// The .NET slices use the metric "tangled" and scopes such as "leaf namespace", unlike the
		// generic ones.
		f.settings.setProperty("structure101.dotnet.repository", repository(
				"<slice metric='tangled' scope='design' cumulative-xs='21'/><slice metric='tangled' scope='leaf namespace' cumulative-xs='20'/>"
				+ "<slice metric='fat' scope='design' cumulative-xs='22'/>"
				+ "<slice metric='fat' scope='leaf namespace' cumulative-xs='23'/><slice metric='fat' scope='class' cumulative-xs='24'/>"
				+ "<slice metric='fat' scope='method' cumulative-xs='25'/>"));
		f.settings.setProperty("structure101.dotnet.project", "demo");
		DotNetSensor sensor = new DotNetSensor(mock(ResourcePerspectives.class), mock(ActiveRules.class), f.fs, f.settings);
		assertTrue(sensor.shouldExecuteOnProject(f.project));
		sensor.analyse(f.project, f.context);
		Map<String, Object> m = f.measures();
		assertEquals("demo", m.get("structure101.dotnet.project"));
		assertEquals(21.0, m.get("tangle_design_dotnet"));
		// The scope "leaf namespace" maps to the key fat_leaf_namespace, filled from the slice
		// value 23.
		assertEquals(23.0, m.get("fat_leaf_namespace"));
		assertEquals(25.0, m.get("fat_method_dotnet"));
		assertEquals(7.0, m.get("arch_violations_weighted_dotnet"));
		// The three actions of the active set "next" give 3.0.
		assertEquals(3.0, m.get("s101_model_refactoring_actions_dotnet"));
		assertJoinedDiagram(m.get("arch_diagrams_dotnet"));
		assertTrue(DotnetArchitectureViolationBuildBreaker.violationExists);
	}
}
