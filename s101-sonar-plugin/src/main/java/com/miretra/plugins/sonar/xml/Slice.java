/*
 * Holds one slice's metric, scope and two xs figures; SummaryReader fills it through the setters
 * and stores it under the toString key.
 */
package com.miretra.plugins.sonar.xml;

/** A slice element of the summary file, keyed by its metric and scope */
public class Slice {

    private String metric, scope;
    
    private double proportionOfXs, cumulativeXS;
    



    public double getCumulativeXS() {
        return cumulativeXS;
    }

    public void setCumulativeXS(double cumulativeXS) {
        this.cumulativeXS = cumulativeXS;
    }

    public double getProportionOfXs() {
        return proportionOfXs;
    }

    public void setProportionOfXs(double proportionOfXs) {
        this.proportionOfXs = proportionOfXs;
    }

    /**
     * Lower-cased so keys do not depend on case; a null metric throws NullPointerException.
     */
    public void setMetric(String metric) {
        this.metric = metric.toLowerCase();
    }

    public void setScope(String scope) {
        this.scope = scope.toLowerCase();
    }

    public String getMetric() {
        return metric;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Metric "Fat" and scope "Package" give "fat_package"; a part never set shows as "null".
     */
    public String toString() {
        return metric + "_" + scope;
    }
}
