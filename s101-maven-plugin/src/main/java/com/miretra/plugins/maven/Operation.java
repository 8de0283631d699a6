package com.miretra.plugins.maven;

import org.jdom2.Element;

/**
 * An "operation" element of the Structure101 headless configuration.
 */
public class Operation extends Element {

	/**
	 * @param operationName value of the "type" attribute
	 */
	public Operation(final String operationName) {
		// The element name is fixed; only the "type" attribute varies, so several operations of
		// one type may coexist.
		super("operation");
		this.setAttribute("type", operationName);
	}

	/**
	 * @param key
	 * @param value
	 */
	public void addArgument(String key, String value) {
		// Each call appends a new child, so repeating a key yields duplicate arguments rather than
		// replacing the earlier one.
		Element arg = new Element("argument");
		arg.setAttribute("name", key);
		arg.setAttribute("value", value);
		addContent(arg);
	}
}
