/*
 * Maps a diagram element. Its violated-rule children fill a list that starts empty, so a diagram
 * with no rules gives an empty list rather than null.
 */
package com.miretra.plugins.sonar.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * An architecture diagram with the rules violated on it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Diagram {

	@XmlElement(name = "violated-rule")
	protected List<ViolatedRule> violatedRule = new ArrayList<ViolatedRule>();

	public List<ViolatedRule> getViolatedRule() {
		return violatedRule;
	}
}
