/*
 * Stand-in for the Sonar host (SonarQube 4.5 cannot be had here): it does the host's part for the
 * Sonar plug-in and no more. From a project directory and a settings file it builds the host
 * objects, creates every extension of S101SonarPlugin with PicoContainer, runs them in the host's
 * order (metrics, rules, templates, the Maven plug-in handler, sensors, decorators, build breakers)
 * and prints the measures and issues saved. It stores nothing but the measures of the last run,
 * which its TimeMachine answers with on the next run.
 */
package com.miretra.plugins.sonarhost;

import com.miretra.plugins.sonar.S101SonarPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.sonar.api.batch.BuildBreaker;
import org.sonar.api.batch.Decorator;
import org.sonar.api.batch.DecoratorContext;
import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.TimeMachineQuery;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.internal.DefaultFileSystem;
import org.sonar.api.batch.fs.internal.DefaultInputFile;
import org.sonar.api.batch.maven.MavenPlugin;
import org.sonar.api.batch.maven.MavenPluginHandler;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.batch.rule.internal.ActiveRulesBuilder;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.config.Settings;
import org.sonar.api.issue.Issuable;
import org.sonar.api.issue.Issue;
import org.sonar.api.measures.Measure;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;
import org.sonar.api.resources.Directory;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;
import org.sonar.api.resources.Resource;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.SonarException;
import org.sonar.api.web.AbstractRubyTemplate;

public class SonarHost {

	private final Settings settings = new Settings();
	private final Configuration configuration;
	private final Map<String, Metric> metrics = new HashMap<String, Metric>();
	private final Map<String, Map<String, Measure>> measures = new LinkedHashMap<String, Map<String, Measure>>();
	private final Properties previous = new Properties();
	private final Set<String> indexed = new HashSet<String>();
	private final List<String> issues = new ArrayList<String>();
	private ActiveRules activeRules;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: SonarHost <project dir> <settings file>");
			System.exit(2);
		}
		Properties props = new Properties();
		InputStream in = new FileInputStream(args[1]);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		System.exit(new SonarHost(props).run(new File(args[0]).getAbsoluteFile()) ? 0 : 1);
	}

	SonarHost(Properties props) {
		settings.addProperties(props);
		configuration = new MapConfiguration(new HashMap<String, Object>(settings.getProperties()));
	}

	/** Runs the plug-in on a project and its modules; false when a build breaker broke the build. */
	boolean run(File dir) throws Exception {
		File store = new File(dir, "target/sonar-host/measures.properties");
		if (store.exists()) {
			InputStream in = new FileInputStream(store);
			previous.load(in);
			in.close();
		}
		Project root = project(dir.getName(), dir, null);
		List<Project> projects = new ArrayList<Project>();
		for (String module : settings.getStringArray("sonar.modules")) {
			projects.add(project(module, new File(dir, module), root));
		}
		projects.add(root);
		Map<Project, MutablePicoContainer> containers = new LinkedHashMap<Project, MutablePicoContainer>();
		for (Project p : projects) {
			containers.put(p, container(p));
		}
		MutablePicoContainer top = containers.get(root);

		for (Metrics m : top.getComponents(Metrics.class)) {
			for (Metric metric : m.getMetrics()) {
				if (metrics.put(metric.getKey(), metric) != null) {
					throw new IllegalStateException("Metric key already defined: " + metric.getKey());
				}
			}
		}
		System.out.println("metrics: " + metrics.size());
		RulesDefinition.Context rules = new RulesDefinition.Context();
		for (RulesDefinition d : top.getComponents(RulesDefinition.class)) {
			d.define(rules);
		}
		ActiveRulesBuilder active = new ActiveRulesBuilder();
		for (RulesDefinition.Repository repo : rules.repositories()) {
			for (RulesDefinition.Rule rule : repo.rules()) {
				// Every rule that a RulesDefinition defines is activated here, with its default
				// severity, whereas in Sonar only the rules of the project's quality profile are
				// active.
				active.create(RuleKey.of(repo.key(), rule.key())).setName(rule.name()).setSeverity(rule.severity()).activate();
				System.out.println("rule: " + repo.key() + ":" + rule.key());
			}
		}
		activeRules = active.build();
		for (AbstractRubyTemplate t : top.getComponents(AbstractRubyTemplate.class)) {
			System.out.println("template: " + t.getClass().getSimpleName() + " (" + t.getTemplate().length() + " chars)");
		}
		for (MavenPluginHandler h : top.getComponents(MavenPluginHandler.class)) {
			MavenPlugin plugin = new MavenPlugin(h.getGroupId(), h.getArtifactId(), h.getVersion());
			h.configure(root, plugin);
			System.out.println("maven plugin: " + plugin.getPlugin().getConfiguration());
		}
		// Sensors run on the modules first and the root last, each project's sensors in the order
		// the container returns them; Sonar instead orders sensors by their dependency and phase
		// annotations.
		for (Project p : projects) {
			for (Sensor s : containers.get(p).getComponents(Sensor.class)) {
				if (s.shouldExecuteOnProject(p)) {
					System.out.println("sensor: " + s.getClass().getSimpleName() + " on " + p.getKey());
					s.analyse(p, containers.get(p).getComponent(SensorContext.class));
				}
			}
		}
		// Decorators are called once per project, with that project as the resource; Sonar also
		// calls them on every directory and file, children before parents, so any work a decorator
		// does on those resources never happens here.
		for (Project p : projects) {
			for (Decorator d : containers.get(p).getComponents(Decorator.class)) {
				if (d.shouldExecuteOnProject(p)) {
					d.decorate(p, decoratorContext(p));
				}
			}
		}
		boolean passed = true;
		for (BuildBreaker b : top.getComponents(BuildBreaker.class)) {
			try {
				// A SonarException from one breaker is printed and the remaining breakers still
				// run, and the run then ends with exit code 1; in Sonar the exception stops the
				// analysis at the first breaker that throws.
				b.executeOn(root, top.getComponent(SensorContext.class));
			} catch (SonarException ex) {
				System.out.println("build broken by " + b.getClass().getSimpleName() + ": " + ex.getMessage());
				passed = false;
			}
		}
		print(store);
		return passed;
	}

	private Project project(String key, File dir, Project parent) {
		final File base = dir;
		ProjectFileSystem pfs = proxy(ProjectFileSystem.class, (p, m, a) -> m.getName().equals("getBasedir") ? base
				: m.getName().equals("getBuildDir") ? new File(base, "target")
				: m.getName().equals("getBuildOutputDir") ? new File(base, "target/classes") : null);
		Project project = new Project(key).setFileSystem(pfs);
		project.setConfiguration(configuration);
		if (parent != null) {
			project.setParent(parent);
		}
		return project;
	}

	/** The host objects of one project, and every extension of the plug-in created from them. */
	private MutablePicoContainer container(Project p) {
		File base = p.getFileSystem().getBasedir();
		DefaultFileSystem fs = new DefaultFileSystem(base).setWorkDir(new File(base, "target/sonar"));
		fs.workDir().mkdirs();
		Set<File> modules = new HashSet<File>();
		for (Project m : p.getModules()) {
			modules.add(m.getFileSystem().getBasedir());
		}
		index(p, fs, base, base, modules);
		MutablePicoContainer pico = new DefaultPicoContainer();
		// a module's own settings are given as "<module>.<key>=value", as the host's runner takes them
		Settings own = new Settings(settings);
		for (Map.Entry<String, String> e : settings.getProperties().entrySet()) {
			if (p.getParent() != null && e.getKey().startsWith(p.getKey() + ".")) {
				own.setProperty(e.getKey().substring(p.getKey().length() + 1), e.getValue());
			}
		}
		pico.addComponent(own).addComponent(configuration).addComponent(fs).addComponent(p);
		pico.addComponent(ActiveRules.class, proxy(ActiveRules.class, (x, m, a) -> m.invoke(activeRules, a)));
		pico.addComponent(ResourcePerspectives.class, proxy(ResourcePerspectives.class, (x, m, a) -> issuable((Resource) a[1])));
		pico.addComponent(SensorContext.class, sensorContext(p));
		pico.addComponent(TimeMachine.class, timeMachine());
		for (Object extension : new S101SonarPlugin().getExtensions()) {
			pico.addComponent(extension);
		}
		return pico;
	}

	private void index(Project p, DefaultFileSystem fs, File base, File dir, Set<File> modules) {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory() && !modules.contains(f) && !f.getName().equals("target")) {
				index(p, fs, base, f, modules);
			} else if (f.getName().endsWith(".java")) {
				String relative = base.toURI().relativize(f.toURI()).getPath();
				// Only .java files are indexed, each with the language java, and a file counts as
				// a test only when its path contains src/test/java/; Sonar takes the source and
				// test folders from the project's settings.
				fs.add(new DefaultInputFile(relative).setAbsolutePath(f.getAbsolutePath()).setLanguage("java").setType(relative.contains("src/test/java/") ? InputFile.Type.TEST : InputFile.Type.MAIN));
				indexed.add(org.sonar.api.resources.File.fromIOFile(f, p).getKey());
				for (File d = f.getParentFile(); !d.equals(base); d = d.getParentFile()) {
					indexed.add(Directory.fromIOFile(d, p).getKey());
				}
			}
		}
	}

	private void save(Resource on, Measure m) {
		Map<String, Measure> saved = measures.get(on.getKey());
		if (saved == null) {
			measures.put(on.getKey(), saved = new LinkedHashMap<String, Measure>());
		}
		saved.put(m.getMetricKey(), m);
	}

	private SensorContext sensorContext(final Project p) {
		return proxy(SensorContext.class, (x, m, a) -> {
			String name = m.getName();
			if (name.equals("saveMeasure")) {
				Resource on = a[0] instanceof Resource ? (Resource) a[0] : p;
				Object last = a[a.length - 1];
				save(on, last instanceof Measure ? (Measure) last : new Measure((Metric) a[a.length - 2], (Double) last));
				return last instanceof Measure ? last : null;
			} else if (name.equals("getMeasure")) {
				Map<String, Measure> saved = measures.get((a.length == 2 ? (Resource) a[0] : p).getKey());
				return saved == null ? null : saved.get(((Metric) a[a.length - 1]).getKey());
			} else if (name.equals("getResource") && a[0] instanceof Resource) {
				Resource r = (Resource) a[0];
				return r instanceof Project || indexed.contains(r.getKey()) ? r : null;
			}
			// Any other SensorContext method, such as indexing a resource or saving sources, does
			// nothing here and answers false or null, where Sonar would carry it out.
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	private DecoratorContext decoratorContext(final Project p) {
		return proxy(DecoratorContext.class, (x, m, a) -> {
			String name = m.getName();
			if (name.equals("getChildrenMeasures") && a[0] instanceof Metric) {
				Collection<Measure> children = new ArrayList<Measure>();
				for (Project module : p.getModules()) {
					Map<String, Measure> saved = measures.get(module.getKey());
					if (saved != null && saved.containsKey(((Metric) a[0]).getKey())) {
						children.add(saved.get(((Metric) a[0]).getKey()));
					}
				}
				return children;
			} else if (name.equals("saveMeasure")) {
				save(p, a.length == 1 ? (Measure) a[0] : new Measure((Metric) a[0], (Double) a[1]));
				return x;
			}
			// Any other call, getMeasure among them, gives null here even after saveMeasure, while
			// Sonar's decorator context returns the measures saved on its resource.
			return name.equals("getProject") || name.equals("getResource") ? p : null;
		});
	}

	/** Answers with the measures that the previous run saved on the query's resource. */
	private TimeMachine timeMachine() {
		return proxy(TimeMachine.class, (x, m, a) -> {
			TimeMachineQuery q = (TimeMachineQuery) a[0];
			List<Measure> found = new ArrayList<Measure>();
			for (Metric metric : q.getMetrics()) {
				String value = previous.getProperty(q.getResource().getKey() + "|" + metric.getKey());
				if (value != null) {
					found.add(value.startsWith("d:") ? new Measure(metric, Double.valueOf(value.substring(2))) : new Measure(metric, value.substring(2)));
				}
			}
			return found;
		});
	}

	private Issuable issuable(final Resource on) {
		final Map<String, Object> fields = new HashMap<String, Object>();
		final Issue issue = proxy(Issue.class, (x, m, a) -> fields.get(m.getName()));
		final Issuable.IssueBuilder builder = proxy(Issuable.IssueBuilder.class, (x, m, a) -> {
			if (m.getName().equals("build")) {
				return issue;
			}
			fields.put(m.getName(), a.length > 0 ? a[0] : null);
			return x;
		});
		return proxy(Issuable.class, (x, m, a) -> {
			if (m.getName().equals("newIssueBuilder")) {
				fields.clear();
				return builder;
			} else if (m.getName().equals("addIssue")) {
				Issue i = (Issue) a[0];
				if (activeRules.find(i.ruleKey()) == null) {
					return false;
				}
				issues.add(on.getKey() + ":" + i.line() + " " + i.ruleKey() + " " + i.message());
				return true;
			}
			return null;
		});
	}

	private void print(File store) throws IOException {
		Properties saved = new Properties();
		for (Map.Entry<String, Map<String, Measure>> on : measures.entrySet()) {
			for (Measure m : on.getValue().values()) {
				String value = m.getValue() != null ? String.valueOf(m.getValue()) : m.getData();
				String shown = value != null && value.length() > 60 ? value.substring(0, 60) + "... (" + value.length() + " chars)" : value;
				System.out.println("measure " + on.getKey() + " " + m.getMetricKey() + " = " + shown);
				if (value != null) {
					saved.setProperty(on.getKey() + "|" + m.getMetricKey(), (m.getValue() != null ? "d:" : "s:") + value);
				}
			}
		}
		for (String issue : issues) {
			System.out.println("issue " + issue);
		}
		store.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(store);
		saved.store(out, "measures of the last run");
		out.close();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(SonarHost.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
			}
			return handler.invoke(p, m, a == null ? new Object[0] : a);
		});
	}
}
