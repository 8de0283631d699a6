/*
 * Holds the JAXB field-mapped content of data.xml's root, with its hiview, architecture and
 * restructuring children. Each getter returns null when its child is missing, so callers must
 * check before walking further down.
 */
package com.miretra.plugins.sonar.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The collector's data.xml, root element "data" (declared in ObjectFactory).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataReader {

	@XmlElement(name = "hiview")
	protected Hiview hiview;

	@XmlElement(name = "architecture")
	protected Architecture architecture;

	@XmlElement(name = "restructuring")
	protected Restructuring restructuring;

	public Hiview getHiview() {
		return hiview;
	}

	public Architecture getArchitecture() {
		return architecture;
	}

	public Restructuring getRestructuring() {
		return restructuring;
	}
}
