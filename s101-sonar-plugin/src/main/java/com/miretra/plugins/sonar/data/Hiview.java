/*
 * Maps the hiview element to its xs-config child, which is null when absent; the path to the
 * summary continues through XsConfig.
 */
package com.miretra.plugins.sonar.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * data/hiview.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Hiview {

	@XmlElement(name = "xs-config")
	protected XsConfig xsConfig;

	public XsConfig getXsConfig() {
		return xsConfig;
	}
}
