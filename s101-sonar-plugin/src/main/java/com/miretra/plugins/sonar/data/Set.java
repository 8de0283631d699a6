package com.miretra.plugins.sonar.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A restructuring set: its name, whether it is active and still to do, its actions and its name map.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Set {

	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "active")
	protected boolean active;

	@XmlAttribute(name = "todo")
	protected boolean todo;

	/**
	 * Stays an empty list when the set has no action elements.
	 */
	@XmlElement(name = "action")
	protected List<Object> action = new ArrayList<Object>();

	@XmlElement(name = "namemap")
	protected Namemap namemap;

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isTodo() {
		return todo;
	}

	public List<Object> getAction() {
		return action;
	}

	public Namemap getNamemap() {
		return namemap;
	}
}
