/*
 * Adds no fields of its own; it only exposes AbstractResponse's header, error and success values
 * through two constructors.
 */
package com.britebex.bo;

import java.io.Serializable;

public class GenericResponse extends AbstractResponse implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	public GenericResponse() {
		super();		
	}

	public GenericResponse(USCISHeader uscisHeader, Error error, boolean success) {
		super(uscisHeader, error, success);
	}
}
