/*
 * Runs the Structure101 headless engine as a Sonar batch sensor and turns its report files into
 * project measures, file measures and issues. shouldExecuteOnProject gates the sensor by settings.
 * analyse either replays the last stored measures, or saves the project name, fetches a license
 * when an http URL is given, picks a configurator from the architecture-analysis setting, runs the
 * engine with the configuration file and license arguments, and then reads the reports found
 * through DataLocator. Summary metrics, diagrams, architecture violations and per-offender metrics
 * are each saved in their own try block, so a failure in one still lets the later ones run.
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.TimeMachineQuery;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.config.Settings;
import org.sonar.api.issue.Issuable;
import org.sonar.api.measures.Measure;
import org.sonar.api.resources.Project;
import org.sonar.api.rule.RuleKey;

public class S101Sensor implements Sensor {

	/**
	 * Supplies the work directory for the downloaded license, report lookup through DataLocator,
	 * and the search for the Java files named in violations.
	 */
	private final FileSystem fs;
	/**
	 * Turns a file resource into an Issuable so architecture violations can be raised as issues on
	 * that file.
	 */
	private final ResourcePerspectives perspectives;
	private Logger logger;
	private final Settings settings;
	/**
	 * Read only in the show-last-results path of analyse, to fetch earlier measures.
	 */
	private final TimeMachine machine;

	public S101Sensor(ResourcePerspectives perspectives, FileSystem fs, Settings s, TimeMachine timeMachine) {
		this.fs = fs;
		this.perspectives = perspectives;
		logger = LoggerFactory.getLogger(getClass());
		settings = s;
		this.machine = timeMachine;
	}

	/**
	 * Both "true" checks ignore case. A disabled value other than "true", such as "false", falls
	 * through to the repository check, so the sensor then runs only when both
	 * structure101repository and project are set.
	 */
	public boolean shouldExecuteOnProject(Project project) {
		// Check the setting whether to invoke this plugin or not.
		String disabled = settings.getString("structure101Disabled");
		// check the project property for showing last results.
		String showLastResults = settings.getString("showLastResults");
		// With disabled and showLastResults both "true" the sensor still runs, but only to replay
		// old measures in analyse.
		if (disabled != null) {
			// if last results to be shown then return true
			// Execution will not proceed further so results will be shown on the dashboard.
			if (showLastResults != null
					&& disabled.equalsIgnoreCase("true")
					&& showLastResults.equalsIgnoreCase("true"))
				return true;
			//else if the structure101 property is set to disabled then return false
			else if ((disabled.equalsIgnoreCase("true")))
				return false;
		}
		if ((settings.getString("structure101repository") != null)
				&& (settings.getString("project") != null))
			return true;

		return false;

	}

	public void analyse(Project project, SensorContext sensorContext) {
		// handling show last results case
		String showLastResults = settings.getString("showLastResults");
		String disabled = settings.getString("structure101Disabled");
		// Same condition that made shouldExecuteOnProject return true while the plugin is
		// disabled; here it selects replay instead of a new run.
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
				// Walks back over the last N measures, where N is the metric list size: with 10
				// measures and 4 metrics, i runs 9, 8, 7, 6 and stops because the bound is 10 - 4
				// - 1 = 5.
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

			// Replay mode ends here, so the engine is never started and no report files are read.
			return;
		}
		// create a measure for the reference project
		Measure m = new Measure(S101Metrics.JAVA_PROJECT_NAME, settings.getString("project"));
		// Saved before any step that can return early, so the reference project name is stored
		// even when the later analysis stops.
		sensorContext.saveMeasure(m);

		// Check for license.
		String licensedirectory = settings.getString("sonar.s101.license");
		if (licensedirectory != null && licensedirectory.startsWith("http://")) {
			URL link;
			try {
				link = new URL(licensedirectory);

				InputStream in = new BufferedInputStream(link.openStream());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n = 0;
				// Copies the response in 1024-byte chunks until read returns -1 at end of stream.
				while (-1 != (n = in.read(buf))) {
					out.write(buf, 0, n);
				}
				try {
					out.close();
					in.close();
				} catch (Exception e) {
				}
				byte[] response = out.toByteArray();
				File licenseFile = new File(fs.workDir(), "license.lic");
				if (licenseFile.exists()) {
					licenseFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(licenseFile);
				fos.write(response);
				try {
					fos.close();
				} catch (Exception e) {
				}
				//We have created the license.lic at the working directory. So provide that path.
				licensedirectory = fs.workDir().getAbsolutePath();
			} catch (MalformedURLException e) {
				logger.warn(licensedirectory + " is not a valid URL");
			} catch (IOException e) {
				logger.warn(licensedirectory + " is not accessible");
			}

		}
		HeadlessConfiguration hc = null;

		String archAnalysis = settings.getString(Property.ARCHITECTURE_ANALYSIS.getName());
		// If analysisType were null, the first equals call below throws inside the try, hc stays
		// null and the catch returns.
		ValidValues analysisType = Property.ARCHITECTURE_ANALYSIS.getValidValue(archAnalysis);
		boolean analyseArchitecture = false;

		try {
			// Architecture analysis specified on all the levels
			if (analysisType.equals(ValidValues.ALL)) {
				// A root project that has modules gets the root-level configurator; a module or a
				// project without modules gets the per-project one.
				if (project.isRoot() && project.getModules().size() > 0) {
					hc = new RootLevelOnlyHeadlessConfigurator(project, logger, (licensedirectory != null), licensedirectory, fs, settings);
				} else {
					hc = new HeadlessConfigurator(project, logger, true, settings, fs);
				}
				analyseArchitecture = true;
			} // Architecture analysis specified on root level only.
			else if (analysisType.equals(ValidValues.ROOT)) {
				// In ROOT mode modules are skipped entirely.
				if (!project.isRoot())
					return;
				hc = new RootLevelOnlyHeadlessConfigurator(project, logger, (licensedirectory != null), licensedirectory, fs, settings);
				// At root level, architecture is marked as analysed only when a license directory
				// is known.
				analyseArchitecture = (licensedirectory != null);
			} // Architecture analysis specified on modules only.
			else if (analysisType.equals(ValidValues.MODULE)) {
				// In MODULE mode the root and any other non-module project are skipped.
				if (!project.isModule())
					return;
				hc = new HeadlessConfigurator(project, logger, true, settings, fs);
				analyseArchitecture = true;
			} // In case architecture analysis is disabled.
			// Structure101 reports will not have arch information.
			else if (analysisType.equals(ValidValues.DISABLE)) {
				if (project.isRoot() && project.getModules().size() > 0) {
					hc = new RootLevelOnlyHeadlessConfigurator(project, logger, false, licensedirectory, fs, settings);
				} else {
					hc = new HeadlessConfigurator(project, logger, false, settings, fs);
				}
				// DISABLE still runs the engine for metrics and diagrams, only without
				// architecture checks.
				analyseArchitecture = false;
			}

		} catch (Exception ex) {
			// Without a configurator there is nothing to run.
			if (hc == null) {
				logger.debug("Configurator is null ",ex);
				return;
			}
		}

		List<String> arglist = new ArrayList<String>();
		try {
			// If the setting matched none of the four values, hc is still null, this call throws,
			// and the method returns here after logging.
			arglist.add(hc.getHeadlessConfFile().getAbsolutePath());
		} catch (Exception ex) {
			logger.debug("Headless configuration file cannot be created.");
			return;
		}
		// The configuration file path is always the first argument and the license option follows
		// it.
		if (licensedirectory != null) {
			arglist.add("-licensedirectory=" + licensedirectory);
		}

		String[] args = arglist.toArray(new String[0]);
		
		//Execute from here.
		try {
			// An empty code base ends the analysis. Any other engine failure is only logged, and
			// the method still goes on to read whatever reports exist.
			S101Headless.headlessRunner(args);
		} catch (EmptyBaseException ebe) {
			logger.warn("No classes to analyse. " + project.getName());
			return;
		} catch (Exception ex) {
			logger.error("Major error in Structure101 sensor : ", ex);
		}

		// Resolves the summary, architecture, metrics and report-directory paths for this project.
		DataLocator dataLocator = new DataLocator(project, fs);

		try {
			// Obtain package, arch, summary files from S101's headless engine.

			// Save the metrics
			try {
				SummaryReader sm = new SummaryReader(dataLocator.getSummaryFilePath());
				saveNumericMeasure(sensorContext, sm);
			} catch (Exception ex) {
				logger.debug("Exception occured while saving Metrics ", ex);
			}

			// Save the diagrams.
			try {
				saveDiagrams(sensorContext, dataLocator);
			} catch (Exception ex) {
				logger.debug("Exception occured while saving diagram ", ex);
			}

			// Save violations information to Sonar.
			try {
				// Issues are raised only on projects that are not a root with modules. In ALL mode
				// a multi-module root therefore stores no violations itself, and its modules
				// report their own.
				if (analyseArchitecture &&
						!(project.isRoot() && project.getModules() != null && project.getModules().size() > 0)) {
					check_and_save_ArchViolations(project, sensorContext, dataLocator);
				}
			} catch (Exception ex) {
				logger.debug("Exception occured while analysing Architecture ", ex);
			}

			// Save the metrics-xml data per offender .
			saveXsPerOffender(sensorContext, dataLocator, project);
		} catch (Exception ex) {
			logger.debug("Exception occured while saving offender data ", ex);
		}

	}

	/**
	 * This function saves some numeric measure in the dashboard against the project.
	 *
	 * @param context
	 * @param sm
	 */
	private void saveNumericMeasure(SensorContext context, SummaryReader sm) {
		// Adding 0.0d turns the integer count into a double. The averages are fractions, so 0.25
		// is stored as 25 percent.
		context.saveMeasure(S101Metrics.XS, Double.valueOf(sm.getCumulative_xs() + 0.0d));
		context.saveMeasure(S101Metrics.XS_PERCENT, Double.valueOf(sm.getAverage_xs() * 100));
		// A slice missing from the summary makes get return null and throws here; measures saved
		// on the lines above stay saved and the rest are skipped.
		context.saveMeasure(S101Metrics.TANGLE_DESIGN, Double.valueOf(sm.getSlices().get(S101Metric.TANGLED_DESIGN.toString()).getProportionOfXs() * 100));
		context.saveMeasure(S101Metrics.FAT_DESIGN, Double.valueOf(sm.getSlices().get(S101Metric.FAT_DESIGN.toString()).getCumulativeXS() + 0.0d));
		context.saveMeasure(S101Metrics.FAT_LEAF_PACKAGE, Double.valueOf(sm.getSlices().get(S101Metric.FAT_LEAF_PACKAGE.toString()).getCumulativeXS() + 0.0d));
		context.saveMeasure(S101Metrics.FAT_CLASS, Double.valueOf(sm.getSlices().get(S101Metric.FAT_CLASS.toString()).getCumulativeXS() + 0.0d));
		context.saveMeasure(S101Metrics.FAT_METHOD, Double.valueOf(sm.getSlices().get(S101Metric.FAT_METHOD.toString()).getCumulativeXS() + 0.0d));

		// Create a Measure for the Current Model.
		Measure m = new Measure(S101Metrics.MODEL, sm.getCurrent_model());
		context.saveMeasure(m);

		context.saveMeasure(S101Metrics.SEQUENTIAL_ACTIONS, Double.valueOf(sm.getSequential_actions()));
		context.saveMeasure(S101Metrics.REFACTORING_ACTIONS, Double.valueOf(sm.getRefactoring_actions()));
		context.saveMeasure(S101Metrics.CLASS_MAPPINGS, Double.valueOf(sm.getClass_mappings()));
		context.saveMeasure(S101Metrics.ALIGNMENT, Double.valueOf(sm.getAlignment() * 100));
	}

	/**
	 * This function creates an image for the architecture diagrams and then creates a Measure and then Saves them in the dashboard against the project.
	 *
	 * @param context
	 * @param dataLocator
	 */
	private void saveDiagrams(SensorContext context, DataLocator dataLocator) {
		// Joins the png images in the report directory into diagrams.png, which is deleted when
		// the JVM exits.
		ImageJoiner imageJoiner = new ImageJoiner(dataLocator.getReportDirectory(), "png");
		File outputImageFile = new File(dataLocator.getReportDirectory(), "diagrams.png");
		outputImageFile.deleteOnExit();

		// The measure is saved only when joining succeeds, holding the image as the encoder's
		// string.
		if (imageJoiner.join(outputImageFile)) {

			ImageEncoder encoder = new ImageEncoder();
			String data = encoder.encodeImage(outputImageFile);
			Measure images = new Measure(S101Metrics.ARCH_DIAGRAMS, data);
			context.saveMeasure(images);
		}
	}

	/**
	 * This function saves the architecture violations against the corresponding classes/files.
	 *
	 * @param project
	 * @param context
	 * @param dataLocator
	 */
	private void check_and_save_ArchViolations(Project project, SensorContext context, DataLocator dataLocator) {
		org.sonar.api.resources.File from;
		Issuable issuable;
		Map<org.sonar.api.resources.File, Integer> violationCount = new HashMap<org.sonar.api.resources.File, Integer>();
		logger.info(" 322 - Starting to save architecture violation count Project name = " + ((project != null) ? project.getName() : "project is null"));
		// Without arch.xml nothing is saved, not even a zero violation count.
		if (!dataLocator.getArchViolationFile().exists()) {
			logger.info(" 324 - No arch.xml found returning, no processing at all to save arch violation ");
			return;
		}
		logger.info(" 327 arch.xml found going ahead ");
		try {
			ArchViolationReader violationReader = new ArchViolationReader(dataLocator.getArchViolationFile());
			logger.info(" 331 - success ");
			if (dataLocator.getArchViolationFile() == null || !dataLocator.getArchViolationFile().exists()) {
				return;
			}
			logger.info("335 - success ");
			logger.info("336 - total violations = " + violationReader.getTotalViolations() + " Project name = " + ((project != null) ? project.getName() : "project is null"));
			// Any violation saves the build-breaker measure and sets the static flag on
			// ArchViolationBuildBreaker, which stays set for the rest of the JVM.
			if (violationReader.getTotalViolations() > 0) {
				Measure m = new Measure(S101Metrics.BUILD_BREAKER, "true");
				context.saveMeasure(m);
				ArchViolationBuildBreaker.violationExists = true;			
			}
			logger.info("342 - Saving architecture violations ");
			// Project-wide totals are saved before individual violations are matched to files.
			context.saveMeasure(S101Metrics.ARCH_VIOLATIONS, violationReader.getTotalViolations() + 0.0d);
			logger.info("345 - Total violations saved in measure " + violationReader.getTotalViolations());
			context.saveMeasure(S101Metrics.ARCH_VIOLATIONS_WEIGHTED, Double.valueOf(violationReader.getWeightedViolations()));
			for (ArchViolation av : violationReader.getArchViolations()) {
				try {
					from = null;
					issuable = null;
					// The first matching file that the context knows as a resource wins. If none
					// is known, from keeps the last converted value and the check below skips this
					// violation.
					Iterable<File> froms = fs.files(new JavaFilePredicate(av.getFrom()));
					for (File f : froms) {
						if (f == null) {
							continue;
						}
						from = org.sonar.api.resources.File.fromIOFile(f, project);
						if (from != null) {
							if (context.getResource(from) != null)
								break;
						}
					}
					if (context.getResource(from) != null) { // if the from side resource exists
						issuable = perspectives.as(Issuable.class, from);
						try {
							// Counts violations per source file: three violations from the same
							// class leave 3 in the map, saved after the loop.
							if (violationCount.containsKey(from)) {
								int d = violationCount.get(from);
								violationCount.put(from, ++d);
							} else {
								violationCount.put(from, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Each violation is reported on line 1 of its file, as the rule of
						// S101RulesDefinition's repository.
						issuable.addIssue(issuable.newIssueBuilder()
								.ruleKey(RuleKey.of(S101RulesDefinition.REPOSITORY_KEY, S101PluginBase.ARCH_VIOLATION_RULE_KEY))
								.line(1).message(av.getType() + " " + av.getTo()).build());

					} // if from resouce exists
					else
						continue;

				} catch (Exception ex) {
					logger.debug("Error in Structure101 Sensor 1", ex);
				}
	    	}//for av
		} catch (XMLStreamException ex) {
			logger.debug("Error in Structure101 Sensor 2", ex);
		} catch (FileNotFoundException ex) {
			logger.debug("Error in Structure101 Sensor 3", ex);
		}
		// This loop is reached even when reading the XML failed part way, because those catches do
		// not return, so counts gathered up to the failure are still saved per file.
		Iterator<Map.Entry<org.sonar.api.resources.File, Integer>> vi = violationCount.entrySet().iterator();
		while (vi.hasNext()) {
			Map.Entry<org.sonar.api.resources.File, Integer> entry = vi.next();
			try {
				context.saveMeasure(entry.getKey(), new Measure(S101Metrics.ARCH_VIOLATIONS, entry.getValue() + 0.0d));
				logger.info("397 - Entry saved  " + entry.getKey() + " with violation value = " + entry.getValue());
			} catch (Exception e) {
				logger.info("399 - Error occured while saving  " + entry.getKey() + " with violation value = " + entry.getValue());
			}

		}

	}


	/**
	 * From metrics.xml (an xml representation of the arch model), this function saves metrics values against a file/class.
	 *
	 * @param context
	 * @param dataLocator
	 * @param project
	 */
	private void saveXsPerOffender(SensorContext context, DataLocator dataLocator, Project project) {
		// Each item's XS, fat and tangled values are saved in separate try blocks, so a resource
		// that cannot be found or a value that does not parse skips only that one measure.
		try {
			MetricsReader mr = new MetricsReader(dataLocator.getXsOffenderFilePath());

			for (int i = 0; i < mr.getItems().size(); i++) {
				S101Offender item = mr.getItems().get(i);
				try {
					// check if the name in metrics.xml is valid.
					// check if resource exists or not.
					logger.debug("Saving xs per offender " + item.getName() + "");
					// getResource is called again for each measure of the same item, up to three
					// times.
					context.saveMeasure(item.getResource(fs, project, context), S101Metrics.XS, Double.valueOf(item.getXS() + 0.0d));
				} catch (Exception ex) {
					logger.debug("XS : measure not saved for " + item.getName() + "");
				}
				
				try {
					if (item.isFat()) {
						// The metric is picked by the item's type together with "fat". The value
						// arrives as text and is parsed to a double.
						context.saveMeasure(item.getResource(fs, project, context), S101Metrics.getMetricForItemType(item.getType(), "fat"), Double.parseDouble(item.getFatValue()));
					}
				} catch (Exception ex) {
					logger.debug("Fat : " + item.getName());
				}
				
				try {
					if (item.isTangled()) {
						// Tangled values are fractions and are scaled to percent: a value of 0.4
						// is saved as 40.
						context.saveMeasure(item.getResource(fs, project, context), S101Metrics.getMetricForItemType(item.getType(), "tangled"), Double.parseDouble(item.getTangledValue()) * 100);
					}
				} catch (Exception ex) {
					logger.debug("Tangled : " + item.getName());
				}
			}
		} catch (XMLStreamException ex) {
			// Only XML and missing-file errors are caught here; other exceptions from the reader
			// reach the outer catch in analyse.
			logger.debug("Error in Structure101 Sensor 4", ex);
		} catch (FileNotFoundException ex) {
			logger.debug("Error in Structure101 Sensor 5", ex);
		}
	}

}
