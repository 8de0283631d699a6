/*
 * Declares the Java metrics of the Structure101 plugin and reports the full set the plugin
 * registers, since this is the class implementing Sonar's Metrics extension point. That set is its
 * own Java metrics plus the .Net and generic lists. Other plugin code reads the constants
 * directly, as ArchitectureViolationDecorator does for the violation counts. getMetricForItemType
 * maps a reported item type to the metric that counts it, and getMetricForLastAnalysis names a
 * smaller subset.
 */
package com.miretra.plugins.sonar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;

public class S101Metrics implements Metrics {
	
	public static final Metric XS = MetricFactory.create("xs", "Total XS",
			"Total XS", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	
	public static final Metric XS_PERCENT = MetricFactory.create("xs_percent", "Total XS(%)",
			"Total XS in percent", Metric.ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric TANGLE_DESIGN = MetricFactory.create("tangle_design", "Tangle Design",
			"Tangle Design Description", Metric.ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric FAT_DESIGN = MetricFactory.create("fat_design", "Fat Design",
			"Fat Design Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric FAT_LEAF_PACKAGE = MetricFactory.create("fat_leaf_package", "Fat Leaf Package",
			"Fat Leaf Package Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric FAT_CLASS = MetricFactory.create("fat_class", "Fat Class",
			"Fat Class Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric FAT_METHOD = MetricFactory.create("fat_method", "Fat Method",
			"Fat Method Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric ARCH_DIAGRAMS = MetricFactory.create("arch-diagrams", "Architecture diagrams Binary data", "Image binary data",
			Metric.ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);
	
	/**
	 * Of the three project-name metrics, only this Java one uses a bare key, project. The .Net and
	 * generic ones reuse their full key as name and description.
	 */
	public static final Metric JAVA_PROJECT_NAME = MetricFactory.create("project", "project", "project",
			Metric.ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);
	
	public static final Metric DOTNET_PROJECT_NAME = MetricFactory.create("structure101.dotnet.project", "structure101.dotnet.project", "structure101.dotnet.project",
			Metric.ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);
	
	public static final Metric GENERIC_PROJECT_NAME = MetricFactory.create("structure101.generic.project", "structure101.generic.project", "structure101.generic.project",
			Metric.ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);
	
	/**
	 * This Java break-build key, s101.buildbreaker, follows a different pattern from the
	 * structure101.<set>.breakbuild keys of the other two sets.
	 */
	public static final Metric BUILD_BREAKER = MetricFactory.create("s101.buildbreaker", "Break build", "breaks build",
			 Metric.ValueType.BOOL, 0, true, CoreMetrics.DOMAIN_GENERAL);
	
	/**
	 * The field name doubles as key, name and description. This is the only MetricFactory metric
	 * here typed STRING.
	 */
	public static final Metric Structure101_Web_Application_URL = MetricFactory.create("Structure101_Web_Application_URL", "Structure101_Web_Application_URL", "Structure101_Web_Application_URL",
			Metric.ValueType.STRING, 0, false, CoreMetrics.DOMAIN_GENERAL);
	
	public static final Metric ARCH_VIOLATIONS = MetricFactory.create("arch_violations", "Architecture Violations",
			"Number of Architecture Violations", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ARCH_VIOLATIONS_WEIGHTED = MetricFactory.create("arch_violations_weighted", "Architecture Violations Weighted",
			"Total number of Architecture Violations", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	/**
	 * The six ACTION_ metrics exist only in this set; DotNetMetrics and GenericMetrics have no
	 * counterparts.
	 */
	public static final Metric ACTION_MOVE = MetricFactory.create("action_move", "Moved Items",
			"Items moved from one location to another", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ACTION_RENAME = MetricFactory.create("action_rename", "Renamed Items",
			"Items moved from one location to another", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ACTION_REMOVE_NODE = MetricFactory.create("action_removed_node", "Removed Items",
			"Items removed from", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ACTION_REMOVE_EDGE = MetricFactory.create("action_remove_edge", "Removed Edges",
			"Edges removed from one location to another", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ACTION_ADD_FOLDER = MetricFactory.create("action_add_folder", "Folders Added",
			"Items added", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ACTION_ADD_EXTENSION_NODE = MetricFactory.create("action_add_extension_node", "Extension Nodes Added",
			"Extension Nodes added", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	/**
	 * This metric is created through a shorter MetricFactory overload that takes only a key, name
	 * and type.
	 */
	public static final Metric FAT_METHOD_LIST = MetricFactory.create("fat_method_list", "Fat method",
			Metric.ValueType.INT);

	public static final Metric MODEL = new Metric.Builder("s101_model_name",
			"Model", Metric.ValueType.STRING).create();
	public static final Metric SEQUENTIAL_ACTIONS = new Metric.Builder(
			"s101_model_sequential_actions", "#sequential actions",
			Metric.ValueType.INT).create();
	public static final Metric REFACTORING_ACTIONS = new Metric.Builder(
			"s101_model_refactoring_actions", "#refactoring actions",
			Metric.ValueType.INT).create();
	public static final Metric CLASS_MAPPINGS = new Metric.Builder(
			"s101_model_class_mappings", "#class mappings",
			Metric.ValueType.INT).create();
	public static final Metric ALIGNMENT = new Metric.Builder(
			"s101_model_alignment", "Alignment", Metric.ValueType.PERCENT)
			.create();
	

	/**
	 * Returns nine of the Java metrics, leaving out the model, action, project-name, build-breaker
	 * and weighted-violation metrics among others. Arrays.asList makes the result fixed-size, so
	 * callers cannot add to it.
	 */
	public static List<Metric> getMetricForLastAnalysis() {

		return Arrays.asList(new Metric[] { XS, XS_PERCENT, TANGLE_DESIGN, FAT_CLASS , FAT_DESIGN,
				FAT_LEAF_PACKAGE , FAT_METHOD , ARCH_DIAGRAMS , ARCH_VIOLATIONS});
	}
		
	public List<Metric> getMetrics()
	{
		// A fresh ArrayList is needed because the lists from Arrays.asList are fixed-size and
		// cannot be extended by addAll.
		List<Metric> ret = new ArrayList<Metric>();

		List<Metric> java = Arrays.asList(new Metric[] { XS, XS_PERCENT, TANGLE_DESIGN, FAT_CLASS , FAT_DESIGN,
			FAT_LEAF_PACKAGE , FAT_METHOD, FAT_METHOD_LIST  ,ARCH_DIAGRAMS, BUILD_BREAKER , ARCH_VIOLATIONS,
			MODEL, SEQUENTIAL_ACTIONS, REFACTORING_ACTIONS, CLASS_MAPPINGS, ALIGNMENT, Structure101_Web_Application_URL,
			ARCH_VIOLATIONS_WEIGHTED,JAVA_PROJECT_NAME, GENERIC_PROJECT_NAME, DOTNET_PROJECT_NAME,
			ACTION_MOVE, ACTION_RENAME, ACTION_REMOVE_NODE, ACTION_REMOVE_EDGE, ACTION_ADD_FOLDER, ACTION_ADD_EXTENSION_NODE});
		
		// The result keeps the order Java, .Net, generic, giving 27 + 16 + 15 = 58 entries.
		ret.addAll(java);
		ret.addAll(DotNetMetrics.getMetrics());
		ret.addAll(GenericMetrics.getMetrics());
		return ret;
	}

	/**
	 * Matches type case-sensitively but metricType case-insensitively. It reads metricType only
	 * for "meta-package", so metricType may be null for the other types, while a null type throws
	 * NullPointerException. For example, ("meta-package", "TANGLED") gives TANGLE_DESIGN and
	 * ("Class", anything) gives null.
	 */
	public static Metric getMetricForItemType(String type, String metricType) {
		if (type.equals("class")) {
			return S101Metrics.FAT_CLASS;
		} else if (type.equals("method")) {
			return S101Metrics.FAT_METHOD;
		} else if (type.equals("package")) {
			return S101Metrics.FAT_LEAF_PACKAGE;
		} else if (type.equals("meta-package")  &&  metricType.equalsIgnoreCase("tangled")) {
			return S101Metrics.TANGLE_DESIGN;
		} else if (type.equals("meta-package")  &&  metricType.equalsIgnoreCase("fat") ) {
			return S101Metrics.FAT_DESIGN;
		}
		// Any type, or any meta-package metric type, not matched above yields null rather than an
		// exception, such as ("meta-package", "size") or ("module", "fat").
		return null;
	}

}
