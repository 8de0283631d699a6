package com.miretra.plugins.sonar.data;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the root element "data" of the collector's data.xml, so that unmarshal returns it as
 * JAXBElement&lt;DataReader&gt;.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Empty namespace, so the root element must be a plain "data" with no namespace.
	 */
	private static final QName DATA_QNAME = new QName("", "data");

	@XmlElementDecl(namespace = "", name = "data")
	public JAXBElement<DataReader> createData(DataReader value) {
		return new JAXBElement<DataReader>(DATA_QNAME, DataReader.class, null, value);
	}
}
