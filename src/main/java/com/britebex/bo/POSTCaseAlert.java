/*
 * A request that pairs a list of CaseAlert entries with one USCISCase, on top of the header kept
 * by AbstractRequest.
 */
package com.britebex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POSTCaseAlert extends AbstractRequest implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected List<CaseAlert> caseAlertList;
	protected USCISCase caseData;

	public POSTCaseAlert(){}

	public POSTCaseAlert(USCISHeader uscisHeader, List<CaseAlert> caseAlertList, USCISCase caseData) {
		super(uscisHeader);
		this.caseAlertList = caseAlertList;
		this.caseData      = caseData;
	}

	/**
	 * Creates the list on first call so it is never null here; code in the package reading the
	 * protected field directly can still see null.
	 */
	public List<CaseAlert> getCaseAlertList() {
		if (caseAlertList == null) {
			caseAlertList = new ArrayList<CaseAlert>();
		}
		return caseAlertList;
	}

	public USCISCase getCaseData() {
		return caseData;
	}

	public void setCaseData(USCISCase caseData) {
		this.caseData = caseData;
	}
}
