/*
 * Holds one device's details for transfer: its identifier, type and type detail, authorized and
 * active flags, push registration key, security token, timezone, app version, country, language,
 * and creation and update times. Every field is protected and is set either in declaration order
 * by the fifteen-argument constructor or one at a time through setters after the no-argument
 * constructor.
 */
package com.britebex.bo;

import java.io.Serializable;

public class Device implements Serializable, Cloneable{

	/**
	 * Java serialization checks this value when reading a stream back, so it must stay 1L while
	 * the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	protected int id;
	protected String deviceIdentifier;
	protected String deviceType;
	protected String deviceTypeDetail;
	/**
	 * authorized and deviceActive are separate flags; both start false under the no-argument
	 * constructor, so a device built that way reads as unauthorized and inactive until each is
	 * set.
	 */
	protected boolean authorized;
	protected boolean deviceActive;
	protected String pushRegistrationKey;
	/**
	 * Held as a plain String and, since the field is not transient, written out by Java
	 * serialization together with the rest of the object.
	 */
	protected String securityToken;
	protected String timezoneId;
	/**
	 * Stored beside timezoneId rather than derived from it; nothing in this class checks the two
	 * against each other.
	 */
	protected boolean daylightSavings;
	protected long createDate;
	protected long updateDate;
	protected String appVersion;
	protected String deviceCountry;
	protected String deviceLanguage;

	public Device(){}

	/**
	 * The argument order must match the field list exactly, because neighbouring parameters share
	 * types: swapping deviceType and deviceTypeDetail, or authorized and deviceActive, still
	 * compiles but stores each value in the other field.
	 */
	public Device(int id, String deviceIdentifier, String deviceType, String deviceTypeDetail, boolean authorized, boolean deviceActive,
			String pushRegistrationKey, String securityToken, String timezoneId, boolean daylightSavings, long createDate,
			long updateDate, String appVersion, String deviceCountry, String deviceLanguage) {
		this.id                   = id;
		this.deviceIdentifier     = deviceIdentifier;
		this.deviceType           = deviceType;
		this.deviceTypeDetail     = deviceTypeDetail;
		this.authorized           = authorized;
		this.deviceActive         = deviceActive;
		this.pushRegistrationKey  = pushRegistrationKey;
		this.securityToken        = securityToken;
		this.timezoneId           = timezoneId;
		this.daylightSavings      = daylightSavings;
		this.createDate           = createDate;
		this.updateDate           = updateDate;
		this.appVersion           = appVersion;
		this.deviceCountry        = deviceCountry;
		this.deviceLanguage       = deviceLanguage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceTypeDetail() {
		return deviceTypeDetail;
	}

	public void setDeviceTypeDetail(String deviceTypeDetail) {
		this.deviceTypeDetail = deviceTypeDetail;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public boolean isDeviceActive() {
		return deviceActive;
	}

	public void setDeviceActive(boolean deviceActive) {
		this.deviceActive = deviceActive;
	}

	public String getPushRegistrationKey() {
		return pushRegistrationKey;
	}

	public void setPushRegistrationKey(String pushRegistrationKey) {
		this.pushRegistrationKey = pushRegistrationKey;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}

	public boolean isDaylightSavings() {
		return daylightSavings;
	}

	public void setDaylightSavings(boolean daylightSavings) {
		this.daylightSavings = daylightSavings;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceCountry() {
		return deviceCountry;
	}

	public void setDeviceCountry(String deviceCountry) {
		this.deviceCountry = deviceCountry;
	}

	public String getDeviceLanguage() {
		return deviceLanguage;
	}

	public void setDeviceLanguage(String deviceLanguage) {
		this.deviceLanguage = deviceLanguage;
	}

}
