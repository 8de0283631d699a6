/*
 * Lists the project property names the plugin reads. Only ARCHITECTURE_ANALYSIS also carries a
 * list of accepted values, which lookups match by the exact, case-sensitive toString of each
 * ValidValues entry.
 */
package com.miretra.plugins.sonar;

public enum Property {

	STRUCTURE101_REPOSITORY	("structure101repository"),// Maven Property - must
	PROJECT					("project"),	// Maven Property - must
	@Deprecated
	LOCAL_PROJECT			("localproject"),			
	STRUCTURE101_DISABLED	("structure101disabled"),
	ARCHITECTURE_ANALYSIS	("architecture-analysis", new ValidValues[] {ValidValues.ALL, ValidValues.ROOT, ValidValues.MODULE, ValidValues.DISABLE}),
	CLASSPATH				("classpath"),
	OVERRIDECLASSPATH		("overrideclasspath");
	
	private String name;
	private ValidValues[] validValues;
	
	private Property(String name) {
		this.name = name;
		// An empty array instead of null lets hasValidValue and the lookup loops run without null
		// checks.
		this.validValues = new ValidValues[0];
	}
	
	private Property(String name, ValidValues[] values) {
		this.name = name;
		this.validValues = values;
	}
	public String getName() {
		return name;
	}
	
	public Object getNameAsObject() {
		return name;
	}
	
	public ValidValues[] getValidValues() {
		return validValues;
	}
	
	public boolean hasValidValue() {
		if (validValues.length > 0)
			return true;
		else
			return false;
	}
	
	//Default returns ALL
	public ValidValues getValidValue(String value) {
		// Falls back to ALL when nothing matches, so a null or misspelled value gives ALL. Every
		// property except ARCHITECTURE_ANALYSIS has no list and always yields ALL.
		for (ValidValues v: validValues) {
			if (v.toString().equals(value))
				return v;
		}
		return ValidValues.ALL;
	}
	
	/**
	 * Returns false for any property without a value list, whatever string is passed.
	 */
	public boolean isValidValue(String value) {
		for (ValidValues v: validValues) {
			if (v.toString().equals(value))
				return true;
		}
		return false;
	}
	
	public String toString() {
		return name;
	}
}
