/*
 * Builds a headless configuration for a root project whose classpath joins the root's
 * sonar.binaries value with the build output directory of every module, found by walking the
 * module tree depth first. The constructor rejects non-root projects and gathers the classpath. It
 * then puts the report operations and the repository, project and local-project settings on a
 * HeadlessRoot, which becomes the document root. getHeadlessConfFile writes that document as UTF-8
 * XML to headwayConfig.xml in the work directory, and getLicenseDir returns the directory passed
 * to the constructor.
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
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

public class RootLevelOnlyHeadlessConfigurator implements HeadlessConfiguration
{
	private final File configFile;
	private final FileSystem fs;
	private final Project project;
	private final String s101outputdir;
	private final String licenseDirectory;
	private Writer configWriter;
	private final Document configDoc;

	/**
	 * Filled only during construction; each entry is followed by the path separator, so the result
	 * ends in one, e.g. "bin:/a/target/classes:" on Unix.
	 */
	final StringBuilder classPath = new StringBuilder();
	final Logger logger;

	public RootLevelOnlyHeadlessConfigurator(Project project, Logger logger, boolean enableArchAnalysis, String licenseDirectory,
			FileSystem fs, Settings settings) throws Exception
	{
		this.project = project;
		this.logger = logger;

		this.licenseDirectory = licenseDirectory;
		this.fs = fs;

		// Fails before any classpath or configuration work is done.
		if (project.isRoot() == false) throw new RuntimeException("Root level Analysis cannot be done for " + project.getLongName()
				+ " because this is not a root project");

		List<Project> modules = this.project.getModules();
		classPath.append(settings.getString("sonar.binaries"));
		classPath.append(File.pathSeparator);
		logger.debug("Classptah till now for root project = " + classPath);
		logger.debug("Total number of Modules = " + modules.size());

		if (project.isRoot())
		{
			// Only the top-level modules are visited here; recurseClassPath descends into nested
			// ones.
			for (Project module : modules)
			{
				recurseClassPath(module);
			}

		}

		logger.debug("Class Path after module visit = " + classPath);
		s101outputdir = fs.workDir().getAbsolutePath() + File.separator + "structure101report" + File.separator;

		this.configFile = new File(fs.workDir(), "headwayConfig.xml");

		HeadlessRoot root = new HeadlessRoot(logger);

		/**
		 * Structure101 Report Commands
		 */
		if (enableArchAnalysis)
		{
			// Unlike HeadlessConfigurator, the architecture report needs only this flag, not a
			// license key, and it comes first in the operation order.
			Operation reportArchitecture = Operations.REPORT_ARCHITECTURE.getOperation();
			reportArchitecture.addArgument("output-file", s101outputdir + "arch.xml");
			root.addOperation(reportArchitecture);
		}

		Operation reportSummary = Operations.REPORT_SUMMARY.getOperation();
		reportSummary.addArgument("name", "sonar");
		reportSummary.addArgument("output-dir", s101outputdir);
		reportSummary.addArgument("overwrite", "true");
		reportSummary.addArgument("xml", "true");
		root.addOperation(reportSummary);

		Operation reportMetrics = Operations.REPORT_METRICS.getOperation();
		reportMetrics.addArgument("output-file", s101outputdir + "report-metric.xml");
		root.addOperation(reportMetrics);

		root.configureRepository(settings.getString(Property.STRUCTURE101_REPOSITORY.getName()));
		root.configureProjectName(settings.getString(Property.PROJECT.getName()));

		// Defaults to true when unset; any set value other than "true" (case ignored) turns it
		// off, following Boolean.parseBoolean.
		boolean overrideClasspath = true;
		if (settings.getString(Property.OVERRIDECLASSPATH.getName()) != null)
			overrideClasspath = Boolean.parseBoolean(settings.getString(Property.OVERRIDECLASSPATH.getName()));

		// Passes the joined module classpath and the raw sonar.binaries value together with the
		// override flag.
		root.configureLocalProject(settings.getString(Property.LOCAL_PROJECT.getName()), classPath.toString(), settings.getString("sonar.binaries"), overrideClasspath);

		this.configDoc = new Document(root);
	}

	/**
	 * Depth first, parent before children, so a module's output directory precedes those of its
	 * submodules; repeated paths are appended again.
	 */
	private void recurseClassPath(Project project)
	{
		classPath.append(project.getFileSystem().getBuildOutputDir().getAbsolutePath());
		classPath.append(File.pathSeparator);
		logger.debug("Classspath in recursion for project " + project.getName() + " is = " + classPath);
		for (Project module : project.getModules())
		{
			recurseClassPath(module);
		}
	}

	@Override
	public File getHeadlessConfFile()
	{
		// An IO failure here is raised rather than ignored; the writer is opened and closed here.
		try
		{
			this.configWriter = new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8");
			XMLOutputter xmlo = new XMLOutputter();
			xmlo.output(configDoc, configWriter);
			configWriter.close();
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Unable to access headless configuration file.");
		}
		return configFile;
	}

	@Override
	public File getLicenseDir()
	{
		return new File(licenseDirectory);
	}
}
