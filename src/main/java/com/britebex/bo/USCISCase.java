/*
 * Holds one case record as plain serializable fields: identifiers, status text, type, sub-type,
 * passport country, service center, an image as bytes or as a URL, and its alerts. The three dates
 * are longs that stay 0 until set. Setters store the reference they are given, so an image array
 * passed in stays shared with the caller. The alert list is the only member with logic: it is
 * created lazily the first time it is read.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A case as the back-end stores it, with its alerts. Dates are epoch milliseconds.
 */
public class USCISCase implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected long createDate;
	protected long updateDate;
	protected String caseName;
	protected String caseNumber;
	protected String caseResult;
	protected String caseStatus;
	protected String caseType;
	protected String caseSubType;
	/**
	 * Like the create and update dates, this is a long and is left at 0 until setDateApplied is
	 * called.
	 */
	protected long dateApplied;
	protected byte[] image;
	protected String imageURL;
	protected String passportCountry;
	protected String serviceCenter;
	protected List<CaseAlert> caseAlertList;

	public USCISCase() {}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	public String getCaseResult() {
		return caseResult;
	}

	public void setCaseResult(String caseResult) {
		this.caseResult = caseResult;
	}

	public String getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}

	public String getCaseType() {
		return caseType;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public String getCaseSubType() {
		return caseSubType;
	}

	public void setCaseSubType(String caseSubType) {
		this.caseSubType = caseSubType;
	}

	public long getDateApplied() {
		return dateApplied;
	}

	public void setDateApplied(long dateApplied) {
		this.dateApplied = dateApplied;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getPassportCountry() {
		return passportCountry;
	}

	public void setPassportCountry(String passportCountry) {
		this.passportCountry = passportCountry;
	}

	public String getServiceCenter() {
		return serviceCenter;
	}

	public void setServiceCenter(String serviceCenter) {
		this.serviceCenter = serviceCenter;
	}

	/**
	 * Never returns null; an empty list is created on first call and kept.
	 */
	public List<CaseAlert> getCaseAlertList() {
		// No setter exists for the alert list, so callers add alerts to the list this returns.
		// Because the same instance is kept, those additions stay in the case.
		if (caseAlertList == null) {
			caseAlertList = new ArrayList<CaseAlert>();
		}
		return caseAlertList;
	}
}
