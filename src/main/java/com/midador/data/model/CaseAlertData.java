/*
 * Represents one alert raised for a case and stores it in the SQLite table alert_table through a
 * DatabaseHandler built from the given Context. Instances pass between Android components as
 * Parcelables and are rebuilt from query rows by createAlertDataFromCursor. Every save, update and
 * query method opens its own database handle and closes it before returning. Upload tracking uses
 * the names of UploadStatus constants: rows are saved as NOT_UPLOADED and later switched per case
 * number.
 */
package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CaseAlertData implements Parcelable {

    private String mCaseNumber;
    private String mAlertType;
    private String mAlertTimeStamp;
    /**
     * Kept as a boolean here, but written to the parcel as 1 or 0 and to the database as the text
     * true or false.
     */
    private boolean mIsSeen;
    private String mChangedText;
    private String mPreviousText;
    /**
     * Filled when a row is read back; saveAlertData ignores it and stores its own argument
     * instead.
     */
    private String mUploadStatus;

    public CaseAlertData() {
    }

    public CaseAlertData(String caseNumber, String alertType, String alertTimeStamp, boolean isSeen,
                         String changedText, String previousText, String uploadStatus) {
        this.mCaseNumber = caseNumber;
        this.mAlertType = alertType;
        this.mAlertTimeStamp = alertTimeStamp;
        this.mIsSeen = isSeen;
        this.mChangedText = changedText;
        this.mPreviousText = previousText;
        this.mUploadStatus = uploadStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly,
        // because a parcel carries no field names; reordering one side silently shifts every later
        // value.
        dest.writeString(mCaseNumber);
        dest.writeString(mAlertType);
        dest.writeString(mAlertTimeStamp);
        dest.writeInt(mIsSeen ? 1 : 0);
        dest.writeString(mChangedText);
        dest.writeString(mPreviousText);
        dest.writeString(mUploadStatus);
    }

    // Creator
    public static final Parcelable.Creator<CaseAlertData> CREATOR = new Parcelable.Creator<CaseAlertData>() {
        public CaseAlertData createFromParcel(Parcel in) {
            return new CaseAlertData(in);
        }

        public CaseAlertData[] newArray(int size) {
            return new CaseAlertData[size];
        }
    };

    private CaseAlertData(Parcel in) {
        mCaseNumber = in.readString();
        mAlertType = in.readString();
        mAlertTimeStamp = in.readString();
        mIsSeen = in.readInt() == 1;
        mChangedText = in.readString();
        mPreviousText = in.readString();
        mUploadStatus = in.readString();
    }


    public String getCaseNumber() {
        return mCaseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.mCaseNumber = caseNumber;
    }

    public String getAlertType() {
        return mAlertType;
    }

    public void setAlertType(String alertType) {
        this.mAlertType = alertType;
    }

    public String getAlertTimeStamp() {
        return mAlertTimeStamp;
    }

    public void setAlertTimeStamp(String alertTimeStamp) {
        this.mAlertTimeStamp = alertTimeStamp;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public void setIsSeen(boolean isSeen) {
        this.mIsSeen = isSeen;
    }

    public String getChangedText() {
        // Trims in place on read, so the stored field also loses its surrounding whitespace, e.g.
        // ' Approved ' becomes 'Approved'; null and empty values are returned untouched.
        if (StringUtils.isNotEmpty(mChangedText)) {
            mChangedText = mChangedText.trim();
        }
        return mChangedText;
    }

    public void setChangedText(String changedText) {
        this.mChangedText = changedText;
    }

    public String getPreviousText() {
        // Same in-place trim as getChangedText; null is returned as null.
        if (StringUtils.isNotEmpty(mPreviousText)) {
            mPreviousText = mPreviousText.trim();
        }
        return mPreviousText;
    }

    public void setPreviousText(String previousText) {
        this.mPreviousText = previousText;
    }

    public String getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    /**
     * Inserts this alert as a new row in alert_table with uploadStatus as its upload status.
     * Values come from the getters, so the changed and previous texts are saved trimmed.
     */
    public void saveAlertData(Context context, String uploadStatus) {

        SQLiteDatabase database = new DatabaseHandler(context).getWritableDatabase();

        ContentValues alertValues = new ContentValues();
        alertValues.put("alert_case_id", this.getCaseNumber());
        alertValues.put("alert_type", this.getAlertType());
        alertValues.put("alert_timestamp", this.getAlertTimeStamp());
        alertValues.put("alert_seen", String.valueOf(this.isSeen()));
        alertValues.put("alert_changed_text", this.getChangedText());
        alertValues.put("alert_older_text", this.getPreviousText());
        alertValues.put("alert_upload_status", uploadStatus);

        // Insert row
        database.insert("alert_table", null, alertValues);

        database.close(); // Closing database connection
    }

    /**
     * Default save path: each alert saved this way starts as NOT_UPLOADED, so
     * getNotUploadedAlertsForCase and getAllNotUploadedAlerts can find it.
     */
    public void saveAlertData(Context context) {
        this.saveAlertData(context, UploadStatus.NOT_UPLOADED.name());
    }

    /**
     * Returns the no. of rows changed.
     */
    public int updateAlertData(Context context) {

        // Writes only the seen flag and matches on case number alone, so every alert row of this
        // case gets the same value. The count returned is the number of rows touched, e.g. 3 for a
        // case with three alerts, or 0 for none.
        SQLiteDatabase database = new DatabaseHandler(context).getWritableDatabase();

        ContentValues alertValues = new ContentValues();
        alertValues.put("alert_seen", String.valueOf(this.isSeen()));

        // updating row
        int updatedRows = database.update("alert_table", alertValues, "alert_case_id = ?",
                new String[]{String.valueOf(this.getCaseNumber())});
        database.close();
        return updatedRows;
    }

    /**
     * Saves each alert in list order as NOT_UPLOADED, with a separate database handle opened and
     * closed per alert; an empty list does nothing.
     */
    public static void saveAlertDataList(List<CaseAlertData> alertDataList, Context context) {
        for (CaseAlertData alertData : alertDataList) {
            alertData.saveAlertData(context);
        }
    }

    /**
     * Marks every alert row of this case as UPLOADED, not just this alert, and returns the number
     * of rows changed.
     */
    public int updateToUploadedStatus(Context context) {
        SQLiteDatabase database = new DatabaseHandler(context).getWritableDatabase();

        ContentValues alertValues = new ContentValues();
        alertValues.put("alert_upload_status", UploadStatus.UPLOADED.name());

        // updating row
        int updatedRows = database.update("alert_table", alertValues, "alert_case_id = ?",
                new String[]{String.valueOf(this.getCaseNumber())});
        database.close();
        return updatedRows;
    }

    /**
     * Reverse of updateToUploadedStatus: sets every alert row of this case back to NOT_UPLOADED
     * and returns the number of rows changed.
     */
    public int updateToNotUploadedStatus(Context context) {
        SQLiteDatabase database = new DatabaseHandler(context).getWritableDatabase();

        ContentValues alertValues = new ContentValues();
        alertValues.put("alert_upload_status", UploadStatus.NOT_UPLOADED.name());

        // updating row
        int updatedRows = database.update("alert_table", alertValues, "alert_case_id = ?",
                new String[]{String.valueOf(this.getCaseNumber())});
        database.close();
        return updatedRows;
    }

    /**
     * Returns this case's alerts still marked NOT_UPLOADED. An unknown case, or one with no
     * pending alerts, gives an empty list rather than null.
     */
    public static List<CaseAlertData> getNotUploadedAlertsForCase(String caseNumber, Context context) {
        SQLiteDatabase database = new DatabaseHandler(context).getReadableDatabase();

        List<CaseAlertData> alertList = new ArrayList<>();

        Cursor alertCursor = database.query("alert_table",
                new String[]{"*"},
                "alert_case_id = ? AND alert_upload_status = ?",
                new String[]{caseNumber, UploadStatus.NOT_UPLOADED.name()}, null, null, null);

        // moveToFirst returns false on an empty result and skips the do-while; without this check,
        // the first read would hit an invalid cursor position.
        if (alertCursor.moveToFirst()) {
            do {
                CaseAlertData alertData = createAlertDataFromCursor(alertCursor);
                alertList.add(alertData);
            } while (alertCursor.moveToNext());
        }

        alertCursor.close();
        database.close();

        return alertList;
    }

    /**
     * Query to get all Upload Outstanding Alerts
     */
    public static List<CaseAlertData> getAllNotUploadedAlerts(Context context) {
        SQLiteDatabase database = new DatabaseHandler(context).getReadableDatabase();

        List<CaseAlertData> alertList = new ArrayList<>();

        // Selects pending alerts only for cases whose own row in case_table is not NOT_UPLOADED,
        // so alerts of a case not yet uploaded are held back. A case with a NULL status also fails
        // the != test in SQL.
        String allNotUploadedAlertsQuery = "SELECT * FROM alert_table WHERE " +
                "alert_upload_status = ? " +
                "AND " +
                "alert_case_id in (SELECT case_id FROM case_table WHERE " +
                "case_upload_status != ?" +
                ")";

        // Both placeholders take the same NOT_UPLOADED name: the first for the alert filter, the
        // second for the case filter.
        Cursor alertCursor = database.rawQuery(allNotUploadedAlertsQuery, new String[]{UploadStatus.NOT_UPLOADED.name(), UploadStatus.NOT_UPLOADED.name()});

        if (alertCursor.moveToFirst()) {
            do {
                CaseAlertData alertData = createAlertDataFromCursor(alertCursor);
                alertList.add(alertData);
            } while (alertCursor.moveToNext());
        }

        alertCursor.close();
        database.close();

        return alertList;
    }

    /**
     * Builds an alert from the cursor's current row, looking columns up by name so table column
     * order does not matter. The seen text becomes true only for 'true' in any letter case.
     */
    private static CaseAlertData createAlertDataFromCursor(Cursor alertCursor) {
        return new CaseAlertData(alertCursor.getString(alertCursor.getColumnIndex("alert_case_id")),
                alertCursor.getString(alertCursor.getColumnIndex("alert_type")),
                alertCursor.getString(alertCursor.getColumnIndex("alert_timestamp")),
                Boolean.parseBoolean(alertCursor.getString(alertCursor.getColumnIndex("alert_seen"))),
                alertCursor.getString(alertCursor.getColumnIndex("alert_changed_text")),
                alertCursor.getString(alertCursor.getColumnIndex("alert_older_text")),
                alertCursor.getString(alertCursor.getColumnIndex("alert_upload_status")));
    }

    /**
     * Returns every alert of the case whatever its upload status, or an empty list if there are
     * none.
     */
    public static List<CaseAlertData> getAllAlertsForCase(String caseNumber, Context context) {

        SQLiteDatabase database = new DatabaseHandler(context).getReadableDatabase();

        List<CaseAlertData> alertList = new ArrayList<>();

        Cursor alertCursor = database.query("alert_table",
                new String[]{"*"},
                "alert_case_id = ? ",
                new String[]{caseNumber}, null, null, null);

        if (alertCursor.moveToFirst()) {
            do {
                CaseAlertData alertData = createAlertDataFromCursor(alertCursor);
                alertList.add(alertData);
            } while (alertCursor.moveToNext());
        }
        alertCursor.close();
        database.close();

        return alertList;

    }
}
