package com.britebex.bo;

import java.io.Serializable;

/*This is the base of every response from the USCIS server: its header, an error if any and whether the call succeeded*/
public class AbstractResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	protected USCISHeader uscisHeader;
	protected Error error;
	protected boolean success;

	public AbstractResponse() {}

	public AbstractResponse(USCISHeader uscisHeader, Error error, boolean success) {
		this.uscisHeader = uscisHeader;
		this.error       = error;
		this.success     = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
