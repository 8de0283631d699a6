/*
 * Parses the whole file inside the constructor, so the getters only return stored results and the
 * event stream is used up once construction ends. Each element whose local name is violation, in
 * any case, becomes one ArchViolation in document order and adds its weight to a running total.
 * The count of violations and their weighted sum are therefore kept apart and can differ.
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
 * Reads the violation elements of an S101 architecture results file
 *
 */

public class ArchViolationReader extends S101Reader {

    /**
     * Returned as is by getArchViolations, so a caller that changes it also changes
     * getTotalViolations.
     */
    private List<ArchViolation> archViolations = new ArrayList<ArchViolation>();
    private int weightedViolations = 0;

    public ArchViolationReader(File datafile) throws XMLStreamException, FileNotFoundException {
        super(datafile);
        while (xMLEventReader.hasNext()) {
            XMLEvent xmle = xMLEventReader.nextEvent();
            if (xmle.isStartElement()) {
                StartElement se = xmle.asStartElement();
                // Only the local name is compared, so a namespace prefix on the element makes no
                // difference.
                if (se.getName().getLocalPart().equalsIgnoreCase("violation")) {
                    @SuppressWarnings("unchecked")
                    Iterator<Attribute> attributes = se.getAttributes();
                    // Any attribute left out stays null; a missing new attribute ends as false in
                    // ArchViolation.
                    String from = null, type = null, to = null, kindOfNew = null;
                    // A violation without a weight counts 1 towards the weighted total.
                    int weight = 1;
                    while (attributes.hasNext()) {
                        Attribute a = attributes.next();
                        if (a.getName().getLocalPart().equalsIgnoreCase("from")) {
                            from = a.getValue();
                        } else if (a.getName().getLocalPart().equalsIgnoreCase("to")) {
                            to = a.getValue();
                        } else if (a.getName().getLocalPart().equalsIgnoreCase("type")) {
                            type = a.getValue();
                        } else if (a.getName().getLocalPart().equalsIgnoreCase("new")) {
                            kindOfNew = a.getValue();
                        } else if (a.getName().getLocalPart().equalsIgnoreCase("weight")) {
                            // A weight that is not an integer throws NumberFormatException out of
                            // the constructor, and nothing read so far is kept.
                            weight = Integer.parseInt(a.getValue());
                        }
                    }
                    ArchViolation violation = new ArchViolation(from, type, to, kindOfNew);
                    archViolations.add(violation);
                    weightedViolations += weight;
                }
            }
        }
    }

    public List<ArchViolation> getArchViolations() {
        return archViolations;
    }

    /**
     * Counts elements, not weights: one violation of weight 3 plus one with no weight gives 2 here
     * and 4 from getWeightedViolations.
     */
    public int getTotalViolations() {
        return archViolations.size();
    }

    /**
     * The sum of the violations' weights.
     */
    public int getWeightedViolations() {
        return weightedViolations;
    }
}
