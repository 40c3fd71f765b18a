/*
 * Models one case-status notification and stores it as a row of case_notification_table, with a
 * Parcel form for passing it between Android components. save inserts the object as a new unseen
 * row and keeps the returned row id. The static readers rebuild up to five objects through
 * createCaseNotificationDataFromCursor, newest first. updateAsSeen marks every stored row as seen.
 * Each database method opens its own DatabaseHandler and closes the database before returning, so
 * no connection is shared between calls. Equality and hashing use only the row id.
 */
package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.db.DatabaseHandler;
import com.midador.helper.USCISDateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model class that contains details of a case notification.
 *
 */
public class CaseNotificationData implements Parcelable {

	/**
	 * Null until save assigns the insert result or the cursor mapper copies case_notification_id;
	 * equals and hashCode depend on it alone.
	 */
	private Long mId;
	private String mDateApplied;
	private String mPassportCountry; 
	/**
	 * Stored in the database as the text "false" or "true", and in a Parcel as the int 1 or 0.
	 */
	private boolean mNotificationSeen;
	private String mPreviousStatus;
	private String mCurrentStatus;
	private String mType;
	private String mSubType;
	private String mServiceCenter;
	private String mSimilarCaseNumber;
	private String mGeneratedTimeStamp;
	private String mDateAdded;
	
	public CaseNotificationData() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id is written as -1 because a primitive long is written, so an unsaved object
		// comes back from a Parcel with id -1 rather than null and no longer equals its source.
		dest.writeLong((mId != null) ? mId : -1);
		// Strings must be written in exactly the order the Parcel constructor reads them; service
		// center is written last, after the date added, not beside the similar case number.
		dest.writeString(mDateApplied);
		dest.writeString(mPassportCountry);
		dest.writeInt(mNotificationSeen ? 1 : 0);
		dest.writeString(mPreviousStatus);
		dest.writeString(mCurrentStatus);
		dest.writeString(mType);
		dest.writeString(mSubType);
		dest.writeString(mSimilarCaseNumber);
		dest.writeString(mGeneratedTimeStamp);
		dest.writeString(mDateAdded);
		dest.writeString(mServiceCenter);
	}
	
	/**
	 * Reads fields in the same sequence writeToParcel wrote them; any reordering on either side
	 * shifts every later value into the wrong field.
	 */
	private CaseNotificationData(Parcel in) {
		mId = in.readLong();
		mDateApplied = in.readString();
		mPassportCountry = in.readString();
		mNotificationSeen = (in.readInt() == 1);
		mPreviousStatus = in.readString(); 
		mCurrentStatus = in.readString();
		mType = in.readString();
		mSubType = in.readString();
		mSimilarCaseNumber = in.readString();
		mGeneratedTimeStamp = in.readString();
		mDateAdded = in.readString();
		mServiceCenter = in.readString();
	}
	
	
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
	 * @return the mDateApplied
	 */
	public String getDateApplied() {
		return mDateApplied;
	}
	
	/**
	 * @return the mNotificationSeen
	 */
	public boolean isNotificationSeen() {
		return mNotificationSeen;
	}

	/**
	 * @param mNotificationSeen the mNotificationSeen to set
	 */
	public void setNotificationSeen(boolean mNotificationSeen) {
		this.mNotificationSeen = mNotificationSeen;
	}

	/**
	 * @param mDateApplied the mDateApplied to set
	 */
	public void setDateApplied(String mDateApplied) {
		this.mDateApplied = mDateApplied;
	}

	/**
	 * @return the mPreviousStatus
	 */
	public String getPreviousStatus() {
		return mPreviousStatus;
	}

	/**
	 * @param mPreviousStatus the mPreviousStatus to set
	 */
	public void setPreviousStatus(String mPreviousStatus) {
		this.mPreviousStatus = mPreviousStatus;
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

	/**
	 * @return the mType
	 */
	public String getType() {
		return mType;
	}

	/**
	 * @param mType the mType to set
	 */
	public void setType(String mType) {
		this.mType = mType;
	}

	/**
	 * @return the mSubType
	 */
	public String getSubType() {
		return mSubType;
	}

	/**
	 * @param mSubType the mSubType to set
	 */
	public void setSubType(String mSubType) {
		this.mSubType = mSubType;
	}
	
	/**
	 * @return the mSimilarCaseNumber
	 */
	public String getSimilarCaseNumber() {
		return mSimilarCaseNumber;
	}

	/**
	 * @param mSimilarCaseNumber the mSimilarCaseNumber to set
	 */
	public void setSimilarCaseNumber(String mSimilarCaseNumber) {
		this.mSimilarCaseNumber = mSimilarCaseNumber;
	}

	/**
	 * @return the mGeneratedTimeStamp
	 */
	public String getGeneratedTimeStamp() {
		return mGeneratedTimeStamp;
	}

	/**
	 * @param mGeneratedTimeStamp the mGeneratedTimeStamp to set
	 */
	public void setGeneratedTimeStamp(String mGeneratedTimeStamp) {
		this.mGeneratedTimeStamp = mGeneratedTimeStamp;
	}

	
	/**
	 * @return the mServiceCenter
	 */
	public String getServiceCenter() {
		return mServiceCenter;
	}

	/**
	 * @param mServiceCenter the mServiceCenter to set
	 */
	public void setServiceCenter(String mServiceCenter) {
		this.mServiceCenter = mServiceCenter;
	}

	/**
	 * Save this data into the database.
	 */
	public void save(Context context) {
		DatabaseHandler helper = new DatabaseHandler(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("case_notification_similar_no", getSimilarCaseNumber());
		values.put("case_notification_type", getType());
		values.put("case_notification_sub_type", getSubType());
		values.put("case_notification_timestamp", getGeneratedTimeStamp());
		values.put("case_notification_changed_text", getCurrentStatus());
		values.put("case_notification_older_text", getPreviousStatus());
		values.put("case_notification_passport_ctry", getPassportCountry());
		values.put("case_notification_date_applied", getDateApplied());
		values.put("case_notification_add_timestamp", USCISDateUtil.getCurrentTimestampForDB());
		// This literal must match the "false" selection argument in getAllUnseenOrderedByDate and
		// be readable by Boolean.parseBoolean in the cursor mapper.
		values.put("case_notification_seen", "false");
		values.put("case_notification_service_center", getServiceCenter());
 // Inserting Row
		long id = database.insert("case_notification_table", null, values);
		database.close();

		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so a failed save
		// leaves the id at -1.
		setId(id);
	}
	
	/**
	 * Expects the cursor to be positioned on a row that holds all the columns named here; the add
	 * timestamp column is not copied back into the object.
	 */
	private static CaseNotificationData createCaseNotificationDataFromCursor(Cursor cursor){
		CaseNotificationData data = new CaseNotificationData();
		data.setId(cursor.getLong(cursor.getColumnIndex("case_notification_id")));
		data.setDateApplied(cursor.getString(cursor.getColumnIndex("case_notification_date_applied")));
		data.setPassportCountry(cursor.getString(cursor.getColumnIndex("case_notification_passport_ctry")));
		data.setType(cursor.getString(cursor.getColumnIndex("case_notification_type")));
		data.setSubType(cursor.getString(cursor.getColumnIndex("case_notification_sub_type")));
		data.setServiceCenter(cursor.getString(cursor.getColumnIndex("case_notification_service_center")));
		data.setCurrentStatus(cursor.getString(cursor.getColumnIndex("case_notification_changed_text")));
		data.setPreviousStatus(cursor.getString(cursor.getColumnIndex("case_notification_older_text")));
		data.setSimilarCaseNumber(cursor.getString(cursor.getColumnIndex("case_notification_similar_no")));
		data.setGeneratedTimeStamp(cursor.getString(cursor.getColumnIndex("case_notification_timestamp")));
		// Boolean.parseBoolean yields true only for "true" in any letter case, so a null or any
		// other stored text reads as unseen.
		data.setNotificationSeen(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("case_notification_seen"))));
		return data;
	}
	
	/**
	 * Passing null as the where clause updates all rows in the table, seen or not, and the return
	 * value is the number of rows changed.
	 */
	public static int updateAsSeen(Context context) {
		DatabaseHandler helper = new DatabaseHandler(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("case_notification_seen", String.valueOf(true));

		int update = database.update("case_notification_table", values, null, null);
		
		database.close();
		
		return update;
	}
	
	/**
	 * Returns at most five unseen notifications, newest first.
	 */
	public static List<CaseNotificationData> getAllUnseenOrderedByDate(Context context) {
		DatabaseHandler helper = new DatabaseHandler(context);
		SQLiteDatabase database = helper.getReadableDatabase();

		List<CaseNotificationData> caseNotificationList = new ArrayList<CaseNotificationData>();
		
		// Selection matches the text "false" written by save; rows are sorted by the add timestamp
		// column in descending order.
		Cursor cursor = database.query("case_notification_table", new String[] { "*" }, "case_notification_seen = ? ", new String[] { "false" }, null, null, "case_notification_add_timestamp DESC");

		// Limits the result to five rows: moveToNext runs before the counter test, so after the
		// fifth row is added counter is 5 and the loop ends even when more rows exist. An empty
		// result makes moveToFirst false and returns an empty list.
		int counter = 0;
		if (cursor.moveToFirst()) {
			do {
				caseNotificationList.add(createCaseNotificationDataFromCursor(cursor));
				counter++;
			} while (cursor.moveToNext() && counter < 5);
		}
		
		cursor.close();
		database.close();
		return caseNotificationList;
	}

	/**
	 * Returns at most five notifications, newest first.
	 */
	public static List<CaseNotificationData> getAllOrderedByDate(Context context) {
		DatabaseHandler helper = new DatabaseHandler(context);
		SQLiteDatabase database = helper.getReadableDatabase();

		List<CaseNotificationData> caseNotificationList = new ArrayList<CaseNotificationData>();
		
		// Same query as the unseen reader but without a selection, so seen and unseen rows both
		// count toward the five returned.
		Cursor cursor = database.query("case_notification_table", new String[] { "*" }, null, null, null, null, "case_notification_add_timestamp DESC");

		int counter = 0;
		if (cursor.moveToFirst()) {
			do {
				caseNotificationList.add(createCaseNotificationDataFromCursor(cursor));
				counter++;
			} while (cursor.moveToNext() && counter < 5);
		}

		cursor.close();
		database.close();
		return caseNotificationList;
	}
	
	/**
	 * Required by the Parcelable contract; createFromParcel delegates to the private constructor,
	 * which must mirror writeToParcel.
	 */
	public static final Parcelable.Creator<CaseNotificationData> CREATOR = new Parcelable.Creator<CaseNotificationData>() {
		public CaseNotificationData createFromParcel(Parcel in) {
			return new CaseNotificationData(in);
		}

		public CaseNotificationData[] newArray(int size) {
			return new CaseNotificationData[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CaseNotificationData that = (CaseNotificationData) o;

		// True when both ids are equal or both are null, so two unsaved objects compare equal
		// regardless of their other fields.
		return !(mId != null ? !mId.equals(that.mId) : that.mId != null);

	}

	@Override
	public int hashCode() {
		// Consistent with equals: objects with equal ids, or both with null ids, hash alike (null
		// gives 0).
		return mId != null ? mId.hashCode() : 0;
	}
}
