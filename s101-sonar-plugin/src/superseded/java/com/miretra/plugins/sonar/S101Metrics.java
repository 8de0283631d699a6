/*
 * Declares the plugin's Sonar metrics as shared static constants and lists the ones getMetrics
 * hands over for registration. getMetricForItemType maps an item type and a measure kind, as read
 * from Structure101 output, onto one of the fat or tangle metrics.
 */
package com.miretra.plugins.sonar;

import static com.miretra.plugins.sonar.S101PluginBase.*;
import static org.sonar.api.measures.Metric.ValueType.*;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;

public class S101Metrics implements Metrics {

	/**
	 * Arguments are key, name, description, value type, direction, qualitative flag and domain.
	 * The key is what saved measures are stored under, so renaming it separates old and new data.
	 */
	public static final Metric XS = new Metric("xs", "Total XS", "Total XS", INT, 1, false, "Complexity");
	public static final Metric XS_PERCENT = new Metric("xs_percent", "Total XS(%)", "Total XS in percent", PERCENT, 
			1, false, "Complexity");
	public static final Metric TANGLE_DESIGN = new Metric("tangle_design", "Tangle Design", "Tangle Design Description", 
			PERCENT, 1, false, "Complexity");
	public static final Metric FAT_DESIGN = new Metric("fat_design", "Fat Design", "Fat Design Description", 
			INT, 1, false, "Complexity");
	public static final Metric FAT_LEAF_PACKAGE = new Metric("fat_leaf_package", "Fat Leaf Package", 
			"Fat Leaf Package Description", INT, 1, false, "Complexity");
	public static final Metric FAT_CLASS = new Metric("fat_class", "Fat Class", 
			"Fat Class Description", INT, 1, false, "Complexity");
	public static final Metric FAT_METHOD = new Metric("fat_method", "Fat Method", 
			"Fat Method Description", INT, 1, false, "Complexity");
	
	/**
	 * The DATA type stores text rather than a number, and direction 0 gives no better or worse
	 * ordering.
	 */
	public static final Metric ARCH_DIAGRAMS = new Metric("arch-diagrams", 
			"Architecture diagrams Binary data", "Image binary data", DATA, 0, false, "General");
	/**
	 * It is the only metric marked qualitative, and it holds a boolean.
	 */
	public static final Metric BUILD_BREAKER = new Metric("s101.buildbreaker", "Break build", "breaks build", 
			BOOL, 0, true, "General");
	public static final Metric ARCH_VIOLATIONS = new Metric("arch_violations", "Architecture Violations",
			"Number of Architecture Violations", INT, 1, false, "Design");
	public static final Metric ACTION_MOVE = new Metric("action_move", "Moved Items",
			"Items moved from one location to another", INT, 1, false, "Design");
	public static final Metric ACTION_RENAME = new Metric("action_rename", "Renamed Items",
			"Items moved from one location to another", INT, 1, false, "Design");
	public static final Metric ACTION_REMOVE_NODE = new Metric("action_removed_node", "Removed Items",
			"Items removed from", INT, 1, false, "Design");
	public static final Metric ACTION_REMOVE_EDGE = new Metric("action_remove_edge", "Removed Edges",
			"Edges removed from one location to another", INT, 1, false, "Design");
	public static final Metric ACTION_ADD_FOLDER = new Metric("action_add_folder", "Folders Added",
			"Items added", INT, 1, false, "Design");
	public static final Metric ACTION_ADD_EXTENSION_NODE = new Metric("action_add_extension_node", "Extension Nodes Added",
			"Extension Nodes added", INT, 1, false, "Design");
	
	/**
	 * Built from the key alone, so every other field keeps the library's default.
	 */
	public static final Metric FAT_METHOD_LIST = new Metric("fat_method_list");


	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on the result throws
	 * UnsupportedOperationException.
	 */
	public List<Metric> getMetrics() {
		return Arrays.asList(XS, XS_PERCENT, TANGLE_DESIGN, FAT_CLASS, FAT_DESIGN, FAT_LEAF_PACKAGE, 
				FAT_METHOD, FAT_METHOD_LIST, ARCH_DIAGRAMS, BUILD_BREAKER, ARCH_VIOLATIONS);
	}

	/**
	 * Get the Metric object for the related for item type and metric type
	 * @param itemType the type of the item, e.g. class, method, package or meta-package
	 * @param type the metric type, e.g. fat or tangled
	 * @return the matching metric, or null if there is none
	 */
	public static Metric getMetricForItemType(String itemType, String type) {

		// itemType is matched exactly and must not be null. type is read only for meta-package,
		// case-insensitively: ("meta-package", "Tangled") gives TANGLE_DESIGN, ("package",
		// anything) gives FAT_LEAF_PACKAGE, and ("meta-package", "other") falls through to null.
		if (itemType.equals(CLASS))
			return FAT_CLASS;
		if (itemType.equals(METHOD))
			return FAT_METHOD;
		if (itemType.equals("package"))
			return FAT_LEAF_PACKAGE;
		if (itemType.equals("meta-package") && type.equalsIgnoreCase(TANGLED))
			return TANGLE_DESIGN;
		if (itemType.equals("meta-package") && type.equalsIgnoreCase(FAT))
			return FAT_DESIGN;
		return null;
	}
}
