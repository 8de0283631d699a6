/*
 * Collects Structure101 headless settings in a JDOM document and writes them to headwayConfig.xml
 * in the given output directory. The document has a "headless" root holding an "operations"
 * element and an "arguments" element. Callers construct it, add arguments and operations, and then
 * call getConfig, which writes everything added so far.
 */
package com.miretra.plugins.maven;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.maven.plugin.MojoExecutionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * Builds the Structure101 headless configuration file.
 */
public class S101Configuration {

	private File config;

	private Writer configWriter;

	private Document configDoc;

	private Element rootElement;

	private Element operations;

	private Element arguments;

	public S101Configuration(String outputdir) throws IOException {
		File opd = new File(outputdir);
		if (!opd.exists()) {
			opd.mkdirs();
		}
		config = new File(outputdir, "headwayConfig.xml");
		// The file is only needed while this JVM runs, so it is removed when the JVM exits.
		config.deleteOnExit();
		rootElement = new Element("headless");
		configDoc = new Document(rootElement);

		operations = new Element("operations");
		arguments = new Element("arguments");
		// Operations are added first, so they come before arguments in the written XML.
		rootElement.addContent(operations);
		rootElement.addContent(arguments);
	}

	/**
	 * @return the s101 configuration file
	 */
	public File getConfig() throws MojoExecutionException {

		// The writer is opened and closed here, so each call writes the operations added so far.
		try {
			// FileOutputStream truncates any existing file, so each call rewrites the whole
			// document.
			configWriter = new OutputStreamWriter(new FileOutputStream(config), "UTF-8");
			XMLOutputter xmlo = new XMLOutputter();
			xmlo.output(configDoc, configWriter);
			configWriter.close();
		} catch (IOException ex) {
			throw new MojoExecutionException("Unable toread configuration");
		}
		return config;
	}

	public Operation addOperation(String op) {
		Operation o = new Operation(op);
		operations.addContent(o);
		return o;
	}

	public void addLocalProjectArgument(String localproject, String classpath, boolean includeInjectedDependency) {
		Element lp = null;
		if (localproject != null)
			lp = addArgument("local-project", localproject);
		else {
			lp = new Element("argument");
			lp.setAttribute("name", "local-project");
			arguments.addContent(lp);
		}
		if (classpath != null) {
			Element cp = new Element("override");
			cp.setAttribute("attribute", "classpath");
			cp.setAttribute("value", classpath);
			lp.addContent(cp);
		}
		// This override is always written, even when false; for example, false gives
		// value="false".
		Element elIncludeInjectedDependency = new Element("override");
		elIncludeInjectedDependency.setAttribute("attribute", "include-injected-dependency");
		elIncludeInjectedDependency.setAttribute("value", String.valueOf(includeInjectedDependency));
		lp.addContent(elIncludeInjectedDependency);
	}

	/**
	 * The element is returned so that callers can attach override children to it.
	 */
	public Element addArgument(String key, String value) {
		Element el = new Element("argument");
		el.setAttribute("name", key);
		el.setAttribute("value", value);
		arguments.addContent(el);
		return el;
	}
}
