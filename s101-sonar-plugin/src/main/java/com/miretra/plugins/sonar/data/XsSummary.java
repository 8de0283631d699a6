/*
 * Maps xs-summary to its single summary child, which carries the average and the slices; the
 * getter returns null when that child is missing.
 */
package com.miretra.plugins.sonar.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * data/hiview/xs-config/xs-summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class XsSummary {

	@XmlElement(name = "summary")
	protected Summary summary;

	public Summary getSummary() {
		return summary;
	}
}
