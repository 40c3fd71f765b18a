/*
 * A request for creating an account, bundling a Device, a UserAccount and a list of USCISCase
 * entries with the header from AbstractRequest.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POSTNewAccountRequest extends AbstractRequest implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	protected Device device;
	protected UserAccount userAccount;
	protected List<USCISCase> uscisCaseList;

	public POSTNewAccountRequest(){}

	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show in this
	 * request; passing null leaves getUscisCaseList to create an empty list.
	 */
	public POSTNewAccountRequest(USCISHeader uscisHeader, Device device, UserAccount userAccount, List<USCISCase> uscisCaseList) {
		super(uscisHeader);
		this.device       = device;
		this.userAccount  = userAccount;
		this.uscisCaseList = uscisCaseList;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public List<USCISCase> getUscisCaseList() {
		if (uscisCaseList == null) {
			uscisCaseList = new ArrayList<USCISCase>();
		}
		return uscisCaseList;
	}
}
