/*
 * Declares the generic versions of the Structure101 metrics as static constants built once at
 * class load. They are marked "(g)" in their names and "generic" in most keys. getMetrics returns
 * them as a fixed-size list, which S101Metrics.getMetrics copies after its Java and .Net sets.
 * Unlike the other two sets, this one counts containers and modules rather than classes, methods
 * and packages.
 */
package com.miretra.plugins.sonar;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;

public class GenericMetrics {
	public static final Metric XS = MetricFactory.create("xs_generic", "Total XS (g)",
			"Total XS (g)", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	
	public static final Metric XS_PERCENT = MetricFactory.create("xs_percent_generic", "Total XS(%) (g)",
			"Total XS in percent", Metric.ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	/**
	 * This metric is typed PERCENT, matching S101Metrics, while the .Net tangle-design metric is
	 * FLOAT.
	 */
	public static final Metric TANGLE_DESIGN = MetricFactory.create("tangle_design_generic", "Tangle Design (g)",
			"Tangle Design Description", Metric.ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	
	/**
	 * Some keys here lack the generic marker: this one, fat_container and fat_module. They stay
	 * unique only because no other set uses those names.
	 */
	public static final Metric TANGLE_CONTAINER = MetricFactory.create("tangle_container", "Tangle Container",
			"Tangle Container Description", Metric.ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	
	public static final Metric FAT_CONTAINER = MetricFactory.create("fat_container", "Fat Container",
			"Fat Container Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	
	public static final Metric FAT_MODULE = MetricFactory.create("fat_module", "Fat Module",
			"Fat Module Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	
	public static final Metric FAT_DESIGN = MetricFactory.create("fat_design_generic", "Fat Design",
			"Fat Design Description", Metric.ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

	public static final Metric ARCH_DIAGRAMS = MetricFactory.create("arch_diagrams_generic", "Architecture diagrams Binary data", "Image binary data",
			Metric.ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);
	
	/**
	 * This break-build key follows the structure101.<set>.breakbuild pattern shared with
	 * DotNetMetrics, while the Java set uses s101.buildbreaker.
	 */
	public static final Metric BUILD_BREAKER = MetricFactory.create("structure101.generic.breakbuild", "Break build", "breaks build",
			 Metric.ValueType.BOOL, 0, true, CoreMetrics.DOMAIN_GENERAL);
	
	public static final Metric ARCH_VIOLATIONS = MetricFactory.create("arch_violations_generic", "Architecture Violations (g)",
			"Number of Architecture Violations", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	public static final Metric ARCH_VIOLATIONS_WEIGHTED = MetricFactory.create("arch_violations_weighted_generic", "Architecture Violations weighted (g)",
			"Number of Architecture Violations", Metric.ValueType.INT , 1, false, CoreMetrics.DOMAIN_DESIGN);
	
	/**
	 * This metric and the four below it are built with Metric.Builder from just a key, name and
	 * type. They skip the description and the other arguments that MetricFactory takes.
	 */
	public static final Metric MODEL = new Metric.Builder("s101_model_name_generic",
			"Model (g)", Metric.ValueType.STRING).create();
	
	public static final Metric SEQUENTIAL_ACTIONS = new Metric.Builder(
			"s101_model_sequential_actions_generic", "#sequential actions (g)",
			Metric.ValueType.INT).create();
	
	public static final Metric REFACTORING_ACTIONS = new Metric.Builder(
			"s101_model_refactoring_actions_generic", "#refactoring actions (g)",
			Metric.ValueType.INT).create();
	
	public static final Metric CLASS_MAPPINGS = new Metric.Builder(
			"s101_model_class_mappings_generic", "#class mappings (g)",
			Metric.ValueType.INT).create();
	public static final Metric ALIGNMENT = new Metric.Builder(
			"s101_model_alignment_generic", "Alignment (g)", Metric.ValueType.PERCENT)
			.create();
	

	/**
	 * The list is in alphabetical order by field name, and S101Metrics appends it as is.
	 */
	public static List<Metric> getMetrics() {

		return Arrays.asList(new Metric[] { ALIGNMENT, ARCH_DIAGRAMS, ARCH_VIOLATIONS, ARCH_VIOLATIONS_WEIGHTED,
				BUILD_BREAKER, CLASS_MAPPINGS, FAT_CONTAINER,
				FAT_DESIGN, FAT_MODULE, MODEL, REFACTORING_ACTIONS,
				SEQUENTIAL_ACTIONS, TANGLE_DESIGN, XS, XS_PERCENT});
	}

}
