package com.miretra.plugins.sonar;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.mockito.Mockito;
import org.mockito.invocation.Invocation;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.internal.DefaultFileSystem;
import org.sonar.api.batch.fs.internal.DefaultInputFile;
import org.sonar.api.config.Settings;
import org.sonar.api.measures.Measure;
import org.sonar.api.measures.Metric;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;
import org.sonar.api.resources.Resource;

/**
 * A project directory as the host hands it to the plug-in: its indexed Java files, work directory,
 * settings, and a sensor context that knows every resource and records the measures saved.
 */
public class SonarFixture {

	public final File base;
	public final DefaultFileSystem fs;
	public final Settings settings = new Settings();
	public final Project project;
	public final SensorContext context = mock(SensorContext.class);

	public SonarFixture() throws IOException {
		base = Files.createTempDirectory("sonar").toFile();
		// The work directory is created up front because the configurators write headwayConfig.xml
		// into it.
		fs = new DefaultFileSystem(base).setWorkDir(new File(base, "target/sonar"));
		fs.workDir().mkdirs();
		project = project("demo", base);
		// getResource answers with its own argument, so every resource counts as indexed and a
		// measure saved on it keeps the resource's key.
		when(context.getResource(any(Resource.class))).thenAnswer(i -> i.getArgument(0));
	}

	public static Project project(String key, File dir) {
		ProjectFileSystem pfs = mock(ProjectFileSystem.class);
		when(pfs.getBasedir()).thenReturn(dir);
		when(pfs.getBuildDir()).thenReturn(new File(dir, "target"));
		when(pfs.getBuildOutputDir()).thenReturn(new File(dir, "target/classes"));
		return new Project(key).setFileSystem(pfs);
	}

	/** Adds a Java source file, e.g. "a/b/C.java", to the project's indexed files. */
	public File source(String path) throws IOException {
		String relative = "src/main/java/" + path;
		File f = new File(base, relative);
		f.getParentFile().mkdirs();
		// Every source gets the same one-line body. Only its path under src/main/java and its MAIN
		// entry in the index matter.
		Files.write(f.toPath(), "class C {}".getBytes());
		fs.add(new DefaultInputFile(relative).setAbsolutePath(f.getAbsolutePath()).setLanguage("java").setType(InputFile.Type.MAIN));
		return f;
	}

	/** Writes a report into the directory the engine's reports are read from. */
	public File report(String name, String xml) throws IOException {
		File f = new File(new DataLocator(project, fs).getReportDirectory(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes());
		return f;
	}

	/** The measures saved, by metric key, prefixed by "resource key:" when saved on a resource. */
	public Map<String, Object> measures() {
		Map<String, Object> saved = new HashMap<String, Object>();
		// Measures are read back from the calls the mock recorded. A metric key saved twice keeps
		// the value of the later call.
		for (Invocation i : Mockito.mockingDetails(context).getInvocations()) {
			Object[] a = i.getArguments();
			if (i.getMethod().getName().equals("saveMeasure")) {
				// A call without a resource first saves on the project, and its key gets no
				// prefix.
				String on = a[0] instanceof Resource ? ((Resource) a[0]).getKey() + ":" : "";
				// The last argument is either a Measure or a Double whose Metric comes just before
				// it. For example, 3.0 saved for metric "x" on resource "r" gives "r:x" -> 3.0. A
				// Measure without a numeric value is recorded by its data.
				Object last = a[a.length - 1];
				if (last instanceof Measure) {
					Measure m = (Measure) last;
					saved.put(on + m.getMetricKey(), m.getValue() != null ? m.getValue() : m.getData());
				} else {
					saved.put(on + ((Metric) a[a.length - 2]).getKey(), last);
				}
			}
		}
		return saved;
	}
}
