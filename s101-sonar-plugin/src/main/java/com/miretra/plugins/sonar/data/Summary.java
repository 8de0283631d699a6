package com.miretra.plugins.sonar.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The XS summary: the average XS and one slice a metric and scope.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Summary {

	/**
	 * Kept as text and not parsed here; null when absent.
	 */
	@XmlAttribute(name = "average-xs")
	protected String averageXs;

	@XmlElement(name = "slice")
	protected List<Slice> slice = new ArrayList<Slice>();

	public String getAverageXs() {
		return averageXs;
	}

	public List<Slice> getSlice() {
		return slice;
	}
}
