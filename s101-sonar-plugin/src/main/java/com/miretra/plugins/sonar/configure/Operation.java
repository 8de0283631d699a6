/*
 * An XML operation element whose type attribute names the report to run; addArgument nests name
 * and value argument children in call order, which is how they serialize.
 */
package com.miretra.plugins.sonar.configure;

import org.jdom.Element;

public class Operation extends Element
{

    public Operation(String name)
    {
        super("operation");
        setAttribute("type", name);

    }

    public void addArgument(String name, String value)
    {
        // Arguments are nested inside this operation element
        Element argument = new Element("argument");
        argument.setAttribute("name", name);
        argument.setAttribute("value", value);
        addContent(argument);
    }

}
