/*
 * Builds the headless XML configuration for one project from its properties and the analysis
 * settings, then writes it out on request. The constructor does all the assembly: it reads the
 * repository, project, local project and classpath properties, opens the output file, and adds
 * operations and then arguments to a JDOM document. getHeadlessConfFile serializes that document
 * through the writer opened in the constructor and closes it, so only the first call writes
 * content. getLicenseDir reads the license setting straight from the configuration.
 */
package com.miretra.plugins.sonar.configure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.configuration.Configuration;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;

public class HeadlessConfigurator implements HeadlessConfiguration
{

    private File confFile;
    private final String structure101repository;
    private final String projectname;
    private String localproject;
    private String classpath;
    private final ProjectFileSystem pfs;
    /**
     * Opened in the constructor, which creates or truncates headwayConfig.xml at once, and closed
     * by getHeadlessConfFile after the document is written.
     */
    private FileWriter configWriter;
    private Document configDoc;
    private Element rootElement;
    private Element operations;
    private Element arguments;
    private final String s101outputdir;
    private final Configuration configuration;
    private final Logger logger;

    public HeadlessConfigurator(Project project,
            Configuration configuration, Logger logger, boolean enableArchitecture)
    {
        this.logger = logger;
        structure101repository
                = (String) project.getProperty("structure101repository");
        projectname
                = (String) project.getProperty("project");
        localproject
                = (String) project.getProperty("localProject");
        classpath
                = (String) project.getProperty("classpath");
        this.configuration = configuration;
        pfs = project.getFileSystem();
        // The build directory is created first because the FileWriter below cannot create missing
        // parent directories.
        if (!pfs.getBuildDir().exists())
        {
            pfs.getBuildDir().mkdirs();
        }

        confFile
                = new File(pfs.getBuildDir(), "headwayConfig.xml");
        try
        {
            configWriter = new FileWriter(confFile);
        }
        catch (IOException ex)
        {
            logger.warn("Exception occured while configuring Structure101 plugin : ",
                    ex);
        }
        // Report prefix ending in a separator, so file names are appended directly; for example,
        // build dir /p/target gives /p/target/structure101report/.
        s101outputdir = pfs.getBuildDir().getAbsolutePath() + File.separator +
                "structure101report" + File.
                separator;

        rootElement = new Element("headless");
        configDoc = new Document(rootElement);
        //add operation tag
        operations = new Element("operations");
        //add arguments tag
        arguments = new Element("arguments");

        rootElement.addContent(operations);
        rootElement.addContent(arguments);

        // OPERATIONS is used by index: 0 report-xs, 1 report-summary, 2 report-metrics, 3
        // report-architecture, 4 report-actions. Operations serialize in the order they are added.
        Operation reportxs = new Operation(OPERATIONS[0]);
        reportxs.addArgument("output-file", s101outputdir + "xs-offender.xml");
        //add as children of operations
        operations.addContent(reportxs);

        Operation reportSummary = new Operation(OPERATIONS[1]);
        reportSummary.addArgument("name", "sonar");
        reportSummary.addArgument("output-dir", s101outputdir);
        reportSummary.addArgument("overwrite", "true");
        reportSummary.addArgument("xml", "true");
        operations.addContent(reportSummary);

        Operation reportMetrics = new Operation(OPERATIONS[2]);
        reportMetrics.addArgument("output-file",
                s101outputdir + "report-metric.xml");
        operations.addContent(reportMetrics);

        // Actions are reported only when the license key is set, and architecture only when
        // enableArchitecture is also true. Without the key, only the first three operations are
        // emitted.
        if (this.configuration.containsKey("sonar.s101.license"))
        {
            configuration.getString("sonar.s101.license");
            if (enableArchitecture)
            {
                Operation reportArchitecture = new Operation(OPERATIONS[3]);
                reportArchitecture.addArgument("output-file",
                        s101outputdir + "arch.xml");
                operations.addContent(reportArchitecture);
            }
            //add actions key
            Operation reportAction = new Operation(OPERATIONS[4]);
            reportAction.addArgument("output-file", s101outputdir
                    + "actions.xml");
            operations.addContent(reportAction);
        }
        else
        {
            logger.
                    warn(
                            "Structure101 license directory not set. Architecture diagram will not be shown");
        }
        //configure arguments
        addArgument("repository", structure101repository);
        addArgument("project", projectname);

        Element elLocalProject = null;
        // Without a local project file, an empty local-project argument is still added, so the
        // default classpath override below has an element to nest under.
        if (localproject == null)
        {
            elLocalProject = new Element("argument");
            elLocalProject.setAttribute("name", "local-project");
            arguments.addContent(elLocalProject);
        }
        else
        {
            elLocalProject = addArgument("local-project", localproject);
        }

        Element cp = new Element("override");
        cp.setAttribute("attribute", "classpath");
        // An explicit classpath property wins. Otherwise the build output directory is used only
        // when no local project is given; with a local project, no override is added.
        if (classpath != null)
        {
            cp.setAttribute("value", classpath);
            elLocalProject.addContent(cp);
            logger.info("Classpath overriden : " + classpath);
        }
        else if (localproject == null)
        {
            cp.
                    setAttribute("value", pfs.getBuildOutputDir().
                            getAbsolutePath());
            elLocalProject.addContent(cp);
            logger.info("Default classpath is used : "
                    + pfs.getBuildOutputDir().getAbsolutePath());
        }
        else
        {
            logger.info("Local Project file is used : " + localproject);
        }
    }

    @Override
    public File getHeadlessConfFile()
    {

        // I/O failures are ignored, so the file is returned even when it holds partial content or
        // none.
        try
        {
            XMLOutputter xmlo = new XMLOutputter();
            xmlo.output(configDoc, configWriter);
            configWriter.close();
        }
        catch (IOException ex)
        {
        }
        return confFile;
    }

    private Element addArgument(String name, String value)
    {
        logger.debug("Argument Name = " + name + " : Value = " + value);
        Element el = new Element("argument");
        el.setAttribute("name", name);
        el.setAttribute("value", value);
        arguments.addContent(el);
        return el;
    }

    @Override
    public File getLicenseDir()
    {
        // Requires sonar.s101.license to be set: getString returns null for a missing key, and new
        // File(null) throws NullPointerException.
        return new File(configuration.getString("sonar.s101.license"));
    }

}
