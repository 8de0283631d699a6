/*
 * A Sonar batch sensor that runs a Structure101 headless analysis on a project and turns the
 * report files it writes into Sonar measures and violations. analyse picks a headless configurator
 * from the architecture-analysis project property and the module layout. It passes that
 * configurator's configuration file and an optional license directory to S101Headless, then reads
 * the generated reports located through DataLocator. Summary metrics, a joined PNG dependency
 * diagram, architecture violations (only when the mode enabled them) and per-offender XS, fat and
 * tangle measures are saved in that order, and the first three steps each have their own catch so
 * a failure is logged without stopping the later ones. The sensor is skipped when the
 * structure101Disabled property is true.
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
import com.miretra.plugins.sonar.xml.Slice;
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
import org.sonar.api.measures.Measure;
import org.sonar.api.profiles.RulesProfile;
import org.sonar.api.resources.JavaFile;
import org.sonar.api.resources.Project;
import org.sonar.api.rules.ActiveRule;
import org.sonar.api.rules.Rule;
import org.sonar.api.rules.RuleFinder;
import org.sonar.api.rules.Violation;

/**
 * Class for generating Metrics, Architecture Violations and Architecture Diagram. <br/>
 * It implements the Sonar Sensor interface. <br/>
 * analyse() method is overridden to prepare and save XS measured metrics <br/>
 * and module wise dependency diagrams. <br/>
 * <p/>
 * shouldExecuteOnProject() method is overridden to prevent Sensor execution <br/>
 * if Structure101 should not be analysed.
 */
public class S101Sensor implements Sensor {

    /**
     * Used together with rulesProfile to look up the architecture-violation rule and its active
     * severity for each reported violation.
     */
    private final RuleFinder ruleFinder;
    private final RulesProfile rulesProfile;

    private Logger logger;
    /**
     * Global settings; only sonar.s101.license is read from it here, and it is also handed to
     * HeadlessConfigurator.
     */
    private final Configuration configuration;

    /**
     * It takes the different variables required to fulfil Dependency Injection
     * 
     * @param mavenPluginHandler
     *            : Handler parameter
     * @param ruleFinder
     *            : For finding active rules.
     * @param rulesProfile
     *            : For finding active rules.
     * @param c
     *            : Global configuration.
     */
    public S101Sensor(S101MavenPluginHandler mavenPluginHandler, RuleFinder ruleFinder, RulesProfile rulesProfile,
            Configuration c) {
        this.ruleFinder = ruleFinder;
        this.rulesProfile = rulesProfile;

        this.logger = LoggerFactory.getLogger(getClass());
        this.configuration = c;
    }

    /**
     * Prevent Sensor execution if the project property structure101Disabled
     * is set to true.
     */
    public boolean shouldExecuteOnProject(Project project) {
        // Any value other than a case-insensitive "true", including an absent property, lets the
        // sensor run.
        String disabled = (String) project.getProperty("structure101Disabled");
        if (disabled != null && disabled.equalsIgnoreCase("true"))
            return false;

        return true;
    }

    @Override
    public void analyse(Project project, SensorContext sensorContext) {

        // Optional license directory; when set it is appended to the headless arguments, its
        // presence is passed as a flag to the root-level configurator, and in ROOT mode it decides
        // whether violations are read.
        String licensedirectory = configuration.getString("sonar.s101.license");
        HeadlessConfiguration hc = null;
        String archAnalysis = (String) project.getProperty(Property.ARCHITECTURE_ANALYSIS.getName());
        // If this yields null, the first equals below throws inside the try, hc is still null, and
        // the catch ends the analysis.
        ValidValues analysisType = Property.ARCHITECTURE_ANALYSIS.getValidValue(archAnalysis);
        boolean analyseArchitecture = false;
        try {
            // ALL: a root project that has modules gets a root-level configurator and any other
            // project a per-project one; violations are read either way.
            if (analysisType.equals(ValidValues.ALL)) {
                if (project.isRoot() && project.getModules().size() > 0)
                    hc = new RootLevelOnlyHeadlessConfigurator(project, logger, licensedirectory != null, licensedirectory);
                else
                    hc = new HeadlessConfigurator(project, configuration, logger, true);
                analyseArchitecture = true;
            } else if (analysisType.equals(ValidValues.ROOT)) {
                // ROOT mode works only on the root project; modules return without any analysis.
                if (!project.isRoot())
                    return;
                hc = new RootLevelOnlyHeadlessConfigurator(project, logger, licensedirectory != null, licensedirectory);
                analyseArchitecture = licensedirectory != null;
            } else if (analysisType.equals(ValidValues.MODULE)) {
                // MODULE mode is the reverse: only module projects are analysed, each with its own
                // configurator.
                if (!project.isModule())
                    return;
                hc = new HeadlessConfigurator(project, configuration, logger, true);
                analyseArchitecture = true;
            } else if (analysisType.equals(ValidValues.DISABLE))
                if (project.isRoot() && project.getModules().size() > 0)
                    hc = new RootLevelOnlyHeadlessConfigurator(project, logger, false, licensedirectory);
                else
                    hc = new HeadlessConfigurator(project, configuration, logger, false);
        } catch (Exception ex) {
            // An exception thrown after hc was built is ignored and analysis carries on with that
            // configurator; only a missing configurator ends it here.
            if (hc == null) {
                logger.debug("Configurator is null ", ex);
                return;
            }
        }

        List<String> arglist = new ArrayList<String>();

        // For NONE no branch sets hc, so this call throws on the null reference and the catch ends
        // analysis; the DISABLE branch still builds a configurator, with false as its last
        // argument, and leaves violation reading off.
        try {
            arglist.add(hc.getHeadlessConfFile().getAbsolutePath());
        } catch (Exception ex) {
            logger.debug("Headless configuration file cannot be created.");
            return;
        }
        // The headless arguments are the configuration file path first, then
        // -licensedirectory=<dir> when a directory is configured.
        if (licensedirectory != null)
            arglist.add("-licensedirectory=" + licensedirectory);

        String[] args = arglist.toArray(new String[0]);

        // run the headless analysis which generates the report data
        try {
            S101Headless.headlessRunner(args);
        } catch (EmptyBaseException ebe) {
            // An empty code base ends the analysis; any other failure is only logged, and report
            // reading below still goes ahead.
            logger.warn("No classes to analyse. " + project.getName());
            return;
        } catch (Exception ex) {
            logger.error("Major error in Structure101 sensor : ", ex);
        }

        DataLocator dataLocator = new DataLocator(project);
        try {
            // If the summary file cannot be read, the outer catch skips diagrams, violations and
            // offender data as well.
            SummaryReader sm = new SummaryReader(dataLocator.getSummaryFilePath());

            // extract and save metrics.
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
                // Violations are read only when the mode set analyseArchitecture: ALL, MODULE, or
                // ROOT with a license directory.
                if (analyseArchitecture)
                    check_and_save_ArchViolations(sensorContext, dataLocator);
            } catch (Exception ex) {
                logger.debug("Exception occured while analysing Architecture ", ex);
            }
            // Unlike the steps above this call has no catch of its own, so anything it throws
            // falls to the outer catch.
            saveXsPerOffender(sensorContext, dataLocator);
        } catch (Exception ex) {
            logger.debug("Exception occured while saving offender data ", ex);
        }
    }

    /**
     * Saves project-wide totals from the summary, scaling fractions by 100 for percentage
     * measures, e.g. an average XS of 0.12 is saved as 12.0; each slice is looked up by its
     * S101Metric name, and a missing slice makes get return null, so the call on it throws to
     * analyse and the measures after it are not saved.
     */
    private void saveNumericMeasure(SensorContext context, SummaryReader sm) {

        // XS
        context.saveMeasure(S101Metrics.XS, Double.valueOf(sm.getCumulative_xs()));
        // XS%
        context.saveMeasure(S101Metrics.XS_PERCENT, Double.valueOf(sm.getAverage_xs() * 100.0));
        // TANGLE
        context.saveMeasure(S101Metrics.TANGLE_DESIGN,
                Double.valueOf(sm.getSlices().get(S101Metric.TANGLED_DESIGN.toString()).getProportionOfXs() * 100.0));

        // FAT
        context.saveMeasure(S101Metrics.FAT_DESIGN, Double.valueOf(sm.getSlices().get(S101Metric.FAT_DESIGN.toString())
                .getCumulativeXS()));
        context.saveMeasure(S101Metrics.FAT_LEAF_PACKAGE, Double.valueOf(sm.getSlices().get(S101Metric.FAT_LEAF_PACKAGE.toString())
                .getCumulativeXS()));
        context.saveMeasure(S101Metrics.FAT_CLASS, Double.valueOf(sm.getSlices().get(S101Metric.FAT_CLASS.toString()).getCumulativeXS()));
        context.saveMeasure(S101Metrics.FAT_METHOD, Double.valueOf(sm.getSlices().get(S101Metric.FAT_METHOD.toString()).getCumulativeXS()));
    }

    /**
     * Joins image files from the report directory, with ImageJoiner given "png", into one PNG and
     * stores it as the ARCH_DIAGRAMS measure; if join reports failure nothing is saved.
     */
    private void saveDiagrams(SensorContext context, DataLocator dataLocator) {
        ImageJoiner imageJoiner = new ImageJoiner(dataLocator.getReportDirectory(), "png");

        File outputImageFile = new File(dataLocator.getReportDirectory(), "diagrams.png");
        // delete the file , if the JVM normally exits
        outputImageFile.deleteOnExit();
        if (!imageJoiner.join(outputImageFile))
            return;

        ImageEncoder encoder = new ImageEncoder();
        // new String turns the encoded bytes into the measure's text using the platform default
        // charset.
        String data = new String(encoder.encodeImage(outputImageFile));

        // store the PNG image.
        Measure images = new Measure(S101Metrics.ARCH_DIAGRAMS, data);
        context.saveMeasure(images);
    }

    private void check_and_save_ArchViolations(SensorContext context, DataLocator dataLocator) {

        // Returns quietly when the headless run produced no violation file.
        if (!dataLocator.getArchViolationFile().exists())
            return;

        try {
            ArchViolationReader violationReader = new ArchViolationReader(dataLocator.getArchViolationFile());
            // BUILD_BREAKER is saved as "true" only when at least one violation exists, while the
            // count itself is saved in every case, including 0.
            if (violationReader.getTotalViolations() > 0) {
                Measure m = new Measure(S101Metrics.BUILD_BREAKER, "true");
                context.saveMeasure(m);
            }
            context.saveMeasure(S101Metrics.ARCH_VIOLATIONS, Double.valueOf(violationReader.getTotalViolations()));

            for (ArchViolation av : violationReader.getArchViolations()) {
                try {
                    JavaFile from = new JavaFile(av.getFrom());

                    // The rule and active rule are looked up again for every violation; if either
                    // is missing, that violation is only logged as a warning.
                    Rule r = ruleFinder.findByKey("structure101", "s101.arch.violation.rule.key");
                    ActiveRule ar = rulesProfile.getActiveRule("structure101", "s101.arch.violation.rule.key");

                    if (r != null && ar != null) {
                        Violation sonarviolation = Violation.create(r, from);

                        sonarviolation.setLineId(1);
                        sonarviolation.setMessage(av.getType() + " " + av.getTo());
                        sonarviolation.setSeverity(ar.getSeverity());
                        context.saveViolation(sonarviolation);
                    } else
                        logger.warn("Structure101 Architecture Violation rule is not Active");
                } catch (Exception ex) {
                    // A failure on one violation is logged, and the loop moves on to the next one.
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
     * Saves measures on each offender's own resource rather than on the project: XS always, plus a
     * fat and a tangled measure, each only when the offender is flagged for it, with the metric
     * picked by S101Metrics.getMetricForItemType from the item type.
     */
    private void saveXsPerOffender(SensorContext context, DataLocator dataLocator) {

        try {
            MetricsReader mr = new MetricsReader(dataLocator.getXsOffenderFilePath());
            for (int i = 0; i < mr.getItems().size(); i++) {

                S101Offender item = mr.getItems().get(i);
                // Each measure has its own try, so a failure on XS still lets fat and tangled be
                // attempted for the same item.
                try {

                    context.saveMeasure(item.getResource(), S101Metrics.XS, Double.valueOf(item.getXS()));

                } catch (Exception ex) {
                    System.out.println("XS : " + item.getName());
                }
                try {
                    if (item.isFat()) {
                        // The fat value arrives as text and is parsed to a double; a non-numeric
                        // value throws and is caught below.
                        context.saveMeasure(item.getResource(), S101Metrics.getMetricForItemType(item.getType(), "fat"),
                                Double.valueOf(Double.parseDouble(item.getFatValue())));
                    }
                } catch (Exception ex) {
                    System.out.println("Fat : " + item.getName());
                }
                try {
                    if (item.isTangled()) {
                        // Tangle is stored as a percentage, so a value of "0.25" becomes 25.0.
                        context.saveMeasure(item.getResource(), S101Metrics.getMetricForItemType(item.getType(), "tangled"),
                                Double.valueOf(Double.parseDouble(item.getTangledValue()) * 100.0));
                    }
                } catch (Exception ex) {
                    logger.debug("Tangled : " + item.getName());
                }
            }
        } catch (XMLStreamException ex) {
            logger.error("Error occured in Strctur101 Sensor 4");
            logger.debug("Error in Structure101 Sensor 5", ex);
        } catch (FileNotFoundException ex) {
            logger.error("Error occured in Strctur101 Sensor 5");
            logger.debug("Error in Structure101 Sensor 5", ex);
        }
    }

}
