package com.miretra.plugins.maven.goals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Fills a mojo's fields as Maven does from its parameters, over a compiled project in a temporary
 * folder, and reads back the configuration that the engine received.
 */
public class MojoRunner {

	public final File build;
	public final File classes;

	public MojoRunner() throws Exception {
		// Each runner uses a new temporary folder, so runs do not see each other's files.
		build = Files.createTempDirectory("s101").toFile();
		classes = new File(build, "classes");
		// The runner's own class file becomes the only class of the analysed project, so the
		// classes folder is not empty and bytecode is found.
		Path target = new File(classes, "com/miretra/plugins/maven/goals/MojoRunner.class").toPath();
		Files.createDirectories(target.getParent());
		Files.copy(MojoRunner.class.getResourceAsStream("MojoRunner.class"), target);
	}

	/** A mojo with Maven's defaults for the base class, then the given field/value pairs. */
	public <T extends AbstractMojo> T mojo(Class<T> type, Object... fieldValues) throws Exception {
		// Requires a public no-argument constructor.
		T mojo = type.newInstance();
		// Java leaves boolean fields false, so the pom defaults of true are set by hand.
		if (mojo instanceof S101MavenPlugin) {
			set(mojo, "output_dir", build.getPath());
			set(mojo, "outputdir", classes.getPath());
			set(mojo, "testOutPutDirectory", new File(build, "test-classes").getPath());
			set(mojo, "failBuildOnViolation", true);
			set(mojo, "breakOnError", true);
		}
		// Arguments alternate between field name and value; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fieldValues.length; i += 2) {
			set(mojo, (String) fieldValues[i], fieldValues[i + 1]);
		}
		return mojo;
	}

	public static void set(Object target, String name, Object value) throws Exception {
		// Walks up the superclasses so private base-class fields can be set. The first class that
		// declares the name wins.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(target, value);
				return;
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The headless configuration the goal wrote, or null when it wrote none. */
	public Element config() throws Exception {
		File f = new File(build, "headwayConfig.xml");
		// An empty file counts as no configuration.
		return f.exists() && f.length() > 0 ? new SAXBuilder().build(f).getRootElement() : null;
	}

	/** The single operation of the configuration. */
	public Element operation(String type) throws Exception {
		List<Element> ops = config().getChild("operations").getChildren("operation");
		if (ops.size() != 1 || !type.equals(ops.get(0).getAttributeValue("type"))) {
			throw new AssertionError("expected one " + type + " operation, got " + ops.size());
		}
		return ops.get(0);
	}

	/** The value of the named argument under an operation or the arguments element. */
	public static String argument(Element parent, String name) {
		for (Element arg : parent.getChildren("argument")) {
			if (name.equals(arg.getAttributeValue("name"))) {
				return arg.getAttributeValue("value");
			}
		}
		// Null when the argument is absent, which lets tests check that unset flags are not sent.
		return null;
	}

	/**
	 * The classpath override of the local-project argument, or null when none was written.
	 */
	public String classpath() throws Exception {
		for (Element arg : config().getChild("arguments").getChildren("argument")) {
			if ("local-project".equals(arg.getAttributeValue("name"))) {
				for (Element o : arg.getChildren("override")) {
					if ("classpath".equals(o.getAttributeValue("attribute"))) {
						return o.getAttributeValue("value");
					}
				}
			}
		}
		return null;
	}
}
