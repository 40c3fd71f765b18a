/*
 * Carries a case's number, type, sub-type and passport country as a request, on top of what
 * AbstractRequest holds. Each field starts null and is only set and read through its plain getter
 * and setter; nothing here checks the values or links them to each other.
 */
package com.britebex.bo;

import java.io.Serializable;

/**
 * Asks the back-end for the other accounts' cases of the same type, sub-type and passport country.
 */
public class GETSimilarCaseRequest extends AbstractRequest implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected String caseNumber;
	protected String caseType;
	protected String caseSubType;
	protected String passportCountry;

	public GETSimilarCaseRequest() {}

	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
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

	public String getPassportCountry() {
		return passportCountry;
	}

	public void setPassportCountry(String passportCountry) {
		this.passportCountry = passportCountry;
	}

}
