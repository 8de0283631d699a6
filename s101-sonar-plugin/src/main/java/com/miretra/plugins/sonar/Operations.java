/*
 * Holds four Structure101 goal names, matching strings in S101MavenPluginHandler.getGoals, and
 * hands each out as an Operation.
 */
package com.miretra.plugins.sonar;

import com.miretra.plugins.sonar.configure.Operation;

public enum Operations {

	REPORT_SUMMARY	("report-summary"),
	REPORT_METRICS	("report-metrics"),
	REPORT_ARCHITECTURE ("report-architecture"),
	REPORT_ACTIONS ("report-actions");
	
	private String operation;

	private Operations(String operation) {
		this.operation = operation;
	}
	
	/**
	 * Builds a new Operation from the stored goal string on every call.
	 */
	public Operation getOperation() {
		return new Operation(operation);
	}
}
