/*
 * The answer to account creation: besides AbstractResponse's header, error and success, it returns
 * a remote device id, a remote account id and a list of USCISCase entries.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POSTNewAccountResponse extends AbstractResponse implements Serializable, Cloneable{


	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are ints that read 0 when the no-argument constructor is used and nothing sets
	 * them, so within this class an id of 0 cannot be told apart from an unset one.
	 */
	protected int remoteDeviceId;
	protected int remoteAccountId;
	protected List<USCISCase> uscisCaseList;

	public POSTNewAccountResponse() {
		super();
	}

	public POSTNewAccountResponse(USCISHeader uscisHeader, Error error, boolean success, int remoteDeviceId, int remoteAccountId,
			List<USCISCase> uscisCaseList) {
		super(uscisHeader, error, success);
		this.remoteDeviceId   = remoteDeviceId;
		this.remoteAccountId  = remoteAccountId;
		this.uscisCaseList    = uscisCaseList;
	}

	public int getRemoteDeviceId() {
		return remoteDeviceId;
	}

	public void setRemoteDeviceId(int remoteDeviceId) {
		this.remoteDeviceId = remoteDeviceId;
	}

	public int getRemoteAccountId() {
		return remoteAccountId;
	}

	public void setRemoteAccountId(int remoteAccountId) {
		this.remoteAccountId = remoteAccountId;
	}

	public List<USCISCase> getUscisCaseList() {
		if (uscisCaseList == null) {
			uscisCaseList = new ArrayList<USCISCase>();
		}
		return uscisCaseList;
	}
}
