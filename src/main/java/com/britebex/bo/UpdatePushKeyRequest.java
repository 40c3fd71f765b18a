/*
 * A request that carries a new push key and a new security token alongside the AbstractRequest
 * header, whose deviceSecurityToken field holds a token of its own.
 */
package com.britebex.bo;

import java.io.Serializable;

public class UpdatePushKeyRequest extends AbstractRequest implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	protected String pushKey;
	protected String newSecurityToken;

	public UpdatePushKeyRequest(){}

	/**
	 * pushKey and newSecurityToken are stored as given with no check, so either may be null.
	 */
	public UpdatePushKeyRequest(USCISHeader uscisHeader, String pushKey, String newSecurityToken) {
		super(uscisHeader);
		this.pushKey          = pushKey;
		this.newSecurityToken = newSecurityToken;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getNewSecurityToken() {
		return newSecurityToken;
	}

	public void setNewSecurityToken(String newSecurityToken) {
		this.newSecurityToken = newSecurityToken;
	}

}
