/*
 * Maps the violations element. total is read as written, as a BigInteger that is null when absent,
 * and is not computed from the diagrams. The diagram list starts empty and holds the per-rule
 * weighted counts that callers sum separately.
 */
package com.miretra.plugins.sonar.data;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The architecture violations: their total and the rules violated on each diagram.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Violations {

	@XmlAttribute(name = "total")
	protected BigInteger total;

	@XmlElement(name = "diagram")
	protected List<Diagram> diagram = new ArrayList<Diagram>();

	public BigInteger getTotal() {
		return total;
	}

	public List<Diagram> getDiagram() {
		return diagram;
	}
}
