package com.midador.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Data model class that contains details about the various data values of Priority Date section.
 *
 */
public class PriorityDateData implements Parcelable {

	/**
	 * Parcelable model for a priority date entry together with its alerts. Equality and hash use
	 * only mId, so two instances with null ids are equal.
	 */
	private Long mId;
	private String mCurrentDate;
	private String mUpcomingDate;
	private String mPassportCountry; 
	private String mPassportCountryCode;
	private String mPriorityDate;
	private String mMainCategory;
	private String mSubCategory;
	private String mAddTimeStamp; 
	private String mUpdateTimeStamp; 
	private String mUploadStatus;
	private List<PDAlertData> mAlertDataList;
	
	public PriorityDateData() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id comes back as -1 after unparceling. All writes must stay in the read order of
		// the Parcel constructor, with the alert list last.
		dest.writeLong((mId != null) ? mId : -1);
		dest.writeString(mCurrentDate);
		dest.writeString(mUpcomingDate);
		dest.writeString(mPassportCountry);
		dest.writeString(mPassportCountryCode);
		dest.writeString(mPriorityDate);
		dest.writeString(mMainCategory);
		dest.writeString(mSubCategory);
		dest.writeString(mAddTimeStamp);
		dest.writeString(mUpdateTimeStamp);
		dest.writeString(mUploadStatus);
		
		// writeList accepts a null list, and readArrayList then returns null, so mAlertDataList
		// may be null on either side. Each element is written as a Parcelable.
		dest.writeList(mAlertDataList);
	}
	
	private PriorityDateData(Parcel in) {
		mId = in.readLong();
		mCurrentDate = in.readString();
		mUpcomingDate = in.readString();
		mPassportCountry = in.readString();
		mPassportCountryCode = in.readString();
		mPriorityDate = in.readString();
		mMainCategory = in.readString();
		mSubCategory = in.readString();
		mAddTimeStamp = in.readString();
		mUpdateTimeStamp = in.readString();
		mUploadStatus = in.readString();
		
		// PDAlertData's class loader is needed to find the CREATOR of each list element. The raw
		// ArrayList is assigned without any element type check.
		mAlertDataList = in.readArrayList(PDAlertData.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PriorityDateData> CREATOR = new Parcelable.Creator<PriorityDateData>() {
		public PriorityDateData createFromParcel(Parcel in) {
			return new PriorityDateData(in);
		}

		public PriorityDateData[] newArray(int size) {
			return new PriorityDateData[size];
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
	 * @return the mCurrentDate
	 */
	public String getCurrentDate() {
		return mCurrentDate;
	}

	/**
	 * @param mCurrentDate the mCurrentDate to set
	 */
	public void setCurrentDate(String mCurrentDate) {
		this.mCurrentDate = mCurrentDate;
	}

	/**
	 * @return the mUpcomingDate
	 */
	public String getUpcomingDate() {
		return mUpcomingDate;
	}

	/**
	 * @param mUpcomingDate the mUpcomingDate to set
	 */
	public void setUpcomingDate(String mUpcomingDate) {
		this.mUpcomingDate = mUpcomingDate;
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
	 * @return the mAddTimeStamp
	 */
	public String getAddTimeStamp() {
		return mAddTimeStamp;
	}

	/**
	 * @param mAddTimeStamp the mAddTimeStamp to set
	 */
	public void setAddTimeStamp(String mAddTimeStamp) {
		this.mAddTimeStamp = mAddTimeStamp;
	}

	/**
	 * @return the mUpdateTimeStamp
	 */
	public String getUpdateTimeStamp() {
		return mUpdateTimeStamp;
	}

	/**
	 * @param mUpdateTimeStamp the mUpdateTimeStamp to set
	 */
	public void setUpdateTimeStamp(String mUpdateTimeStamp) {
		this.mUpdateTimeStamp = mUpdateTimeStamp;
	}

	/**
	 * @return the mUploadStatus
	 */
	public String getUploadStatus() {
		return mUploadStatus;
	}

	/**
	 * @param mUploadStatus the mUploadStatus to set
	 */
	public void setUploadStatus(String mUploadStatus) {
		this.mUploadStatus = mUploadStatus;
	}

	/**
	 * @return the mAlertDataList
	 */
	public List<PDAlertData> getAlertDataList() {
		return mAlertDataList;
	}

	/**
	 * @param mAlertDataList the mAlertDataList to set
	 */
	public void setAlertDataList(List<PDAlertData> mAlertDataList) {
		this.mAlertDataList = mAlertDataList;
	}
	
	/**
	 * Update fields of PDData.
	 * Note that this method will not update PD Id.
	 * @param fgnDateData: the object with updated fields.
	 */
	public void updateByPDId(PriorityDateData fgnDateData) {
		
		// Copies every field except mId, so equals and hashCode are unaffected. The alert list is
		// shared by reference with fgnDateData, not copied, so later changes to that list show up
		// in both objects. A null argument throws NullPointerException.
		this.mCurrentDate = fgnDateData.mCurrentDate;
		this.mUpcomingDate = fgnDateData.mUpcomingDate;
		this.mPassportCountry = fgnDateData.mPassportCountry;
		this.mPassportCountryCode = fgnDateData.mPassportCountryCode;
		this.mPriorityDate = fgnDateData.mPriorityDate;
		this.mMainCategory = fgnDateData.mMainCategory;
		this.mSubCategory = fgnDateData.mSubCategory;
		this.mAddTimeStamp = fgnDateData.mAddTimeStamp;
		this.mUpdateTimeStamp = fgnDateData.mUpdateTimeStamp;
		this.mUploadStatus = fgnDateData.mUploadStatus;
		this.mAlertDataList = fgnDateData.mAlertDataList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PriorityDateData that = (PriorityDateData) o;

		return !(mId != null ? !mId.equals(that.mId) : that.mId != null);

	}

	@Override
	public int hashCode() {
		return mId != null ? mId.hashCode() : 0;
	}
}
