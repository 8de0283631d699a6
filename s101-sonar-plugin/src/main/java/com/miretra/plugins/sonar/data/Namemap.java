/*
 * Maps a namemap element. Each map child is kept only as an untyped Object, so callers can count
 * the entries but not read them.
 */
package com.miretra.plugins.sonar.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The class mappings of a restructuring set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Namemap {

	@XmlElement(name = "map")
	protected List<Object> map = new ArrayList<Object>();

	public List<Object> getMap() {
		return map;
	}
}
