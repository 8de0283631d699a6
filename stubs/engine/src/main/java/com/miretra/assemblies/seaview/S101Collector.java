/*
 * Stand-in for the outside analysis engine's collector: it reads the snapshot that a publish left
 * in <repository>/<depot>/data.xml and the diagrams (*.png) beside it. It collects nothing itself.
 */
package com.miretra.assemblies.seaview;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class S101Collector {

	private File depot;

	public S101Collector(Object languagePack, String[] args) {
		String repository = null, name = null;
		for (String arg : args) {
			if (arg.startsWith("-repository=")) {
				repository = arg.substring("-repository=".length());
			} else if (arg.startsWith("-depot=")) {
				name = arg.substring("-depot=".length());
			}
		}
		depot = new File(repository, name);
	}

	public Element collectData() throws JDOMException, IOException {
		return (Element) new SAXBuilder().build(new File(depot, "data.xml")).getRootElement().detach();
	}

	public List<InputStream> getDiagrams() throws IOException {
		File[] pngs = depot.listFiles((dir, n) -> n.endsWith(".png"));
		List<InputStream> diagrams = new ArrayList<InputStream>();
		if (pngs != null) {
			Arrays.sort(pngs);
			for (File png : pngs) {
				diagrams.add(new FileInputStream(png));
			}
		}
		return diagrams;
	}
}
