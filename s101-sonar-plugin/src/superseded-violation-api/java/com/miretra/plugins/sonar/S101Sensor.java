/*
 * Runs a Structure101 headless analysis for a Sonar project and saves its results as Sonar
 * measures and violations. Sonar first calls shouldExecuteOnProject. Then analyse does one of two
 * things. It may copy the latest stored measures back from the TimeMachine. Otherwise it builds a
 * headless configuration from the architecture-analysis property, runs S101Headless, and reads the
 * output files that DataLocator finds. From those files it saves summary metrics, a joined diagram
 * image, architecture violations and per-offender measures. Each of the first three reading steps
 * has its own try, so a failure in one does not stop the others.
 */
package com.miretra.plugins.sonar;

import com.miretra.assemblies.seaview.headless.S101Headless;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.plugins.sonar.configure.HeadlessConfiguration;
import com.miretra.plugins.sonar.configure.HeadlessConfigurator;
import com.miretra.plugins.sonar.configure.RootLevelOnlyHeadlessConfigurator;
import com.miretra.plugins.sonar.diagrams.ImageEncoder;
import com.miretra.plugins.sonar.diagrams.ImageJoiner;
import com.miretra.plugins.sonar.xml.ArchViolation;
import com.miretra.plugins.sonar.xml.ArchViolationReader;
import com.miretra.plugins.sonar.xml.MetricsReader;
import com.miretra.plugins.sonar.xml.S101Offender;
import com.miretra.plugins.sonar.xml.SummaryReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.TimeMachineQuery;
import org.sonar.api.measures.Measure;
import org.sonar.api.profiles.RulesProfile;
import org.sonar.api.resources.JavaFile;
import org.sonar.api.resources.Project;
import org.sonar.api.rules.ActiveRule;
import org.sonar.api.rules.Rule;
import org.sonar.api.rules.RuleFinder;
import org.sonar.api.rules.Violation;

/**
 * Sensor that Sonar creates with its injected components, then calls once per project and module.
 */
public class S101Sensor implements Sensor {

	/**
	 * Used together with rulesProfile to find the architecture-violation rule for every violation
	 * that is saved.
	 */
	private final RuleFinder ruleFinder;
	private final RulesProfile rulesProfile;
	private Logger logger;
	/**
	 * Supplies sonar.s101.license and is passed on to HeadlessConfigurator.
	 */
	private final Configuration configuration;
	/**
	 * Read only when earlier results are replayed instead of running a new analysis.
	 */
	private final TimeMachine machine;

	public S101Sensor(S101MavenPluginHandler mavenPluginHandler,
			RuleFinder ruleFinder, RulesProfile rulesProfile,
			Configuration configuration, TimeMachine timeMachine) {
		this.ruleFinder = ruleFinder;
		this.rulesProfile = rulesProfile;
		this.logger = LoggerFactory.getLogger(this.getClass());
		this.configuration = configuration;
		this.machine = timeMachine;
	}

	/**
	 * Returns false only when structure101Disabled is "true" and showLastResults is not "true",
	 * ignoring case. For example, disabled "TRUE" with showLastResults "true" gives true. Disabled
	 * "true" with showLastResults null gives false. A null or "false" disabled value gives true.
	 */
	public boolean shouldExecuteOnProject(Project project) {
		String disabled = (String) project
				.getProperty("structure101Disabled");
		String showLastResults = (String) project
				.getProperty("showLastResults");
		if (disabled != null) {
			if (showLastResults != null && disabled.equalsIgnoreCase("true")
					&& showLastResults.equalsIgnoreCase("true"))
				return true;
			else if (disabled.equalsIgnoreCase("true"))
				return false;
		}
		return true;
	}

	public void analyse(Project project, SensorContext sensorContext) {

		String showLastResults = (String) project
				.getProperty("showLastResults");
		String disabled = (String) project
				.getProperty("structure101Disabled");
		// Same test as the true case in shouldExecuteOnProject: analysis is disabled, but the last
		// results should still appear.
		if (disabled != null && disabled.equalsIgnoreCase("true")
				&& showLastResults != null
				&& showLastResults.equalsIgnoreCase("true")) {
			TimeMachineQuery query = new TimeMachineQuery(project);
			query.setMetrics(S101Metrics.getMetricForLastAnalysis());
			try {
				List<Measure> measures = machine.getMeasures(query);

				// sizecheck is negative when fewer measures came back than the metric list size,
				// e.g. 3 measures for a 4-metric list gives -1, and the method then stores nothing.
				int sizecheck = measures.size()
						- S101Metrics.getMetricForLastAnalysis().size();
				if (measures.isEmpty() || sizecheck < 0)
					return;
				// Walks backward over the last N measures in the list, where N is the metric-list
				// size. With 10 measures and 4 metrics, i runs 9, 8, 7, 6, because the loop stops
				// at i > 5.
				for (int i = (measures.size() - 1); i > measures.size()
						- S101Metrics.getMetricForLastAnalysis().size() - 1; i--) {
					System.out.println("Measure = "
							+ measures.get(i).getMetricKey() + " Value="
							+ measures.get(i).getValue() + " Date="
							+ measures.get(i).getDate());
					sensorContext.saveMeasure(measures.get(i));
				}
			} catch (Exception ex) {

			}

			// Returns so that no headless run happens while replaying.
			return;
		}

		// Whether this value is null decides whether a license argument is passed. In ROOT mode it
		// also decides whether architecture is analysed.
		String licensedirectory = configuration
				.getString("sonar.s101.license");
		HeadlessConfiguration hc = null;
		String archAnalysis = (String) project
				.getProperty(Property.ARCHITECTURE_ANALYSIS.getName());
		ValidValues analysisType = Property.ARCHITECTURE_ANALYSIS
				.getValidValue(archAnalysis);
		boolean analyseArchitecture = false;
		try {
			// A root project with modules gets the root-level configurator. A single project or a
			// module gets HeadlessConfigurator. Architecture is always analysed in this mode.
			if (analysisType.equals(ValidValues.ALL)) {
				if (project.isRoot() && project.getModules().size() > 0)
					hc = new RootLevelOnlyHeadlessConfigurator(project, logger,
							licensedirectory != null, licensedirectory);
				else
					hc = new HeadlessConfigurator(project, configuration,
							logger, true);
				analyseArchitecture = true;
			} else if (analysisType.equals(ValidValues.ROOT)) {
				// In ROOT mode, modules are skipped entirely.
				if (!project.isRoot())
					return;
				hc = new RootLevelOnlyHeadlessConfigurator(project, logger,
						licensedirectory != null, licensedirectory);
				analyseArchitecture = licensedirectory != null;
			} else if (analysisType.equals(ValidValues.MODULE)) {
				if (!project.isModule())
					return;
				hc = new HeadlessConfigurator(project, configuration, logger,
						true);
				analyseArchitecture = true;
			} else if (analysisType.equals(ValidValues.DISABLE)) {
				// Builds the same kind of configurator as ALL, but passes false so that
				// architecture is not checked.
				if (project.isRoot() && project.getModules().size() > 0)
					hc = new RootLevelOnlyHeadlessConfigurator(project, logger,
							false, licensedirectory);
				else
					hc = new HeadlessConfigurator(project, configuration,
							logger, false);
				analyseArchitecture = false;
			}
		} catch (Exception ex) {
			// If the exception came after hc was assigned, the run goes on with that configurator.
			// If no branch matched, hc is still null, and the call below throws and returns.
			if (hc == null) {
				logger.debug("Configurator is null ", ex);

				return;
			}
		}
		// The configuration file path must come first, followed by the optional -licensedirectory=
		// flag.
		List<String> arglist = new ArrayList<>();
		try {
			arglist.add(hc.getHeadlessConfFile().getAbsolutePath());

		} catch (Exception ex) {
			logger.debug("Headless configuration file cannot be created.");

			return;
		}
		if (licensedirectory != null)
			arglist.add("-licensedirectory=" + licensedirectory);
		String[] args = arglist.toArray(new String[] {});
		try {

			S101Headless.headlessRunner(args);

		} catch (EmptyBaseException ebe) {
			logger.warn("No classes to analyse. " + project.getName());

			return;
		} catch (Exception ex) {
			logger.error("Major error in Structure101 sensor : ", ex);

		}

		DataLocator dataLocator = new DataLocator(project);
		try {
			// If this constructor fails, the outer catch skips all four saving steps.
			SummaryReader sm = new SummaryReader(
					dataLocator.getSummaryFilePath());
			try {
				saveNumericMeasure(sensorContext, sm);
			} catch (Exception ex) {
				logger.debug("Exception occured while saving Metrics ", ex);

			}

			try {
				saveDiagrams(sensorContext, dataLocator);
			} catch (Exception ex) {
				logger.debug("Exception occured while saving diagram ", ex);

			}

			try {
				if (analyseArchitecture)
					check_and_save_ArchViolations(sensorContext, dataLocator);
			} catch (Exception ex) {
				logger.debug("Exception occured while analysing Architecture ",
						ex);

			}
			// Runs inside the outer try only, so its unchecked exceptions are logged as
			// offender-data errors.
			saveXsPerOffender(sensorContext, dataLocator);
		} catch (Exception ex) {
			logger.debug("Exception occured while saving offender data ", ex);

		}

	}

	/**
	 * Proportions are scaled to percentages. For example, an average of 0.25 is saved as 25. A
	 * slice missing from the map throws NullPointerException, which skips the remaining saves and
	 * is logged by the caller.
	 */
	private void saveNumericMeasure(SensorContext context, SummaryReader sm) {

		context.saveMeasure(S101Metrics.XS, Double.valueOf(sm
				.getCumulative_xs()));
		/* AVG_XS */
		context.saveMeasure(S101Metrics.XS_PERCENT,
				Double.valueOf(sm.getAverage_xs() * 100));
		/* Tangle Design */
		context.saveMeasure(S101Metrics.TANGLE_DESIGN,
				Double.valueOf(sm.getSlices()
						.get(S101Metric.TANGLED_DESIGN.toString())
						.getProportionOfXs() * 100));
		/* Fat Design */
		context.saveMeasure(S101Metrics.FAT_DESIGN, Double.valueOf(sm
				.getSlices().get(S101Metric.FAT_DESIGN.toString())
				.getCumulativeXS()));
		/* Fat Package */
		context.saveMeasure(S101Metrics.FAT_LEAF_PACKAGE, Double.valueOf(sm
				.getSlices().get(S101Metric.FAT_LEAF_PACKAGE.toString())
				.getCumulativeXS()));
		/* Fat Class */
		context.saveMeasure(S101Metrics.FAT_CLASS, Double.valueOf(sm
				.getSlices().get(S101Metric.FAT_CLASS.toString())
				.getCumulativeXS()));
		/* Fat Method */
		context.saveMeasure(S101Metrics.FAT_METHOD, Double.valueOf(sm
				.getSlices().get(S101Metric.FAT_METHOD.toString())
				.getCumulativeXS()));

	}

	/**
	 * Joins the png images in the report directory into diagrams.png, encodes it, and stores it as
	 * a text measure. Nothing is saved when join returns false.
	 */
	private void saveDiagrams(SensorContext context, DataLocator dataLocator) {

		ImageJoiner imageJoiner = new ImageJoiner(
				dataLocator.getReportDirectory(), "png");
		File outputImageFile = new File(dataLocator.getReportDirectory(),
				"diagrams.png");
		// Set Delete on exit
		outputImageFile.deleteOnExit();
		if (imageJoiner.join(outputImageFile)) {
			ImageEncoder encoder = new ImageEncoder();
			String data = new String(encoder.encodeImage(outputImageFile));
			Measure images = new Measure(S101Metrics.ARCH_DIAGRAMS, data);
			context.saveMeasure(images);
		}
	}

	private void check_and_save_ArchViolations(SensorContext context,
			DataLocator dataLocator) {

		// With no violation file, no count and no build-breaker measure are saved.
		if (!dataLocator.getArchViolationFile().exists()) {

			return;
		}
		try {
			ArchViolationReader violationReader = new ArchViolationReader(
					dataLocator.getArchViolationFile());
			// The build-breaker flag is saved only for a positive total. The total itself is saved
			// even when it is zero.
			if (violationReader.getTotalViolations() > 0) {
				Measure buildBreakerMeasure = new Measure(
						S101Metrics.BUILD_BREAKER, "true");
				context.saveMeasure(buildBreakerMeasure);
			}

			context.saveMeasure(S101Metrics.ARCH_VIOLATIONS,
					Double.valueOf(violationReader.getTotalViolations()));
			for (ArchViolation av : violationReader.getArchViolations()) {
				// Each violation has its own try, so one bad entry does not stop the rest.
				try {
					JavaFile from = new JavaFile(av.getFrom());
					Rule r = ruleFinder.findByKey("structure101",
							"s101.arch.violation.rule.key");
					ActiveRule ar = rulesProfile.getActiveRule("structure101",
							"s101.arch.violation.rule.key");
					if (r == null || ar == null) {
						logger.warn("Structure101 Architecture Violation rule is not Active");
					} else {
						Violation sonarviolation = Violation.create(r, from);
						sonarviolation.setLineId(1);
						sonarviolation.setMessage(av.getType() + " "
								+ av.getTo());
						sonarviolation.setSeverity(ar.getSeverity());
						context.saveViolation(sonarviolation);
					}
				} catch (Exception ex) {
					logger.error("Error occured in Strctur101 Sensor 1");
					logger.debug("Error in Structure101 Sensor 1", ex);
				}
			}

		} catch (XMLStreamException ex) {
			logger.error("Error occured in Strctur101 Sensor 2");
			logger.debug("Error in Structure101 Sensor 2", ex);
		} catch (FileNotFoundException ex) {
			logger.error("Error occured in Strctur101 Sensor 3");
			logger.debug("Error in Structure101 Sensor 3", ex);
		}

	}

	/**
	 * Saves up to three measures for each offender: XS always, fat when isFat, and tangled when
	 * isTangled. Each save has its own try, so a failed or non-numeric value skips only that
	 * measure.
	 */
	private void saveXsPerOffender(SensorContext context,
			DataLocator dataLocator) {
		try {

			MetricsReader mr = new MetricsReader(
					dataLocator.getXsOffenderFilePath());

			for (int i = 0; i < mr.getItems().size(); i++) {
				S101Offender item = mr.getItems().get(i);
				/* XS */
				try {
					context.saveMeasure(item.getResource(), S101Metrics.XS,
							Double.valueOf(item.getXS()));

				} catch (Exception ex) {
					System.out.println("XS : " + item.getName());
				}

				try {
					/* FAT */
					if (item.isFat()) {
						// The metric is picked by item type and the "fat" label. The fat value is
						// stored as parsed, without scaling.
						context.saveMeasure(item.getResource(), S101Metrics
								.getMetricForItemType(item.getType(), "fat"),
								Double.valueOf(Double.parseDouble(item
										.getFatValue())));
					}

				} catch (Exception ex) {
					System.out.println("Fat : " + item.getName());
				}

				try {
					/* TANGLED */
					if (item.isTangled()) {
						// The tangled value is a proportion scaled by 100. For example, "0.4" is
						// saved as 40.
						context.saveMeasure(
								item.getResource(),
								S101Metrics.getMetricForItemType(item.getType(),
										"tangled"),
								Double.valueOf(Double.parseDouble(item
										.getTangledValue()) * 100));
					}
				} catch (Exception ex) {
					logger.debug("Tangled : " + item.getName());
				}
			}
		} catch (XMLStreamException ex) {
			logger.error("Error occured in Strctur101 Sensor 4");
			logger.debug("Error in Structure101 Sensor 4", ex);
		} catch (FileNotFoundException ex) {
			logger.error("Error occured in Strctur101 Sensor 5");
			logger.debug("Error in Structure101 Sensor 5", ex);
		}

	}
}
