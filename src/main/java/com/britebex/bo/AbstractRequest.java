package com.britebex.bo;

import java.io.Serializable;

/*This is a abstract request for all non GET request objects. This contains the USCIS header*/
public class AbstractRequest implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every request subclass; stays null when the no-argument constructor is used until
	 * a header is set.
	 */
	protected USCISHeader uscisHeader;

	public AbstractRequest(){}

	public AbstractRequest(USCISHeader uscisHeader) {
		this.uscisHeader = uscisHeader;
	}

	public USCISHeader getUscisHeader() {
		return uscisHeader;
	}

	public void setUscisHeader(USCISHeader uscisHeader) {
		this.uscisHeader = uscisHeader;
	}
}
