package com.miretra.plugins.sonar.data;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A rule of a diagram and its weighted violation count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ViolatedRule {

	/**
	 * BigInteger, so large counts cannot overflow. Null when the attribute is missing.
	 */
	@XmlAttribute(name = "num-violations-weighted")
	protected BigInteger numViolationsWeighted;

	public BigInteger getNumViolationsWeighted() {
		return numViolationsWeighted;
	}
}
