/*
 * Wraps a list of Error values; getUnexpectedError creates an empty ArrayList when none was given,
 * so it never returns null and callers add errors straight to the returned list.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorCollection implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	protected List<Error> unexpectedError;

	public ErrorCollection(){}

	public ErrorCollection(List<Error> unexpectedError) {
		this.unexpectedError = unexpectedError;
	}

	public List<Error> getUnexpectedError() {
		if (unexpectedError == null) {
			unexpectedError = new ArrayList<Error>();
		}
		return unexpectedError;
	}
}
