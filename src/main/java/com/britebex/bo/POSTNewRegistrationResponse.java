/*
 * A response that adds an int verification code and a verification signature string to
 * AbstractResponse's header, error and success values.
 */
package com.britebex.bo;

import java.io.Serializable;

public class POSTNewRegistrationResponse extends AbstractResponse implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an int, so a code written with leading zeros loses them once stored, for example
	 * 0427 becomes 427; it reads 0 when never set.
	 */
	protected int verficationCode;
	protected String verficationSignature;

	public POSTNewRegistrationResponse() {
		super();
	}

	public POSTNewRegistrationResponse(USCISHeader uscisHeader, Error error, boolean success, int verficationCode, String verficationSignature) {
		super(uscisHeader, error, success);
		this.verficationCode      = verficationCode;
		this.verficationSignature = verficationSignature;
	}

	public int getVerficationCode() {
		return verficationCode;
	}

	public void setVerficationCode(int verficationCode) {
		this.verficationCode = verficationCode;
	}

	public String getVerficationSignature() {
		return verficationSignature;
	}

	public void setVerficationSignature(String verficationSignature) {
		this.verficationSignature = verficationSignature;
	}

}
