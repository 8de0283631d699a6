/*
 * Feeds each report reader a temporary file and checks the values it exposes. SummaryReader
 * supplies sizes, slices and the current model; MetricsReader supplies offenders with their fat
 * and tangled metrics; ArchViolationReader supplies counts, weights and the new flag. The write
 * helper returns a path, which ArchViolationReader takes wrapped in a File.
 */
package com.miretra.plugins.sonar.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The readers of the engine's reports, in the formats the engine writes. */
public class ReadersTest {

	private static String write(String xml) throws Exception {
		File f = File.createTempFile("report", ".xml");
		Files.write(f.toPath(), xml.getBytes());
		return f.getPath();
	}

	@Test
	public void summaryReadsSizeSlicesAndModel() throws Exception {
		// Slices are keyed by the lower-cased metric joined to the scope with an underscore,
		// spaces kept. Tangled plus Design gives "tangled_design", and fat plus leaf package gives
		// "fat_leaf package".
		SummaryReader sm = new SummaryReader(write("<summary size='12' cumulative-xs='340' average-xs='0.25'>"
				+ "<size ni='12' packages='3' classes-all='10' inners='2'/>"
				+ "<slice metric='Tangled' scope='Design' proportion-of-xs='0.1' cumulative-xs='30'/>"
				+ "<slice metric='fat' scope='leaf package' proportion-of-xs='0.2' cumulative-xs='40'/>"
				+ "<model name='m1' sequential-actions='4' refactoring-actions='5' class-mappings='6' alignment='0.75'/></summary>"));
		assertEquals(340, sm.getCumulative_xs(), 0);
		assertEquals(0.25, sm.getAverage_xs(), 0);
		assertEquals(3, sm.getPackages());
		assertEquals(0.1, sm.getSlices().get("tangled_design").getProportionOfXs(), 0);
		assertEquals(40, sm.getSlices().get("fat_leaf package").getCumulativeXS(), 0);
		assertEquals("m1", sm.getCurrent_model());
		assertEquals(4, sm.getSequential_actions());
		assertEquals(5, sm.getRefactoring_actions());
		assertEquals(6, sm.getClass_mappings());
		assertEquals(0.75, sm.getAlignment(), 0);
	}

	@Test
	public void summaryWithoutModelHasNone() throws Exception {
		// Without a model element, the model name is null and the action counts stay 0.
		SummaryReader sm = new SummaryReader(write("<summary size='1' cumulative-xs='0' average-xs='0'/>"));
		assertEquals(null, sm.getCurrent_model());
		assertEquals(0, sm.getSequential_actions());
	}

	@Test
	public void offendersCarryTheirFatAndTangledMetrics() throws Exception {
		// The metric name Fat, capitalised, still marks the class as fat; metric values are kept
		// as strings.
		MetricsReader mr = new MetricsReader(write("<offenders><offender type='class' name='a.B' xs='7'>"
				+ "<metric name='Fat' value='120'/></offender>"
				+ "<offender type='meta-package' name='a' xs='3'><metric name='tangled' value='0.5'/></offender></offenders>"));
		S101Offender b = mr.getItems().get(0);
		assertEquals(7, b.getXS());
		assertTrue(b.isFat());
		assertFalse(b.isTangled());
		assertEquals("120", b.getFatValue());
		S101Offender a = mr.getItems().get(1);
		assertTrue(a.isTangled());
		assertEquals("0.5", a.getTangledValue());
	}

	@Test
	public void violationsAreCountedAndWeighted() throws Exception {
		// The total is 2, and the weighted count is 5 plus 1 for the violation without a weight,
		// giving 6. The upper-case new='TRUE' reads as true, and an absent attribute as false.
		ArchViolationReader avr = new ArchViolationReader(new File(write("<violations>"
				+ "<violation from='a.B' to='c.D' type='call' new='TRUE' weight='5'/>"
				+ "<violation from='a.B$1' to='c.E' type='ref'/></violations>")));
		assertEquals(2, avr.getTotalViolations());
		assertEquals(6, avr.getWeightedViolations());
		ArchViolation first = avr.getArchViolations().get(0);
		assertEquals("c.D", first.getTo());
		assertTrue(first.isIsnew());
		assertFalse(avr.getArchViolations().get(1).isIsnew());
	}
}
