/* Stand-in for the outside analysis engine: a run it refuses or cannot do. */
package com.miretra.assemblies.seaview.headless;

public class S101HeadlessException extends Exception {

	public S101HeadlessException(String message) {
		super(message);
	}
}
