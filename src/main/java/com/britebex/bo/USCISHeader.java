/*
 * The common header that AbstractRequest holds and the response constructors hand on, carrying a
 * device security token, timezone id, app version and device type, plus two int remote ids. It is
 * built either with all six values at once or empty and then filled through setters.
 */
package com.britebex.bo;

import java.io.Serializable;

public class USCISHeader implements Serializable, Cloneable {

	/**
	 * Java serialization checks this value on reading, so it must stay 1L while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	protected String deviceSecurityToken;
	protected String deviceTimezoneId;
	protected String appVersion;
	protected String deviceType;

	/**
	 * deviceRemoteId and userRemoteId are ints that stay 0 under the no-argument constructor, so a
	 * header built that way and never set carries 0 for both.
	 */
	protected int deviceRemoteId;
	protected int userRemoteId;

	public USCISHeader(){}

	/**
	 * The first four parameters are all Strings, so passing them in the wrong order still compiles
	 * and stores each value in the wrong field.
	 */
	public USCISHeader(String deviceSecurityToken, String deviceTimezoneId, String appVersion, String deviceType, int deviceRemoteId, int userRemoteId) {
		this.deviceSecurityToken = deviceSecurityToken;
		this.deviceTimezoneId = deviceTimezoneId;
		this.appVersion = appVersion;
		this.deviceType = deviceType;
		this.deviceRemoteId = deviceRemoteId;
		this.userRemoteId = userRemoteId;
	}

	public String getDeviceSecurityToken() {
		return deviceSecurityToken;
	}

	public void setDeviceSecurityToken(String deviceSecurityToken) {
		this.deviceSecurityToken = deviceSecurityToken;
	}

	public String getDeviceTimezoneId() {
		return deviceTimezoneId;
	}

	public void setDeviceTimezoneId(String deviceTimezoneId) {
		this.deviceTimezoneId = deviceTimezoneId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceRemoteId() {
		return deviceRemoteId;
	}

	public void setDeviceRemoteId(int deviceRemoteId) {
		this.deviceRemoteId = deviceRemoteId;
	}

	public int getUserRemoteId() {
		return userRemoteId;
	}

	public void setUserRemoteId(int userRemoteId) {
		this.userRemoteId = userRemoteId;
	}
}
