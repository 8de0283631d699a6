/*
 * Defines the .Net versions of the Structure101 metrics as static constants, created once when the
 * class loads. getMetrics wraps them in a list, and S101Metrics.getMetrics appends that list after
 * its own Java set. Their keys are what keep them apart from the S101Metrics and GenericMetrics
 * entries, and most keys do so by carrying a dotnet marker.
 */
package com.miretra.plugins.sonar;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;

public class DotNetMetrics {

	/**
	 * Unlike the other keys here, this one separates the dotnet marker with a dot rather than an
	 * underscore.
	 */
	public static final Metric XS = MetricFactory.create("xs.dotnet",
			"Total XS (.Net)", "Total XS", Metric.ValueType.INT, 1, false,
			CoreMetrics.DOMAIN_COMPLEXITY);
	public static final Metric XS_PERCENT = MetricFactory.create(
			"xs_percent_dotnet", "Total XS(%) (.Net)", "Total XS in percent",
			Metric.ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
	/**
	 * This metric has a FLOAT value type, whereas the tangle-design metrics in S101Metrics and
	 * GenericMetrics are PERCENT.
	 */
	public static final Metric TANGLE_DESIGN = MetricFactory.create(
			"tangle_design_dotnet", "Tangle Design (.Net)",
			"Tangle Design Description", Metric.ValueType.FLOAT, 1, false,
			CoreMetrics.DOMAIN_COMPLEXITY);
	public static final Metric FAT_DESIGN = MetricFactory.create(
			"fat_design_dotnet", "Fat Design (.Net)",
			"Fat Design Description", Metric.ValueType.INT, 1, false,
			CoreMetrics.DOMAIN_COMPLEXITY);
	/**
	 * This key has no dotnet marker; it stays distinct from the Java set's fat_leaf_package by
	 * using the word namespace instead of package.
	 */
	public static final Metric FAT_LEAF_NAMESPACE = MetricFactory.create(
			"fat_leaf_namespace", "Fat Leaf Namespace",
			"Fat Leaf Package Description", Metric.ValueType.INT, 1, false,
			CoreMetrics.DOMAIN_COMPLEXITY);
	public static final Metric FAT_CLASS = MetricFactory.create(
			"fat_class_dotnet", "Fat Class (.Net)",
			"Fat Class Description", Metric.ValueType.INT, 1, false,
			CoreMetrics.DOMAIN_COMPLEXITY);
	public static final Metric FAT_METHOD = MetricFactory.create(
			"fat_method_dotnet", "Fat Method (.Net)",
			"Fat Method Description", Metric.ValueType.INT, 1, false,
			CoreMetrics.DOMAIN_COMPLEXITY);
	public static final Metric ARCH_DIAGRAMS = MetricFactory.create(
			"arch_diagrams_dotnet", "Architecture diagrams Binary data",
			"Image binary data", Metric.ValueType.DATA, 0, false,
			CoreMetrics.DOMAIN_GENERAL);
	public static final Metric BUILD_BREAKER = MetricFactory.create(
			"structure101.dotnet.breakbuild", "Break build", "breaks build",
			Metric.ValueType.BOOL, 0, true, CoreMetrics.DOMAIN_GENERAL);
	public static final Metric ARCH_VIOLATIONS = MetricFactory.create(
			"arch_violations_dotnet", "Architecture Violations (.Net)",
			"Number of Architecture Violations", Metric.ValueType.INT, 1,
			false, CoreMetrics.DOMAIN_DESIGN);
	public static final Metric ARCH_VIOLATIONS_WEIGHTED = MetricFactory.create(
			"arch_violations_weighted_dotnet",
			"Architecture Violations Weighted (.Net)",
			"Total number of Architecture Violations", Metric.ValueType.INT, 1,
			false, CoreMetrics.DOMAIN_DESIGN);
	public static final Metric FAT_METHOD_LIST = MetricFactory.create(
			"fat_method_list", "Fat method", Metric.ValueType.INT);

	/**
	 * These model metrics use Sonar's Metric.Builder directly with only a key, name and type. They
	 * therefore get none of the description or further arguments that the MetricFactory calls
	 * above pass.
	 */
	public static final Metric MODEL = new Metric.Builder(
			"s101_model_name_dotnet", "Model (.Net)", Metric.ValueType.STRING)
			.create();
	public static final Metric SEQUENTIAL_ACTIONS = new Metric.Builder(
			"s101_model_sequential_actions_dotnet",
			"#sequential actions (.Net)", Metric.ValueType.INT).create();
	public static final Metric REFACTORING_ACTIONS = new Metric.Builder(
			"s101_model_refactoring_actions_dotnet",
			"#refactoring actions (.Net)", Metric.ValueType.INT).create();
	public static final Metric CLASS_MAPPINGS = new Metric.Builder(
			"s101_model_class_mappings_dotnet", "#class mappings (.Net)",
			Metric.ValueType.INT).create();
	public static final Metric ALIGNMENT = new Metric.Builder(
			"s101_model_alignment_dotnet", "Alignment (.Net)",
			Metric.ValueType.PERCENT).create();

	/**
	 * Arrays.asList gives a fixed-size list, which is why S101Metrics copies this result into its
	 * own ArrayList rather than appending to it. A new list is built on each call.
	 */
	public static List<Metric> getMetrics() {

		return Arrays.asList(new Metric[] { ALIGNMENT, ARCH_DIAGRAMS, ARCH_VIOLATIONS,
				ARCH_VIOLATIONS_WEIGHTED, BUILD_BREAKER, CLASS_MAPPINGS, FAT_CLASS,
				FAT_DESIGN, FAT_LEAF_NAMESPACE, FAT_METHOD, MODEL, REFACTORING_ACTIONS, SEQUENTIAL_ACTIONS, TANGLE_DESIGN, XS, XS_PERCENT});
	}

}
