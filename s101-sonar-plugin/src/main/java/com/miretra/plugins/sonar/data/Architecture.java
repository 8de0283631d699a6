/*
 * Maps the architecture element by field access; its one child, violations, stays null when that
 * element is absent.
 */
package com.miretra.plugins.sonar.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * data/architecture.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Architecture {

	@XmlElement(name = "violations")
	protected Violations violations;

	public Violations getViolations() {
		return violations;
	}
}
