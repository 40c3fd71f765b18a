/*
 * Holds a user's notification settings as five boolean flags, vb, case, pd, news and real-time,
 * together with an id and three long time values. It is filled either by the nine-argument
 * constructor, which copies each argument into its field, or by setters after the no-argument
 * constructor.
 */
package com.britebex.bo;

import java.io.Serializable;

public class UserPreference implements Serializable, Cloneable{

	/**
	 * Java serialization compares this value when reading a stream back, so it must stay 1L while
	 * the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	protected int id;
	/**
	 * Under the no-argument constructor all five flags start false, so a preference built that way
	 * has every notification off until a setter turns one on.
	 */
	protected boolean vbNotification;
	protected boolean caseNotification;
	protected boolean pdNotification;
	protected boolean newsNotification;
	protected boolean realTimeNotification;
	protected long createDate;
	protected long updateDate;
	protected long synchDate;

	public UserPreference(){}

	/**
	 * The five boolean parameters come in a fixed order and share one type, so swapping two of
	 * them still compiles but switches on the wrong notification.
	 */
	public UserPreference(int id, boolean vbNotification, boolean caseNotification, boolean pdNotification, boolean newsNotification,
			boolean realTimeNotification, long createDate, long updateDate, long synchDate) {
		this.id                   = id;
		this.vbNotification       = vbNotification;
		this.caseNotification     = caseNotification;
		this.pdNotification       = pdNotification;
		this.newsNotification     = newsNotification;
		this.realTimeNotification = realTimeNotification;
		this.createDate           = createDate;
		this.updateDate           = updateDate;
		this.synchDate            = synchDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isVbNotification() {
		return vbNotification;
	}

	public void setVbNotification(boolean vbNotification) {
		this.vbNotification = vbNotification;
	}

	public boolean isCaseNotification() {
		return caseNotification;
	}

	public void setCaseNotification(boolean caseNotification) {
		this.caseNotification = caseNotification;
	}

	public boolean isPdNotification() {
		return pdNotification;
	}

	public void setPdNotification(boolean pdNotification) {
		this.pdNotification = pdNotification;
	}

	public boolean isNewsNotification() {
		return newsNotification;
	}

	public void setNewsNotification(boolean newsNotification) {
		this.newsNotification = newsNotification;
	}

	public boolean isRealTimeNotification() {
		return realTimeNotification;
	}

	public void setRealTimeNotification(boolean realTimeNotification) {
		this.realTimeNotification = realTimeNotification;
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
