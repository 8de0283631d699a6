/*
 * Fixed set of analysis-mode values, each carrying the lowercase text that toString returns for
 * it.
 */
package com.miretra.plugins.sonar;

public enum ValidValues{
    ALL("all"),
    ROOT("root"),
    MODULE("module"),
    DISABLE("disable"),
    NONE("none");

    private String name;

    private ValidValues(String name){
	this.name = name;
    }

    @Override
    public String toString(){
	return this.name;
    }
}
