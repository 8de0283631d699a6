/*
 * Wraps Metric.Builder in two static factories: the full one also sets description, direction,
 * qualitative flag and domain, while the short one leaves those at the builder's defaults. The
 * private constructor prevents instances.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.measures.Metric;

/**
 * Builds the metrics that S101Metrics, DotNetMetrics and GenericMetrics declare.
 */
public final class MetricFactory {

	private MetricFactory() {
	}

	public static Metric create(String key, String name, String description, Metric.ValueType type,
			int direction, boolean qualitative, String domain) {
		return new Metric.Builder(key, name, type).setDescription(description).setDirection(direction)
				.setQualitative(qualitative).setDomain(domain).create();
	}

	public static Metric create(String key, String name, Metric.ValueType type) {
		return new Metric.Builder(key, name, type).create();
	}
}
