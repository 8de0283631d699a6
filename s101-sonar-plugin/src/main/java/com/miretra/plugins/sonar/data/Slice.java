/*
 * Maps a slice element's three attributes: metric and scope identify the slice, and cumulative-xs
 * is a boxed Double. That value stays null when the attribute is missing, rather than reading as
 * zero as a primitive would.
 */
package com.miretra.plugins.sonar.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A slice of the XS summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Slice {

	@XmlAttribute(name = "metric")
	protected String metric;

	@XmlAttribute(name = "scope")
	protected String scope;

	@XmlAttribute(name = "cumulative-xs")
	protected Double cumulativeXs;

	public String getMetric() {
		return metric;
	}

	public String getScope() {
		return scope;
	}

	public Double getCumulativeXs() {
		return cumulativeXs;
	}
}
