package com.miretra.plugins.sonar.configure;

import org.jdom.Element;
import org.slf4j.Logger;

// <headless>
//  <operations>
//    <operation>
//     <argument/>
//    </operation>
//  </operations>
//  <arguments>
//    <argument/>
//  </arguments>
// </headless>
public class HeadlessRoot extends Element
{

    private final Element operations = new Element("operations");
    private final Element arguments = new Element("arguments");
    private final Logger logger;

    /**
     * The operations and arguments containers are added first, so they stay in this order under
     * <headless>.
     */
    public HeadlessRoot(Logger logger)
    {
	super("headless");
	addContent(operations);
	addContent(arguments);
	this.logger = logger;
    }

    public void addOperation(Operation operation)
    {
	operations.addContent(operation);
    }

    /**
     * Same rules as the single-project configurator. An explicit classpath is nested as an
     * override unless overrideClasspath is off. The build output dir is used only when no local
     * project is given and no classpath is sent.
     */
    public void configureLocalProject(String localproject, String classpath, String buildOutputDir, boolean overrideClasspath)
    {
	Element elLocalProject = null;
	// <argument name="local-project"/>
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
	if (classpath != null && overrideClasspath)
	{
	    //   <argument name="local-project" value="/private/tmp/structure101/helloworld.s101">
	    //        <override attribute="classpath" value="build/classes"/>
	    //  </argument>
	    cp.setAttribute("value", classpath);
	    elLocalProject.addContent(cp);
	    logger.info("Classpath overriden : " + classpath);
	}
	else if (localproject == null)
	{
	    cp.setAttribute("value", buildOutputDir);
	    elLocalProject.addContent(cp);
	    logger.info("Default classpath is used : "
		    + buildOutputDir);
	}
	else
	{
	    logger.info("Local Project file is used : " + localproject);
	}
    }

    public void configureRepository(String repository)
    {
	// Null and empty strings are both rejected here, and construction stops. The project name is
	// not checked this way.
	if (repository != null && repository.length() != 0)
	{
	    // <argument name="repository" value="http://localhost:8080/structure101/"
	    addArgument("repository", repository);
	}
	else
	{
	    throw new RuntimeException("Invalid value of Structure101 Repository " + repository);
	}
    }

    public void configureProjectName(String projectName)
    {
	// <argument name="project" value="Hello World"/>
	addArgument("project", projectName);
    }

    public Element addArgument(String name, String value)
    {
	// A null value is reported at error level; setAttribute then rejects it and throws.
	if (value == null)
	{
	    logger.error(name + " cannot be set to " + value);
	}
	Element el = new Element("argument");
	el.setAttribute("name", name);
	el.setAttribute("value", value);
	arguments.addContent(el);
	return el;
    }
}
