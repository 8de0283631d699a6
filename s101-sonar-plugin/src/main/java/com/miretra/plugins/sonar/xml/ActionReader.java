/*
 * Opens an S101 data file and reads past its first event, the start-document event, without
 * parsing anything further.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

public class ActionReader extends S101Reader {

    public ActionReader(File datafile) throws FileNotFoundException, XMLStreamException {
        super(datafile);
        xMLEventReader.nextEvent();
    }
}
