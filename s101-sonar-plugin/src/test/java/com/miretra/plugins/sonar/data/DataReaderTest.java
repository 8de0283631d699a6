/*
 * Unmarshals a hand-written data.xml through the JAXB context built from ObjectFactory and walks
 * the resulting DataReader tree. It covers the hiview summary and its slices, the architecture
 * violations with weighted counts per violated rule, and the restructuring sets with their actions
 * and name map.
 */
package com.miretra.plugins.sonar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The collector's data.xml read through the JAXB model, as the sensors read it. */
public class DataReaderTest {

	@Test
	@SuppressWarnings("unchecked")
	public void collectorDataReads() throws Exception {
		String xml = "<data><hiview><xs-config><xs-summary><summary average-xs='0.4'>"
				+ "<slice metric='fat' scope='module' cumulative-xs='12'/></summary></xs-summary></xs-config></hiview>"
				+ "<architecture><violations total='3'><diagram><violated-rule num-violations-weighted='5'/>"
				+ "<violated-rule num-violations-weighted='2'/></diagram></violations></architecture>"
				+ "<restructuring><set name='s1' active='true' todo='false'/><set name='s2' active='true' todo='true'>"
				+ "<action/><action/><namemap><map/></namemap></set></restructuring></data>";
		JAXBElement<DataReader> um = (JAXBElement<DataReader>) JAXBContext.newInstance(ObjectFactory.class)
				.createUnmarshaller().unmarshal(new InputSource(new StringReader(xml)));
		DataReader dr = um.getValue();
		Summary summary = dr.getHiview().getXsConfig().getXsSummary().getSummary();
		assertEquals("0.4", summary.getAverageXs());
		Slice slice = summary.getSlice().get(0);
		assertEquals("module", slice.getScope());
		assertEquals(12.0, slice.getCumulativeXs(), 0);
		assertEquals(3, dr.getArchitecture().getViolations().getTotal().intValue());
		// get(1) reads the second violated-rule, weight 2, so list order must follow the document.
		assertEquals(2, dr.getArchitecture().getViolations().getDiagram().get(0).getViolatedRule().get(1).getNumViolationsWeighted().intValue());
		// Set here is this package's restructuring-set class, not java.util.Set, which is not
		// imported.
		Set s1 = dr.getRestructuring().getSet().get(0);
		assertFalse(s1.isTodo());
		Set s2 = dr.getRestructuring().getSet().get(1);
		assertTrue(s2.isActive() && s2.isTodo());
		assertEquals(2, s2.getAction().size());
		assertEquals(1, s2.getNamemap().getMap().size());
	}
}
