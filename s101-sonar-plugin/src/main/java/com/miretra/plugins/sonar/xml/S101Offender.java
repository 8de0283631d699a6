/*
 * Models one offender: its type, name and xs value, plus its metrics keyed by lower-cased name.
 * MetricsReader builds it and then calls setMetrics once per metric element that follows. Building
 * each Metric through the inner class also sets the tangled and fat flags on the enclosing
 * offender. getResource maps the offender to an indexed Sonar resource. A class is found through
 * JavaFilePredicate built from its name. A package or meta-package is found by matching its dotted
 * name as a path in the main files.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

import com.miretra.plugins.sonar.JavaFilePredicate;

import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.resources.Directory;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.Resource;

/**
 * Each offender is a particular artifact with details of the metrics that have been lifted from S101's intermediate files
 * 
 */

public class S101Offender {

    /**
     * Non-static, so its constructor can set the enclosing offender's tangled and fat flags; it
     * can only be created with an enclosing S101Offender.
     */
    public class Metric {

        private String name;
        private String value;

        public Metric(String name, String value) {
            super();
            this.name = name;
            // A null name, as from a metric element with no name attribute, throws
            // NullPointerException here.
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

    /**
     * Keys are lower-cased by setMetrics; a second metric with the same name replaces the first.
     */
    private Map<String, Metric> itemMetrics = new HashMap<String, Metric>();
    private String type;
    private String name;
    private int xs = 0;
    /**
     * Once set by a tangled or fat metric in any case, a flag is never cleared.
     */
    private boolean tangled = false,
                    fat = false;

    /**
     * Prints to standard output; the lower-case lookups find metrics stored under any case,
     * because setMetrics lower-cases the key.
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
     * Throws NullPointerException when no tangled metric was stored, so check isTangled first; the
     * value is null if the metric had no value attribute.
     */
    public String getTangledValue() {
        return itemMetrics.get("tangled").getValue();
    }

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
        // The key is lower-cased but the Metric keeps the name as written, so "TANGLED" is stored
        // under "tangled" and still reports "TANGLED".
        itemMetrics.put(m.getName().toLowerCase(), m);
    }

    /**
     * type must not be null. A class resolves to the indexed file of its source, a package to the
     * directory that holds its main files, a meta-package to the directory of that name above them.
     * An offender that matches no indexed resource throws IllegalArgumentException.
     */
    public Resource getResource(FileSystem fs, Project project, SensorContext context) {
        Resource o = null;
        // Any other type leaves o null, and the check below throws IllegalArgumentException.
        if (type.equalsIgnoreCase("class")) {
            for (File f : fs.files(new JavaFilePredicate(this.name))) {
                o = context.getResource(org.sonar.api.resources.File.fromIOFile(f, project));
                // The first file the context knows as a resource wins, and the rest are not
                // checked.
                if (o != null) break;
            }
        }
        else if (type.equalsIgnoreCase("package") || type.equalsIgnoreCase("meta-package")) {
            // The name com.acme.util becomes "/com/acme/util/"; the slashes at both ends make only
            // whole path segments match, so com/acme/utility is not taken.
            String dir = "/" + this.name.replace('.', '/') + "/";
            for (File f : fs.files(fs.predicates().hasType(InputFile.Type.MAIN))) {
                // Backslashes are turned into slashes so Windows paths match the slash-separated
                // dir.
                String path = f.getAbsolutePath().replace('\\', '/');
                // lastIndexOf takes the deepest place the segment appears in the path.
                int at = path.lastIndexOf(dir);
                // A package needs the file directly inside dir, with no slash after it; a
                // meta-package accepts any depth. For /src/com/acme/util/io/A.java, com.acme.util
                // as a package fails because "io/A.java" holds a slash, but as a meta-package it
                // matches.
                if (at >= 0 && (type.equalsIgnoreCase("meta-package") || path.indexOf('/', at + dir.length()) < 0)) {
                    // Cutting at at + dir.length() - 1 drops the trailing slash, so
                    // /src/com/acme/util/A.java gives the directory /src/com/acme/util.
                    o = context.getResource(Directory.fromIOFile(new File(path.substring(0, at + dir.length() - 1)), project));
                    if (o != null) break;
                }
            }
        }
        if (o == null) {
            throw new IllegalArgumentException("No resource for " + type + " " + name);
        }
        return o;
    }
}
