/*
 * Stand-in for the outside analysis engine's headless runner. It lets the plug-ins run: it reads
 * the headless configuration, accepts no licence, lists the classes on the classpath and writes the
 * report files the plug-ins read. It measures no complexity (every XS value is 0) and finds no
 * architecture violations (it has no architecture model).
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.xb.EmptyBaseException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class S101Headless {

	private static final List<String> OPERATIONS = Arrays.asList("report-summary", "report-xs",
			"report-metrics", "report-architecture", "report-actions", "report-dependencies",
			"report-key-measures", "report-spec", "check-architecture", "check-spec", "check-xs",
			"check-key-measures", "check-actions", "publish");

	private static final String[][] SLICES = { { "tangled", "design" }, { "fat", "design" },
			{ "fat", "leaf package" }, { "fat", "class" }, { "fat", "method" } };

	public static void headlessRunner(String[] args) throws Exception {
		Element root;
		try {
			root = new SAXBuilder().build(new File(args[0])).getRootElement();
		} catch (Exception ex) {
			throw new S101HeadlessRuntimeException("Cannot read the headless configuration " + args[0] + ": " + ex.getMessage());
		}
		for (String arg : args) {
			if (arg.startsWith("-licensedirectory=")) {
				throw new S101HeadlessException("No licence is accepted here: " + arg);
			}
		}
		Map<String, String> shared = arguments(root.getChild("arguments"));
		Set<String> classes = new TreeSet<String>();
		for (Object o : root.getChild("arguments").getChildren("argument")) {
			Element arg = (Element) o;
			if ("local-project".equals(arg.getAttributeValue("name"))) {
				for (Object ov : arg.getChildren("override")) {
					Element override = (Element) ov;
					if ("classpath".equals(override.getAttributeValue("attribute")) && override.getAttributeValue("value") != null) {
						for (String entry : override.getAttributeValue("value").split(File.pathSeparator)) {
							findClasses(new File(entry), "", classes);
						}
					}
				}
			}
		}
		if (classes.isEmpty()) {
			throw new EmptyBaseException("No classes found on the classpath");
		}
		Set<String> packages = new TreeSet<String>();
		int inners = 0, anons = 0;
		for (String c : classes) {
			packages.add(c.contains(".") ? c.substring(0, c.lastIndexOf('.')) : "");
			inners += c.contains("$") ? 1 : 0;
			anons += c.matches(".*\\$\\d+.*") ? 1 : 0;
		}
		for (Object o : root.getChild("operations").getChildren("operation")) {
			Element op = (Element) o;
			String type = op.getAttributeValue("type");
			Map<String, String> a = arguments(op);
			System.out.println("operation " + type + " " + a);
			if (!OPERATIONS.contains(type)) {
				throw new S101HeadlessException("Unknown operation " + type);
			}
			Element report;
			String output = a.get("output-file");
			if (type.equals("report-summary")) {
				String dir = a.containsKey("output-dir") ? a.get("output-dir") : shared.get("output-dir");
				output = new File(dir, (a.containsKey("name") ? a.get("name") : "summary") + "-summary.xml").getPath();
				report = new Element("summary").setAttribute("size", String.valueOf(classes.size()))
						.setAttribute("cumulative-xs", "0").setAttribute("average-xs", "0");
				report.addContent(new Element("size").setAttribute("ni", String.valueOf(classes.size()))
						.setAttribute("jars", "0").setAttribute("packages", String.valueOf(packages.size()))
						.setAttribute("classes-all", String.valueOf(classes.size())).setAttribute("inners", String.valueOf(inners))
						.setAttribute("abstracts", "0").setAttribute("interfaces", "0").setAttribute("anons", String.valueOf(anons))
						.setAttribute("classes-outer", String.valueOf(classes.size() - inners)));
				for (String[] slice : SLICES) {
					report.addContent(new Element("slice").setAttribute("metric", slice[0]).setAttribute("scope", slice[1])
							.setAttribute("proportion-of-xs", "0").setAttribute("cumulative-xs", "0"));
				}
			} else if (type.equals("report-xs")) {
				report = new Element("xs-offenders");
			} else if (type.equals("report-architecture")) {
				report = new Element("violations");
			} else if (type.equals("publish")) {
				if (shared.get("repository") == null || shared.get("project") == null) {
					throw new S101HeadlessException("publish needs a repository and a project");
				}
				output = new File(new File(shared.get("repository"), shared.get("project")), "data.xml").getPath();
				report = snapshot();
				a.put("overwrite", "true");
			} else {
				report = new Element("report").setAttribute("operation", type)
						.setAttribute("classes", String.valueOf(classes.size())).setAttribute("packages", String.valueOf(packages.size()));
			}
			if (output != null && (!new File(output).exists() || "true".equalsIgnoreCase(a.get("overwrite")))) {
				write(report, new File(output));
			}
		}
	}

	/** The collector's data.xml for a snapshot with no XS, no violations and no restructuring. */
	private static Element snapshot() {
		Element summary = new Element("summary").setAttribute("average-xs", "0");
		for (String[] slice : SLICES) {
			summary.addContent(new Element("slice").setAttribute("metric", slice[0]).setAttribute("scope", slice[1])
					.setAttribute("cumulative-xs", "0"));
		}
		Element xsSummary = new Element("xs-summary").addContent(summary);
		return new Element("data")
				.addContent(new Element("hiview").addContent(new Element("xs-config").addContent(xsSummary)))
				.addContent(new Element("architecture").addContent(new Element("violations").setAttribute("total", "0")))
				.addContent(new Element("restructuring"));
	}

	private static Map<String, String> arguments(Element parent) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Object o : parent.getChildren("argument")) {
			Element arg = (Element) o;
			map.put(arg.getAttributeValue("name"), arg.getAttributeValue("value"));
		}
		return map;
	}

	private static void findClasses(File entry, String prefix, Set<String> classes) throws IOException {
		if (entry.isDirectory()) {
			File[] files = entry.listFiles();
			for (File f : files) {
				findClasses(f, f.isDirectory() ? prefix + f.getName() + "." : prefix, classes);
			}
		} else if (entry.getName().endsWith(".class")) {
			classes.add(prefix + entry.getName().substring(0, entry.getName().length() - 6));
		} else if (entry.getName().endsWith(".jar") && entry.isFile()) {
			JarFile jar = new JarFile(entry);
			try {
				for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements();) {
					String name = e.nextElement().getName();
					if (name.endsWith(".class")) {
						classes.add(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				}
			} finally {
				jar.close();
			}
		}
	}

	private static void write(Element report, File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Writer out = new FileWriter(file);
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(report), out);
		} finally {
			out.close();
		}
	}
}
