package com.miretra.plugins.sonar;

public enum S101Metric {

	//Metrics for Design Measure
	TANGLED_DESIGN	("tangled", "design"),
	FAT_DESIGN		("fat", "design"),
	//Metrics for Leaf packages
	FAT_LEAF_PACKAGE ("fat", "leaf package"),
	//Metrics for class
	FAT_CLASS		("fat", "class"),
	//Metric for method
	FAT_METHOD		("fat", "method");
	
	private String scope;
	private String name;
	
	/**
	 * Arguments come in the order name, then scope, which is the reverse of the field order.
	 */
	private S101Metric(String name, String scope) {
		this.scope = scope;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	public String getScope() {
		return scope;
	}
	
	/**
	 * Joins name and scope with an underscore. For example, FAT_LEAF_PACKAGE gives "fat_leaf
	 * package", and the space is kept.
	 */
	public String toString() {
		return name+"_"+scope;
	}
}
