/*
 * Builds, in the constructor, a JDOM document with a "headless" root that holds an "operations"
 * list and an "arguments" list, and writes it as UTF-8 XML to headwayConfig.xml in the scanner
 * work directory each time getHeadlessConfFile is called. Three report operations are always
 * added. Two more depend on the license key, and the architecture one also needs the
 * enableArchitecture flag. Every report path points into a structure101report folder under the
 * work directory. Apart from getLicenseDir, all settings are read once at construction, so later
 * setting changes do not alter the written document.
 */
package com.miretra.plugins.sonar.configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

/**
 * Builds the Structure101 headless XML in memory at construction; getHeadlessConfFile writes it
 * out.
 */
public class HeadlessConfigurator implements HeadlessConfiguration
{
	/**
	 * Target of getHeadlessConfFile; the name is fixed, so each write replaces the previous file.
	 */
	private File confFile;

	private final String structure101repository;

	private final String projectname;

	/**
	 * Null when the localProject setting is absent; this decides whether a bare local-project
	 * argument is made and whether sonar.binaries may become the classpath.
	 */
	private String localproject;

	private String classpath;

	private final FileSystem fs;

	private Writer configWriter;

	private Document configDoc;

	private Element rootElement;

	private Element operations;

	private Element arguments;

	/**
	 * Ends with a separator so file names can be appended directly, e.g. work directory "/w" gives
	 * "/w/structure101report/xs-offender.xml".
	 */
	private final String s101outputdir;

	private final Logger logger;

	private Settings setting;

	public HeadlessConfigurator(Project project, Logger logger, boolean enableArchitecture,
			Settings settings, FileSystem fileSystem)
	{
		this.logger = logger;

		this.structure101repository = settings.getString("structure101repository");
		this.projectname = settings.getString("project");

		this.localproject = settings.getString("localProject");

		this.classpath = settings.getString("classpath");
		this.fs = fileSystem;

		this.setting = settings;

		confFile = new File(fs.workDir(), "headwayConfig.xml");

		s101outputdir = fs.workDir().getAbsolutePath() + File.separator + "structure101report" + File.separator;

		rootElement = new Element("headless");
		configDoc = new Document(rootElement);

		operations = new Element("operations");
		arguments = new Element("arguments");

		rootElement.addContent(operations);
		rootElement.addContent(arguments);

		Operation reportxs = new Operation(OPERATIONS[0]);
		reportxs.addArgument("output-file", s101outputdir + "xs-offender.xml");
		operations.addContent(reportxs);

		Operation reportSummary = new Operation(OPERATIONS[1]);
		reportSummary.addArgument("name", "sonar");
		reportSummary.addArgument("output-dir", s101outputdir);
		reportSummary.addArgument("overwrite", "true");
		reportSummary.addArgument("xml", "true");
		operations.addContent(reportSummary);

		Operation reportMetrics = new Operation(OPERATIONS[2]);
		reportMetrics.addArgument("output-file", s101outputdir + "report-metric.xml");
		operations.addContent(reportMetrics);

		// Only the presence of the key enables the extra operations; its value is not checked
		// here.
		if (this.setting.hasKey("sonar.s101.license"))
		{
			this.setting.getString("sonar.s101.license");
			if (enableArchitecture)
			{
				Operation reportArchitecture = new Operation(OPERATIONS[3]);
				reportArchitecture.addArgument("output-file", s101outputdir + "arch.xml");
				reportArchitecture.addArgument("externals", "true");
				operations.addContent(reportArchitecture);
			}

			Operation reportAction = new Operation(OPERATIONS[4]);
			reportAction.addArgument("output-file", s101outputdir + "actions.xml");
			operations.addContent(reportAction);
		}
		
		else
		{
			logger.warn("Structure101 license directory not set. Architecture diagram will not be shown");
		}
		
		// Added after all operations, so the arguments list holds repository, then project, then
		// local-project.
		addArgument("repository", structure101repository);
		addArgument("project", projectname);
		

		// The classpath override is nested under this local-project element, so both branches
		// below must create it before the classpath is decided.
		Element elLocalProject = null;
		// Local-project is null
		if (localproject == null)
		{
			// With no local project file, this argument carries only a name and no value
			// attribute.
			elLocalProject = new Element("argument");
			elLocalProject.setAttribute("name", "local-project");
			arguments.addContent(elLocalProject);
		}
		else
		{
			elLocalProject = addArgument("local-project", localproject);
		}
		

		// Override Classpath
		Element cp = new Element("override");
		cp.setAttribute("attribute", "classpath");
		// An explicit classpath setting wins whether or not a local project is set.
		if (classpath != null)
		{
			cp.setAttribute("value", classpath);
			elLocalProject.addContent(cp);
			logger.info("Classpath overriden : " + classpath);
		}
		else
		{
			// With a local project file and no classpath setting, no override element is added at
			// all.
			if (localproject == null)
			{
				String path = settings.getString("sonar.binaries");
				// Drops one leading comma only, e.g. ",target/classes" becomes "target/classes";
				// the value is otherwise passed unchanged. Without sonar.binaries no classpath is
				// sent.
				if (path != null && path.startsWith(","))
				{
					path = path.substring(1);
				}
				if (path != null)
				{
					cp.setAttribute("value", path);
					elLocalProject.addContent(cp);
				}
				logger.info("Default classpath is used : " + path);
			}
			else
			{
				logger.info("Local Project file is used : " + localproject);
			}
		}

	}

	@Override
	public File getHeadlessConfFile()
	{
		// Opens, writes and closes the writer; a failure is raised, as in
		// RootLevelOnlyHeadlessConfigurator, so no partial file is run.
		try
		{
			configWriter = new OutputStreamWriter(new FileOutputStream(confFile), "UTF-8");
			XMLOutputter xmlo = new XMLOutputter();
			xmlo.output(configDoc, configWriter);
			configWriter.close();
		}
		catch (IOException e)
		{
			logger.warn("Exception occured while configuring Structure101 plugin : ", e);
			throw new RuntimeException("Unable to access headless configuration file.");
		}
		return confFile;
	}

	/**
	 * Appends a named argument with a value to the shared arguments list and returns the element
	 * so callers can nest children such as the classpath override.
	 */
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
		// Reads the license setting on every call, so it reflects the current value rather than
		// the one seen at construction.
		return new File(setting.getString("sonar.s101.license"));
	}

}
