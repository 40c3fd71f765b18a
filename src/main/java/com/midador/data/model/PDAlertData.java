package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.db.DatabaseHandler;
import com.midador.helper.USCISDateUtil;

/**
 * Data model class that contains details about a PD notification.
 *
 */
public class PDAlertData implements Parcelable {

	/**
	 * Row model for pd_alert_table, also passed between components as a Parcelable.
	 */
	private Long mAlertId; 
	private Long mPDDataId;
	private String mAlertType; 
	private String mAlertTimeStamp;
	private boolean mIsSeen;
	private String mChangedText; 
	private String mPreviousText; 
	private String mUploadStatus;

	public PDAlertData() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null ids are written as -1 and read back as -1, not null. The order of writes must match
		// the Parcel constructor.
		dest.writeLong((mAlertId != null) ? mAlertId : -1);
		dest.writeLong((mPDDataId != null) ? mPDDataId : -1);
		dest.writeString(mAlertType);
		dest.writeString(mAlertTimeStamp);
		dest.writeInt(mIsSeen ? 1 : 0);
		dest.writeString(mChangedText);
		dest.writeString(mPreviousText);
		dest.writeString(mUploadStatus);
	}

	private PDAlertData(Parcel in) {
		mAlertId = in.readLong();
		mPDDataId = in.readLong(); 
		mAlertType = in.readString();
		mAlertTimeStamp = in.readString();
		mIsSeen = (in.readInt() == 1);
		mChangedText = in.readString();
		mPreviousText = in.readString();
		mUploadStatus = in.readString();
	}

	public static final Parcelable.Creator<PDAlertData> CREATOR = new Parcelable.Creator<PDAlertData>() {
		public PDAlertData createFromParcel(Parcel in) {
			return new PDAlertData(in);
		}

		public PDAlertData[] newArray(int size) {
			return new PDAlertData[size];
		}
	};

	/**
	 * @return the mAlertId
	 */
	public Long getAlertId() {
		return mAlertId;
	}

	/**
	 * @param mAlertId the mAlertId to set
	 */
	public void setAlertId(Long mAlertId) {
		this.mAlertId = mAlertId;
	}

	/**
	 * @return the mPDDataId
	 */
	public Long getPDDataId() {
		return mPDDataId;
	}

	/**
	 * @param mPDDataId the mPDDataId to set
	 */
	public void setPDDataId(Long mPDDataId) {
		this.mPDDataId = mPDDataId;
	}

	/**
	 * @return the mAlertType
	 */
	public String getAlertType() {
		return mAlertType;
	}

	/**
	 * @param mAlertType the mAlertType to set
	 */
	public void setAlertType(String mAlertType) {
		this.mAlertType = mAlertType;
	}

	/**
	 * @return the mAlertTimeStamp
	 */
	public String getAlertTimeStamp() {
		return mAlertTimeStamp;
	}

	/**
	 * @param mAlertTimeStamp the mAlertTimeStamp to set
	 */
	public void setAlertTimeStamp(String mAlertTimeStamp) {
		this.mAlertTimeStamp = mAlertTimeStamp;
	}

	/**
	 * @return the mIsSeen
	 */
	public boolean isSeen() {
		return mIsSeen;
	}

	/**
	 * @param mIsSeen the mIsSeen to set
	 */
	public void setIsSeen(boolean mIsSeen) {
		this.mIsSeen = mIsSeen;
	}

	/**
	 * @return the mChangedText
	 */
	public String getChangedText() {
		return mChangedText;
	}

	/**
	 * @param mChangedText the mChangedText to set
	 */
	public void setChangedText(String mChangedText) {
		this.mChangedText = mChangedText;
	}

	/**
	 * @return the mPreviousText
	 */
	public String getPreviousText() {
		return mPreviousText;
	}

	/**
	 * @param mPreviousText the mPreviousText to set
	 */
	public void setPreviousText(String mPreviousText) {
		this.mPreviousText = mPreviousText;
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
	 * Save this data into the database.
	 */
	public void savePDAlertData(Context context) {
		// Always inserts a new row. The stored timestamp, seen flag and upload status come from
		// the current time, "false" and NOT_UPLOADED, not from this object's fields. Only the
		// generated row id is copied back, so those fields keep their in-memory values.
		DatabaseHandler helper = new DatabaseHandler(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("pd_alert_fgn_id", getPDDataId());
		values.put("alert_type", getAlertType());
		values.put("pd_alert_timestamp", USCISDateUtil.getCurrentTimestamp());
		values.put("pd_alert_seen", "false");
		values.put("pd_alert_changed_text", getChangedText());
		values.put("pd_alert_older_text", getPreviousText());
		values.put("pd_alert_upload_status", UploadStatus.NOT_UPLOADED.name());
	 // Inserting Row
		long rowId = database.insert("pd_alert_table", null, values);
		database.close();

		// A value of -1 here means the insert failed.
		setAlertId(rowId);
	}
	
	/**
	 * Update PD Alert object. to disappear from the drop-down.
	 * @return the number of updated rows
	 */
	public int resetPDAlert(Context context) {
		// Marks only this alert's row as seen, matched by its id. With a null id the argument
		// becomes the text "null", which matches no row, so 0 is returned. The in-memory mIsSeen
		// flag is left unchanged.
		DatabaseHandler helper = new DatabaseHandler(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("pd_alert_seen", "true");

		String selectString = "pd_alert_key_id = ?";
		int updatedCount = database.update("pd_alert_table", values, selectString, 
				new String[]{String.valueOf(getAlertId())});
		
		database.close();
		
		return updatedCount;
	}
}
