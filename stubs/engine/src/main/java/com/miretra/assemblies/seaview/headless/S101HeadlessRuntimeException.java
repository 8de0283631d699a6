/* Stand-in for the outside analysis engine: a configuration it cannot read. */
package com.miretra.assemblies.seaview.headless;

public class S101HeadlessRuntimeException extends RuntimeException {

	public S101HeadlessRuntimeException(String message) {
		super(message);
	}
}
