/*
 * Collects an account's identity, login, contact and profile-image fields, together with a
 * UserPreference. The class exposes only setters, so nothing here reads the fields back. Dates are
 * longs that stay 0 until set, and arrays and objects are stored by reference as passed.
 */
package com.britebex.bo;

import java.io.Serializable;

/**
 * The account a device registers with the back-end, with its notification preferences.
 */
public class UserAccount implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected long createDate;
	protected long updateDate;
	protected long synchDate;
	protected String loginType;
	protected String firstName;
	protected String lastName;
	protected String uniqueLoginName;
	protected String loginPasswd;
	protected String emailId;
	protected byte[] profileImage;
	protected String profileImageUrl;
	/**
	 * Held by reference, so a later change to the passed UserPreference shows through this
	 * account.
	 */
	protected UserPreference userPreference;

	public UserAccount() {}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public void setSynchDate(long synchDate) {
		this.synchDate = synchDate;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setUniqueLoginName(String uniqueLoginName) {
		this.uniqueLoginName = uniqueLoginName;
	}

	public void setLoginPasswd(String loginPasswd) {
		this.loginPasswd = loginPasswd;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setProfileImage(byte[] profileImage) {
		this.profileImage = profileImage;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setUserPreference(UserPreference userPreference) {
		this.userPreference = userPreference;
	}

}
