package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * a base class for all other readers, opening an event reader on the given file.
 * 
 */

public class S101Reader {

    protected final XMLEventReader xMLEventReader;

    /**
     * The file stream belongs to the event reader and stays open after construction. Subclasses
     * read events in their own constructors.
     */
    public S101Reader(File datafile) throws XMLStreamException, FileNotFoundException {
        XMLInputFactory f = XMLInputFactory.newInstance();
        // external entities are never resolved from the data files
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        xMLEventReader = f.createXMLEventReader(new FileInputStream(datafile));
    }
    
   
}
