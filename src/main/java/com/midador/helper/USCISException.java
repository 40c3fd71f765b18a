/*
 * Unchecked exception whose getMessage returns exactly the text given at construction.
 */
package com.midador.helper;

public class USCISException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String message;

	public USCISException(String message) {

		this.message = message;
	}

	public String getMessage() {

		return message;
	}

}
