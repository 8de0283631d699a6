/*
 * Maps the restructuring element to its set children in document order. The list starts empty, so
 * a restructuring with no sets gives no entries.
 */
package com.miretra.plugins.sonar.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * data/restructuring: the restructuring sets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Restructuring {

	@XmlElement(name = "set")
	protected List<Set> set = new ArrayList<Set>();

	public List<Set> getSet() {
		return set;
	}
}
