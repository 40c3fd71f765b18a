/*
 * Carries two strings, a device identifier and an email id, next to the header inherited from
 * AbstractRequest.
 */
package com.britebex.bo;

import java.io.Serializable;

/*
 * The object will be used for user registration using email address.
 *
 */
public class POSTNewRegistrationRequest extends AbstractRequest implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected String deviceIdentifier;
	protected String userEmailId;

	public POSTNewRegistrationRequest() {}

	/**
	 * Both strings are stored exactly as given, with no format or null check, so a null or
	 * malformed email passes through this object unchanged.
	 */
	public POSTNewRegistrationRequest(USCISHeader uscisHeader, String deviceIdentifier, String userEmailId) {
		super(uscisHeader);
		this.deviceIdentifier = deviceIdentifier;
		this.userEmailId = userEmailId;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public String getUserEmailId() {
		return userEmailId;
	}

	public void setUserEmailId(String userEmailId) {
		this.userEmailId = userEmailId;
	}
}
