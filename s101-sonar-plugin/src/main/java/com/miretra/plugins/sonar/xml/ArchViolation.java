/*
 * Holds one architectural violation: its from and to ends, its type, and whether it is new.
 */
package com.miretra.plugins.sonar.xml;

/**
 * Implements an architectural violation as detailed in S101's results
 * 
 *
 */

public class ArchViolation {

    private String from;
    private String type;
    private String to;
    private boolean isnew;

    public ArchViolation(String from, String type, String to, String isnew) {
        super();
        this.from = from;
        this.type = type;
        this.to = to;
        // new Boolean(String) is true only for "true" in any case, so a null, missing or other
        // value such as "yes" gives false.
        this.isnew = new Boolean(isnew).booleanValue();
    }

    public String getFrom() {
        return from;
    }

    public boolean isIsnew() {
        return isnew;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }
}
