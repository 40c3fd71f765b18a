package com.midador.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data model class that contains Priority Date Result details.
 *
 */
public class PriorityDateResultData implements Parcelable {

	/**
	 * Parcelable result of a priority date lookup. Equality and hash use only mId.
	 */
	private Long mId;
	private String mCurrentStatus;
	private String mPassportCountry; 
	private String mPassportCountryCode;
	private String mPriorityDate;
	private String mMainCategory;
	private String mSubCategory;
	private String mCurrentCutoffDate; 
	private String mUpcomingCutoffDate; 
	
	public PriorityDateResultData() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mCurrentStatus is written last although it is declared first. The Parcel constructor
		// reads in this same order, so both must change together. A null id becomes -1 after the
		// round trip.
		dest.writeLong((mId != null) ? mId : -1);
		dest.writeString(mPassportCountry);
		dest.writeString(mPassportCountryCode);
		dest.writeString(mPriorityDate);
		dest.writeString(mMainCategory);
		dest.writeString(mSubCategory);
		dest.writeString(mCurrentCutoffDate);
		dest.writeString(mUpcomingCutoffDate);
		dest.writeString(mCurrentStatus);
	}
	
	/**
	 * Field order here must mirror writeToParcel exactly; moving one read shifts every later
	 * field.
	 */
	private PriorityDateResultData(Parcel in) {
		mId = in.readLong();
		mPassportCountry = in.readString();
		mPassportCountryCode = in.readString();
		mPriorityDate = in.readString();
		mMainCategory = in.readString();
		mSubCategory = in.readString();
		mCurrentCutoffDate = in.readString();
		mUpcomingCutoffDate = in.readString();
		mCurrentStatus = in.readString();
	}
	
	private String getCurrentTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd, yyyy 'at' hh:mm:ss a");
	    return dateFormat.format(new Date());
	}
	
	public static final Parcelable.Creator<PriorityDateResultData> CREATOR = new Parcelable.Creator<PriorityDateResultData>() {
		public PriorityDateResultData createFromParcel(Parcel in) {
			return new PriorityDateResultData(in);
		}

		public PriorityDateResultData[] newArray(int size) {
			return new PriorityDateResultData[size];
		}
	};

	/**
	 * @return the mId
	 */
	public Long getId() {
		return mId;
	}

	/**
	 * @param mId the mId to set
	 */
	public void setId(Long mId) {
		this.mId = mId;
	}

	/**
	 * @return the mPassportCountry
	 */
	public String getPassportCountry() {
		return mPassportCountry;
	}

	/**
	 * @param mPassportCountry the mPassportCountry to set
	 */
	public void setPassportCountry(String mPassportCountry) {
		this.mPassportCountry = mPassportCountry;
	}

	/**
	 * @return the mPassportCountryCode
	 */
	public String getPassportCountryCode() {
		return mPassportCountryCode;
	}

	/**
	 * @param mPassportCountryCode the mPassportCountryCode to set
	 */
	public void setPassportCountryCode(String mPassportCountryCode) {
		this.mPassportCountryCode = mPassportCountryCode;
	}

	/**
	 * @return the mPriorityDate
	 */
	public String getPriorityDate() {
		return mPriorityDate;
	}

	/**
	 * @param mPriorityDate the mPriorityDate to set
	 */
	public void setPriorityDate(String mPriorityDate) {
		this.mPriorityDate = mPriorityDate;
	}

	/**
	 * @return the mMainCategory
	 */
	public String getMainCategory() {
		return mMainCategory;
	}

	/**
	 * @param mMainCategory the mMainCategory to set
	 */
	public void setMainCategory(String mMainCategory) {
		this.mMainCategory = mMainCategory;
	}

	/**
	 * @return the mSubCategory
	 */
	public String getSubCategory() {
		return mSubCategory;
	}

	/**
	 * @param mSubCategory the mSubCategory to set
	 */
	public void setSubCategory(String mSubCategory) {
		this.mSubCategory = mSubCategory;
	}

	/**
	 * @return the mCurrentCutoffDate
	 */
	public String getCurrentCutoffDate() {
		return mCurrentCutoffDate;
	}

	/**
	 * @param mCurrentCutoffDate the mCurrentCutoffDate to set
	 */
	public void setCurrentCutoffDate(String mCurrentCutoffDate) {
		this.mCurrentCutoffDate = mCurrentCutoffDate;
	}

	/**
	 * @return the mUpcomingCutoffDate
	 */
	public String getUpcomingCutoffDate() {
		return mUpcomingCutoffDate;
	}

	/**
	 * @param mUpcomingCutoffDate the mUpcomingCutoffDate to set
	 */
	public void setUpcomingCutoffDate(String mUpcomingCutoffDate) {
		this.mUpcomingCutoffDate = mUpcomingCutoffDate;
	}

	/**
	 * @return the mCurrentStatus
	 */
	public String getCurrentStatus() {
		return mCurrentStatus;
	}

	/**
	 * @param mCurrentStatus the mCurrentStatus to set
	 */
	public void setCurrentStatus(String mCurrentStatus) {
		this.mCurrentStatus = mCurrentStatus;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PriorityDateResultData that = (PriorityDateResultData) o;

		// Only mId is compared, so two instances with null ids are equal whatever their other
		// fields hold.
		return !(mId != null ? !mId.equals(that.mId) : that.mId != null);

	}

	@Override
	public int hashCode() {
		return mId != null ? mId.hashCode() : 0;
	}
}
