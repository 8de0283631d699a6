/*
 * Maps xs-config, one step on the path data, hiview, xs-config, xs-summary, summary; its
 * xs-summary child is null when absent.
 */
package com.miretra.plugins.sonar.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * data/hiview/xs-config.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class XsConfig {

	@XmlElement(name = "xs-summary")
	protected XsSummary xsSummary;

	public XsSummary getXsSummary() {
		return xsSummary;
	}
}
