/*
 * Parses the summary file in the constructor and keeps its figures in fields read through getters.
 * Each start element named size, summary, slice or model is passed to its own extractor, and every
 * other element is skipped. A repeated element overwrites earlier values one attribute at a time,
 * so for each attribute the last one read wins. Fields whose element or attribute never appears
 * keep 0, or null for the model name.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class SummaryReader extends S101Reader {

    /**
     * size is written both by the size element's ni attribute and by the summary element's size
     * attribute; whichever comes later in the file wins.
     */
    private double size = 0, cumulative_xs = 0, average_xs = 0;
    private int jars = 0, packages = 0, classall = 0, inners = 0, abstracts = 0,
                    interfaces = 0, anons = 0, classes_outer = 0;
    /**
     * Keyed by lower-case metric_scope, so a later slice with the same metric and scope replaces
     * an earlier one.
     */
    private Map<String, Slice> slices = new HashMap<String, Slice>();
    private String current_model;
    private int sequential_actions = 0, refactoring_actions = 0, class_mappings = 0;
    private double alignment = 0;

    public SummaryReader(String datafile) throws XMLStreamException, FileNotFoundException {
        super(new File(datafile));
        while (xMLEventReader.hasNext()) {
            XMLEvent xe = xMLEventReader.nextEvent();
            if (xe.isStartElement()) {
                StartElement se = xe.asStartElement();
                // Local names are matched case-sensitively, and the separate ifs just test the
                // same name four times.
                if (se.getName().getLocalPart().equals("size")) {
                    extractSizeAttributes(se);
                }
                if (se.getName().getLocalPart().equals("summary")) {
                    extractSummaryAttributes(se);
                }
                if (se.getName().getLocalPart().equals("slice")) {
                    createSlices(se);
                }
                if (se.getName().getLocalPart().equals("model")) {
                    extractModelAttributes(se);
                }
            }
        }
    }

    private void extractSummaryAttributes(StartElement se) {
        Iterator<Attribute> attributes = se.getAttributes();
        while (attributes.hasNext()) {
            Attribute attribute = attributes.next();
            // QName.toString gives "{namespace}local" for a namespaced attribute, so only
            // attributes without a namespace match these names.
            if (attribute.getName().toString().equals("size")) {
                // Parsed as an integer and then widened, so "12.5" throws NumberFormatException
                // here while the size element's ni accepts decimals.
                size = Integer.parseInt(attribute.getValue());
            }
            if (attribute.getName().toString().equals("cumulative-xs")) {
                cumulative_xs = Double.parseDouble(attribute.getValue());
            }
            if (attribute.getName().toString().equals("average-xs")) {
                average_xs = Double.parseDouble(attribute.getValue());
            }
        }
    }

    private void extractSizeAttributes(StartElement se) {
        Iterator<Attribute> attributes = se.getAttributes();
        while (attributes.hasNext()) {
            Attribute attribute = attributes.next();
            String attributeName = attribute.getName().toString();
            if (attributeName.equals("ni")) {
                // The ni attribute is the one stored as size.
                size = Double.parseDouble(attribute.getValue());
            } else if (attributeName.equals("jars")) {
                jars = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("packages")) {
                packages = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("classes-all")) {
                classall = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("inners")) {
                inners = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("abstracts")) {
                abstracts = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("interfaces")) {
                interfaces = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("anons")) {
                anons = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("classes-outer")) {
                classes_outer = Integer.parseInt(attribute.getValue());
            }
        }
    }

    private void createSlices(StartElement se) {
        // A slice missing its metric or scope keeps null there, giving a key such as "fat_null".
        Slice s = new Slice();
        Iterator<Attribute> attributes = se.getAttributes();
        while (attributes.hasNext()) {
            Attribute attribute = attributes.next();
            if (attribute.getName().toString().equals("metric")) {
                s.setMetric(attribute.getValue());
            }
            if (attribute.getName().toString().equals("scope")) {
                s.setScope(attribute.getValue());
            }
            if (attribute.getName().toString().equals("proportion-of-xs")) {
                s.setProportionOfXs(Double.parseDouble(attribute.getValue()));
            }
            if (attribute.getName().toString().equals("cumulative-xs")) {
                s.setCumulativeXS(Double.parseDouble(attribute.getValue()));
            }
        }
        // The key is built only after every attribute is read, so attribute order does not matter.
        slices.put(s.toString(), s);
    }

    /**
     * The restructuring model: its name, its action and mapping counts, and its alignment as a
     * fraction.
     */
    private void extractModelAttributes(StartElement se) {
        Iterator<Attribute> attributes = se.getAttributes();
        while (attributes.hasNext()) {
            Attribute attribute = attributes.next();
            String attributeName = attribute.getName().toString();
            if (attributeName.equals("name")) {
                current_model = attribute.getValue();
            } else if (attributeName.equals("sequential-actions")) {
                // Counts use parseInt, so a decimal count throws NumberFormatException; alignment
                // is stored exactly as parsed, with no scaling.
                sequential_actions = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("refactoring-actions")) {
                refactoring_actions = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("class-mappings")) {
                class_mappings = Integer.parseInt(attribute.getValue());
            } else if (attributeName.equals("alignment")) {
                alignment = Double.parseDouble(attribute.getValue());
            }
        }
    }

    /**
     * null until a model element with a name attribute has been read.
     */
    public String getCurrent_model() {
        return current_model;
    }

    public int getSequential_actions() {
        return sequential_actions;
    }

    public int getRefactoring_actions() {
        return refactoring_actions;
    }

    public int getClass_mappings() {
        return class_mappings;
    }

    public double getAlignment() {
        return alignment;
    }

    public double getAverage_xs() {
        return average_xs;
    }

    public double getCumulative_xs() {
        return cumulative_xs;
    }

    public double getSize() {
        return size;
    }

    /**
     * Returns the live map, so a caller's changes show in later calls.
     */
    public Map<String, Slice> getSlices() {
        return slices;
    }

    public int getAbstracts() {
        return abstracts;
    }

    public int getAnons() {
        return anons;
    }

    public int getClassall() {
        return classall;
    }

    public int getClasses_outer() {
        return classes_outer;
    }

    public int getInners() {
        return inners;
    }

    public int getInterfaces() {
        return interfaces;
    }

    public int getJars() {
        return jars;
    }

    public int getPackages() {
        return packages;
    }
}
