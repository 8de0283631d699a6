/*
 * Parses the metrics file in the constructor into a list of S101Offender objects in document
 * order. Each offender element starts a new offender from its name, type and xs attributes. Every
 * later metric element is passed to the offender read most recently, which stores it by name. The
 * current offender is the only state carried between events.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads each offender from the metrics file. Each offender collects the
 * metric elements that follow it
 * 
 * 
 */

public class MetricsReader extends S101Reader {

    private List<S101Offender> items = new ArrayList<S101Offender>();

    public MetricsReader(final String datafile) throws XMLStreamException, FileNotFoundException {
        super(new File(datafile));
        S101Offender item = null;
        while (xMLEventReader.hasNext()) {
            XMLEvent event = xMLEventReader.nextEvent();
            if (event.isStartElement()) {
                StartElement se = event.asStartElement();
                // Element names are matched case-sensitively here, unlike the attribute names
                // below.
                if (se.getName().getLocalPart().equals("offender")) {
                    Iterator attributes = se.getAttributes();
                    String name = null, type = null;
                    // xs stays 0 when the attribute is absent; a value that is not an integer
                    // throws NumberFormatException.
                    int xs = 0;
                    while (attributes.hasNext()) {
                        Attribute a = (Attribute) attributes.next();
                        if (a.getName().getLocalPart().equalsIgnoreCase("name"))
                            name = a.getValue();
                        if (a.getName().getLocalPart().equalsIgnoreCase("type"))
                            type = a.getValue();
                        if (a.getName().getLocalPart().equalsIgnoreCase("xs"))
                            xs = Integer.parseInt(a.getValue());
                    }
                    item = new S101Offender(type, name, xs);
                    items.add(item);
                } else if (se.getName().getLocalPart().equals("metric")) {
                    // Requires an offender element before the first metric element, since item is
                    // null until then.
                    item.setMetrics(se);
                }
            }
        }
    }

    public List<S101Offender> getItems() {
        return items;
    }

    /**
     * Prints the number of offenders and their names to standard output, then returns the default
     * Object string.
     */
    public String toString() {
        System.out.println("Total Items = " + this.items.size());
        for (int i = 0; i < this.items.size(); i++) {
            System.out.println(" " + items.get(i).getName());
        }
        return super.toString();
    }
}
