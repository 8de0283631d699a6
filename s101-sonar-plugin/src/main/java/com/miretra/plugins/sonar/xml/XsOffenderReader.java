/*
 * Opens an S101 data file by path for event reading, parsing nothing and leaving the stream
 * unread.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

public class XsOffenderReader extends S101Reader {

    public XsOffenderReader(String datafile) throws XMLStreamException, FileNotFoundException {
        super (new File(datafile));
    }
}
