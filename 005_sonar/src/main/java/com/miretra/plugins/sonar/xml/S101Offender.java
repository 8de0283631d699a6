package com.miretra.plugins.sonar.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

import org.sonar.api.resources.Directory;
import org.sonar.api.resources.JavaFile;
import org.sonar.api.resources.JavaPackage;
import org.sonar.api.resources.Resource;

/**
 * Each offender is a particular artifact with details of the metrics that have been lifted from S101's intermediate files
 * 
 */

public class S101Offender {

    /**
     * Creating a Metric sets the tangled or fat flag on the offender that owns it.
     */
    public class Metric {

        private String name;
        private String value;

        /**
         * name must not be null, so a metric element needs a name attribute.
         */
        public Metric(String name, String value) {
            super();
            this.name = name;
            if (this.name.equalsIgnoreCase("tangled")) {
                tangled = true;
            }
            if (this.name.equalsIgnoreCase("fat")) {
                fat = true;
            }
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private Map<String, Metric> itemMetrics = new HashMap<String, Metric>();
    private String type;
    private String name;
    private int xs = 0;
    private boolean tangled = false,
                    fat = false;

    /**
     * Prints to standard output and returns the default Object string.
     */
    public String toString() {
        System.out.println("type : " + type);
        System.out.println("name : " + name);
        if (tangled) System.out.println("tangle : " + itemMetrics.get("tangled").getValue());
        if (fat) System.out.println("fat : " + itemMetrics.get("fat").getValue());
        return super.toString();
    }

    public S101Offender(String type, String name, int xs) {
        super();
        this.type = type;
        this.name = name;
        this.xs = xs;
    }

    public Map<String, Metric> getItemMetrics() {
        return itemMetrics;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getXS() {
        return xs;
    }

    public boolean isFat() {
        return fat;
    }

    public boolean isTangled() {
        return tangled;
    }

    /**
     * Only valid when isTangled() is true, otherwise no "tangled" metric is stored.
     */
    public String getTangledValue() {
        return itemMetrics.get("tangled").getValue();
    }

    /**
     * Only valid when isFat() is true, otherwise no "fat" metric is stored.
     */
    public String getFatValue() {
        return itemMetrics.get("fat").getValue();
    }

    public void setMetrics(StartElement se) {
        Iterator attributes = se.getAttributes();
        String n = null, v = null;
        while (attributes.hasNext()) {
            Attribute a = (Attribute) attributes.next();
            if (a.getName().getLocalPart().equalsIgnoreCase("name"))
                n = a.getValue();
            if (a.getName().getLocalPart().equalsIgnoreCase("value"))
                v = a.getValue();
        }
        Metric m = new Metric(n, v);
        // The key is lowercased so "Tangled" and "tangled" both map to "tangled". A later metric
        // with the same name replaces the earlier one.
        itemMetrics.put(m.getName().toLowerCase(), m);
    }

    /**
     * type must not be null. Types other than class, package or meta-package give null.
     */
    public Resource getResource() {
        Object o = null;
        if (type.equalsIgnoreCase("class")) {
            o = new JavaFile(this.name);
        }
        else if (type.equalsIgnoreCase("package")) {
            o = new JavaPackage(this.name);
        }
        else if (type.equalsIgnoreCase("meta-package")) {
            o = new Directory(this.name);
        }
        return (Resource) o;
    }
}
