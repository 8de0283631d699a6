/* Stand-in for the outside analysis engine: no class was found to analyse. */
package com.miretra.foundation.xb;

public class EmptyBaseException extends Exception {

	public EmptyBaseException(String message) {
		super(message);
	}
}
