/*
 * Builds and writes the headless XML configuration for a root project, analysing the compiled
 * classes of the root and every nested module as one classpath. The constructor rejects non-root
 * projects and collects output directories through recurseClassPath. It then assembles the
 * operations and the repository, project and local-project arguments on a HeadlessRoot, and wraps
 * that in a JDOM document. getHeadlessConfFile writes the document on each call, and getLicenseDir
 * wraps the directory passed in.
 */
package com.miretra.plugins.sonar.configure;

import com.miretra.plugins.sonar.Operations;
import com.miretra.plugins.sonar.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;

/*
 * Headless configuration for the root project only.
 * The classpath combines the compiled classes of:
 * 1. The root project
 * 2. All sub-modules, recursively
 */
public class RootLevelOnlyHeadlessConfigurator implements HeadlessConfiguration
{

    private final File configFile;
    private final ProjectFileSystem pfs;
    private final Project project; // Only root
    private final String s101outputdir;
    private final String licenseDirectory;
    private Writer configWriter;
    private final Document configDoc;
    /**
     * A platform path-separator list with a trailing separator; for example, root /r/classes plus
     * module /a/classes gives /r/classes:/a/classes: on Unix.
     */
    final StringBuilder classPath = new StringBuilder();
    final Logger logger;

    public RootLevelOnlyHeadlessConfigurator(
	    Project project, Logger logger, boolean enableArchAnalysis, String licenseDirectory) throws Exception
    {
	this.project = project;
	this.logger = logger;
	this.licenseDirectory = licenseDirectory;
	// Modules are collected only from the root, so any other project is refused with an unchecked
	// exception before anything is built.
	if (!project.isRoot())
	{
	    throw new RuntimeException("Root level Analysis cannot be done for " + project.getLongName()
		    + " because this is not a root project");
	}
	List<Project> modules = this.project.getModules();
	classPath.append(project.getFileSystem().getBuildOutputDir().getAbsolutePath());
	classPath.append(File.pathSeparator);
	logger.debug("Classptah till now for root project = " + classPath);
	logger.debug("Total number of Modules = " + modules.size());
	if (project.isRoot())
	{
	    for (Project module : modules)
	    {
		recurseClassPath(module);
	    }
	}

	logger.debug("Class Path after module visit = " + classPath);

	pfs = project.getFileSystem();
	s101outputdir = pfs.getBuildDir().getAbsolutePath() + File.separator
		+ "structure101report" + File.separator;

	configFile = new File(pfs.getBuildDir(), "headwayConfig.xml");
	HeadlessRoot root = new HeadlessRoot(logger); // <headless> created here

	// Operations serialize in add order: architecture when enabled, then summary, then metrics. No
	// xs or actions reports are requested here.
	if (enableArchAnalysis)
	{
	    // <operation type="report-architecture">
	    Operation reportArchitecture = Operations.REPORT_ARCHITECTURE.getOperation();
	    reportArchitecture.addArgument("output-file",
		    s101outputdir + "arch.xml");
	    root.addOperation(reportArchitecture);
	}

	//  <operation type="report-summary">
	Operation reportSummary = Operations.REPORT_SUMMARY.getOperation();
	reportSummary.addArgument("name", "sonar");
	reportSummary.addArgument("output-dir", s101outputdir);
	reportSummary.addArgument("overwrite", "true");
	reportSummary.addArgument("xml", "true");
	root.addOperation(reportSummary);

	Operation reportMetrics = Operations.REPORT_METRICS.getOperation();
	reportMetrics.addArgument("output-file",
		s101outputdir + "report-metric.xml");
	root.addOperation(reportMetrics);

	// configureRepository throws for a null or empty repository property, so construction fails
	// without one.
	root.configureRepository((String) project.getProperty(Property.STRUCTURE101_REPOSITORY.getName()));
	root.configureProjectName((String) project.getProperty(Property.PROJECT.getName()));
	root.configureLocalProject(
		(String) project.getProperty(Property.LOCAL_PROJECT.getName()), classPath.toString(),
		project.getFileSystem().getBuildOutputDir().getAbsolutePath());

	configDoc = new Document(root);

    }

    /**
     * Appends a module's output directory before those of its submodules, a pre-order walk, so
     * parents always precede their children on the classpath.
     */
    private void recurseClassPath(Project project)
    {
	classPath.append(project.getFileSystem().getBuildOutputDir().getAbsolutePath());
	classPath.append(File.pathSeparator);
	logger.debug("Classspath in recursion for project "
		+ project.getName() + " is = " + classPath);
	for (Project module : project.getModules())
	{
	    recurseClassPath(module);
	}
    }

    @Override
    public File getHeadlessConfFile()
    {
	// The writer is opened, written and closed here. An I/O failure is rethrown unchecked,
	// without the cause.
	try
	{
	    // A fresh UTF-8 writer replaces the file on every call, so repeated calls rewrite the same
	    // content.
	    configWriter = new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8");
	    XMLOutputter xmlo = new XMLOutputter();
	    xmlo.output(configDoc, configWriter); // Data written here
	    configWriter.close();
	}
	catch (IOException ex)
	{
	    throw new RuntimeException(
		    "Unable to access headless configuration file.");
	}
	return configFile;
    }

    @Override
    public File getLicenseDir()
    {
	return new File(licenseDirectory);
    }
}
