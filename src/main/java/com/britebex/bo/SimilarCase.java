/*
 * Pairs a case status string with an int totalCount and a long dateApplied; GETSimilarCaseResponse
 * returns a list of these.
 */
package com.britebex.bo;

import java.io.Serializable;

/*
 * Model for holding the similar case.
 *
 */
public class SimilarCase implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected String caseStatus;
	/**
	 * As an int this holds counts only up to Integer.MAX_VALUE, 2,147,483,647, and it reads 0 when
	 * never set.
	 */
	protected int totalCount;
	protected long dateApplied;

	public SimilarCase() {}

	public SimilarCase(String caseStatus, int totalCount, long dateApplied) {
		this.caseStatus  = caseStatus;
		this.totalCount  = totalCount;
		this.dateApplied = dateApplied;
	}

	public String getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public long getDateApplied() {
		return dateApplied;
	}

	public void setDateApplied(long dateApplied) {
		this.dateApplied = dateApplied;
	}

}
