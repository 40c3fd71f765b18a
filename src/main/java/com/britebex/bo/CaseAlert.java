/*
 * A serializable record of one alert linked to a case number, holding an alert type, a seen flag,
 * a previous and a changed text, and four long time values. It is filled either by the
 * ten-argument constructor, which copies each argument into the field of the same name, or by the
 * no-argument constructor followed by setters, which suits a serializer or mapper that needs an
 * empty instance first.
 */
package com.britebex.bo;

import java.io.Serializable;

public class CaseAlert implements Serializable, Cloneable{

	/**
	 * Java serialization compares this value when reading a stream back, so it has to stay 1L
	 * while the stored fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	protected int id;
	protected String alertType;
	/**
	 * Starts false under the no-argument constructor, so a freshly built alert reads as unseen
	 * until setSeen(true) is called.
	 */
	protected boolean seen;
	protected String previousText;
	protected String changedText;
	/**
	 * No unit is fixed here; generatedTimestamp and the three date fields are plain longs that
	 * read 0 when never set.
	 */
	protected long generatedTimestamp;
	protected String caseNumber;
	protected long createDate;
	protected long updateDate;
	protected long synchDate;

	public CaseAlert(){}

	public CaseAlert(int id, String alertType, boolean seen, String previousText, String changedText,
			long generatedTimestamp, String caseNumber, long createDate, long updateDate, long synchDate) {
		this.id                 = id;
		this.alertType          = alertType;
		this.seen               = seen;
		this.previousText       = previousText;
		this.changedText        = changedText;
		this.generatedTimestamp = generatedTimestamp;
		this.caseNumber         = caseNumber;
		this.createDate         = createDate;
		this.updateDate         = updateDate;
		this.synchDate          = synchDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public String getPreviousText() {
		return previousText;
	}

	public void setPreviousText(String previousText) {
		this.previousText = previousText;
	}

	public String getChangedText() {
		return changedText;
	}

	public void setChangedText(String changedText) {
		this.changedText = changedText;
	}

	public long getGeneratedTimestamp() {
		return generatedTimestamp;
	}

	public void setGeneratedTimestamp(long generatedTimestamp) {
		this.generatedTimestamp = generatedTimestamp;
	}

	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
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

	public long getSynchDate() {
		return synchDate;
	}

	public void setSynchDate(long synchDate) {
		this.synchDate = synchDate;
	}

}
