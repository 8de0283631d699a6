/*
 * Declares the Sonar metrics that the generic Structure101 sensor fills in, and exposes them
 * through getMetrics so Sonar can register them. Most of them are built through
 * MetricFactory.create with a key, name, description, value type and domain. Four of them use
 * Sonar's Metric.Builder with only a key, a name and a type. GenericSensor saves values against
 * these constants, and the build-breaker metric shares its key with the break-build setting.
 */
package com.miretra.plugins.sonar;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metric.ValueType;
import org.sonar.api.measures.Metrics;

public class GenericMetrics implements Metrics {    
	public static final Metric XS = MetricFactory.create(
            "xs_generic", "Total XS (g)",
            "Total XS (g)", ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
    
    /**
     * GenericSensor stores the summary's averageXs times 100 here, so an average of 0.125 is saved
     * as 12.5.
     */
    public static final Metric XS_PERCENT = MetricFactory.create("xs_percent_generic",
            "Total XS(%) (g)", "Total XS in percent", ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);


    /**
     * Holds the cumulative XS of the slice whose metric is "tangle" and whose scope is "design",
     * with case ignored.
     */
    public static final Metric TANGLE_DESIGN = MetricFactory.create("tangle_design_generic",
            "Tangle Design (g)", "Tangle Design Description", ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
    public static final Metric TANGLE_CONTAINER = MetricFactory.create("tangle_container",
            "Tangle Container", "Tangle Container Description", ValueType.PERCENT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
    /**
     * Filled from a "fat" slice with scope "container"; the next metric takes the "module" scope
     * in the same way.
     */
    public static final Metric FAT_CONTAINER = MetricFactory.create("fat_container",
            "Fat Container", "Fat Container Description",  ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
    public static final Metric FAT_MODULE = MetricFactory.create("fat_module",
            "Fat Module", "Fat Module Description",  ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);
    
    public static final Metric FAT_DESIGN = MetricFactory.create("fat_design_generic",
            "Fat Design", "Fat Design Description",  ValueType.INT, 1, false, CoreMetrics.DOMAIN_COMPLEXITY);

    
    /**
     * A DATA metric whose value is the encoded text of all collector diagrams, joined into one
     * image by saveDiagrams.
     */
    public static final Metric ARCH_DIAGRAMS = MetricFactory.create(
            "arch_diagrams_generic", "Architecture diagrams Binary data",
            "Image binary data", ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);
    
    
    /**
     * Its key is the same constant that GenericArchitectureViolationBuildBreaker reads from
     * Settings.
     */
    public static final Metric BUILD_BREAKER = MetricFactory.create(
            GenericPluginBase.BREAK_BUILD_KEY, "Break build", "breaks build",  
            ValueType.BOOL, 0, true, CoreMetrics.DOMAIN_GENERAL);

    /**
     * The report's total violation count. A total above zero also sets the static violation flag
     * for the build breaker.
     */
    public static final Metric ARCH_VIOLATIONS = MetricFactory.create(
        "arch_violations_generic", 
        "Architecture Violations (g)",
        "Number of Architecture Violations", ValueType.INT,
        1, false,
        CoreMetrics.DOMAIN_DESIGN);

    /**
     * The sum of numViolationsWeighted over every violated rule of every diagram. Rules weighted 3
     * and 4 in one diagram and 5 in another give 12.
     */
    public static final Metric ARCH_VIOLATIONS_WEIGHTED = MetricFactory.create(
        "arch_violations_weighted_generic", 
        "Architecture Violations weighted (g)",
        "Number of Architecture Violations", ValueType.INT,
        1, false,
        CoreMetrics.DOMAIN_DESIGN);
    
    public static final Metric MODEL = new Metric.Builder(
        "s101_model_name_generic", 
        "Model (g)", Metric.ValueType.STRING)
        .create();
    
    /**
     * This metric and the next one both receive the size of the chosen set's action list.
     */
    public static final Metric SEQUENTIAL_ACTIONS = new Metric.Builder(
            "s101_model_sequential_actions_generic", "#sequential actions (g)", Metric.ValueType.INT).create();

    public static final Metric REFACTORING_ACTIONS = new Metric.Builder(
            "s101_model_refactoring_actions_generic", "#refactoring actions (g)", Metric.ValueType.INT).create();

    /**
     * The size of the chosen set's name map, or 0 when no set qualifies.
     */
    public static final Metric CLASS_MAPPINGS = new Metric.Builder(
            "s101_model_class_mappings_generic", "#class mappings (g)", Metric.ValueType.INT).create();
    
    
    public static final Metric ALIGNMENT = new Metric.Builder(
            "s101_model_alignment_generic", "Alignment (g)", Metric.ValueType.PERCENT).create();
			
    
    /**
     * The key, name and description all use the project-name constant, and the sensor saves the
     * configured project name string under it.
     */
    public static final Metric GENERIC_PROJECT_NAME = MetricFactory.create(
            GenericPluginBase.PROJECT_NAME, GenericPluginBase.PROJECT_NAME, GenericPluginBase.PROJECT_NAME,  
            ValueType.DATA, 0, false, CoreMetrics.DOMAIN_GENERAL);

	/**
	 * Arrays.asList returns a fixed-size list, so callers cannot add to or remove from it.
	 */
	public List<Metric> getMetrics() {

        return Arrays.asList(
                ALIGNMENT,
                ARCH_DIAGRAMS,
                ARCH_VIOLATIONS,  
                ARCH_VIOLATIONS_WEIGHTED,
                BUILD_BREAKER,  
                CLASS_MAPPINGS,
                FAT_CONTAINER,
                FAT_DESIGN,
                FAT_MODULE,                
                MODEL, 
                REFACTORING_ACTIONS,
                SEQUENTIAL_ACTIONS,
                TANGLE_DESIGN,
                XS,
                XS_PERCENT,
                GENERIC_PROJECT_NAME);
	}

}
