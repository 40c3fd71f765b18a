/*
 * Represents one tracked case as a Parcelable value and also serves as its own data-access layer
 * over the SQLite tables case_table and alert_table, reached through DatabaseHandler. Instance
 * methods write this case's row: insert, full update, last-checked-only update, upload-status
 * flips, and delete together with its alerts. Static methods read rows back into CaseData objects,
 * optionally attaching CaseAlertData lists and posting a notification for rows without a passport
 * country. mergeUpdateToUploadedStatus reconciles a server download against the local rows and
 * broadcasts newly added cases. Each database method opens its own handler and closes the database
 * before returning, so the calls need no particular order.
 */
package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.midador.db.DatabaseHandler;
import com.midador.helper.NotificationHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISPreferencesKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Identity is the case number alone: equals and hashCode compare only caseNumber, so lookups such
 * as contains and containsAll in the merge treat two instances with the same number as the same
 * case, whatever their other fields hold.
 */
public class CaseData implements Parcelable {

    /**
     * Key of the row in column case_id. It must be non-null, because equals, hashCode and every
     * where-clause use it.
     */
    private String caseNumber;
    private String caseName;
    /**
     * Stored in column case_lcd; updateOnlyLastTimestamp writes just this value.
     */
    private String lastCheckedDate;
    /**
     * Kept trimmed: the setter and the getter both strip surrounding whitespace when the value is
     * non-empty.
     */
    private String caseStatus;
    private String caseResult;
    private String photoURL;

    private String mCaseType;
    private String mCaseSubType;
    private String mServiceCenter;
    private String mPassportCountry;
    private String mDateApplied;
    /**
     * Filled only when a row is read back; saveCaseData writes the current time to add_timestamp
     * instead of this field.
     */
    private String mAddTimeStamp;
    private String mUpdateTimeStamp;
    /**
     * Holds the column names last changed for the row, or "all". It is written to updated_columns;
     * updateByCaseDataId sets "all" and the upload-status methods write "case_upload_status".
     */
    private String mRecentColumnsUpdated;
    /**
     * Name of an UploadStatus constant, matched as text against case_upload_status in the queries
     * below.
     */
    private String mUploadStatus;
    /**
     * Null until a loader or caller sets it; the merge iterates it directly.
     */
    private List<CaseAlertData> mAlertDataList;

    public CaseData(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written in a fixed order that the Parcel constructor reads back in exactly
        // the same order. Adding or reordering a field here needs the same change there, or every
        // later value shifts into the wrong field.
        parcel.writeString(caseNumber);
        parcel.writeString(caseName);
        parcel.writeString(lastCheckedDate);
        parcel.writeString(caseStatus);
        parcel.writeString(caseResult);
        parcel.writeString(photoURL);
        parcel.writeString(mCaseType);
        parcel.writeString(mCaseSubType);
        parcel.writeString(mServiceCenter);
        parcel.writeString(mPassportCountry);
        parcel.writeString(mDateApplied);
        parcel.writeString(mAddTimeStamp);
        parcel.writeString(mUpdateTimeStamp);
        parcel.writeString(mRecentColumnsUpdated);
        parcel.writeString(mUploadStatus);
        parcel.writeList(mAlertDataList);
    }

    /**
     * Required by the Parcelable contract; notifyNewCaseDownloaded relies on it when the case list
     * travels inside an Intent extra.
     */
    public static final Parcelable.Creator<CaseData> CREATOR =
            new Parcelable.Creator<CaseData>() {
                public CaseData createFromParcel(Parcel in) {
                    return new CaseData(in);
                }

                public CaseData[] newArray(int size) {
                    return new CaseData[size];
                }
            };

    /**
     * Mirrors the order in writeToParcel. The alert list is rebuilt with CaseAlertData's class
     * loader so its elements can be unparcelled.
     */
    private CaseData(Parcel parcel) {
        this.caseNumber = parcel.readString();
        this.caseName = parcel.readString();
        this.lastCheckedDate = parcel.readString();
        this.caseStatus = parcel.readString();
        this.caseResult = parcel.readString();
        this.photoURL = parcel.readString();

        this.mCaseType = parcel.readString();
        this.mCaseSubType = parcel.readString();
        this.mServiceCenter = parcel.readString();
        this.mPassportCountry = parcel.readString();
        this.mDateApplied = parcel.readString();
        this.mAddTimeStamp = parcel.readString();
        this.mUpdateTimeStamp = parcel.readString();
        this.mRecentColumnsUpdated = parcel.readString();
        this.mUploadStatus = parcel.readString();
        this.mAlertDataList = parcel.readArrayList(CaseAlertData.class.getClassLoader());
    }

    private String getCurrentTimestamp() {
        // The pattern yields the abbreviated weekday and month, day, year, the literal word "at",
        // then 12-hour time with an AM/PM marker, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy 'at' hh:mm:ss a");
        return sdf.format(new Date());
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getLastCheckedDate() {
        return lastCheckedDate;
    }

    public void setLastCheckedDate(String lastCheckedDate) {
        this.lastCheckedDate = lastCheckedDate;
    }

    public String getCaseStatus() {
        // Trims the stored value in place as a side effect, so a value put straight into the
        // field, as getCopy does, is normalised on first read. Null and empty values pass through
        // unchanged.
        if (StringUtils.isNotEmpty(caseStatus)) {
            caseStatus = caseStatus.trim();
        }
        return caseStatus;
    }

    public void setCaseStatus(String caseStatus) {
        // For example, "  Case Was Received " is stored as "Case Was Received", while null and ""
        // are stored as given.
        this.caseStatus = StringUtils.isNotEmpty(caseStatus) ? caseStatus.trim() : caseStatus;
    }

    public String getCaseResult() {
        return caseResult;
    }

    public void setCaseResult(String caseResult) {
        this.caseResult = caseResult;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public List<CaseAlertData> getAlertDataList() {
        return mAlertDataList;
    }

    public void setAlertDataList(List<CaseAlertData> mAlertDataList) {
        this.mAlertDataList = mAlertDataList;
    }

    public String getCaseType() {
        return mCaseType;
    }

    public void setCaseType(String mCaseType) {
        this.mCaseType = mCaseType;
    }

    public String getCaseSubType() {
        return mCaseSubType;
    }

    public void setCaseSubType(String mCaseSubType) {
        this.mCaseSubType = mCaseSubType;
    }

    public String getServiceCenter() {
        return mServiceCenter;
    }

    public void setServiceCenter(String mServiceCenter) {
        this.mServiceCenter = mServiceCenter;
    }

    public String getPassportCountry() {
        return mPassportCountry;
    }

    public void setPassportCountry(String mPassportCountry) {
        this.mPassportCountry = mPassportCountry;
    }

    public String getDateApplied() {
        return mDateApplied;
    }

    public void setDateApplied(String mDateApplied) {
        this.mDateApplied = mDateApplied;
    }

    public String getAddTimeStamp() {
        return mAddTimeStamp;
    }

    public void setAddTimeStamp(String mAddTimeStamp) {
        this.mAddTimeStamp = mAddTimeStamp;
    }

    public String getUpdateTimeStamp() {
        return mUpdateTimeStamp;
    }

    public void setUpdateTimeStamp(String mUpdateTimeStamp) {
        this.mUpdateTimeStamp = mUpdateTimeStamp;
    }

    public String getRecentColumnsUpdated() {
        return mRecentColumnsUpdated;
    }

    public void setRecentColumnsUpdated(String mRecentColumnsUpdated) {
        this.mRecentColumnsUpdated = mRecentColumnsUpdated;
    }

    public String getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(String mUploadStatus) {
        this.mUploadStatus = mUploadStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // CaseData even with the same number.
        if (o == null || getClass() != o.getClass()) return false;
        CaseData caseData = (CaseData) o;
        // Only the case number decides equality; a null caseNumber on this side would throw, so
        // every instance must be built with one.
        return this.caseNumber.equals(caseData.caseNumber);
    }

    @Override
    public int hashCode() {
        // Matches equals, so hash-based collections keep one entry per case number.
        return this.caseNumber.hashCode();
    }

    /**
     * Takes every field except caseNumber and mAddTimeStamp from the other case, stamps the update
     * time with the current time and marks all columns as changed. The alert list is shared by
     * reference. Only the in-memory object changes; updateCaseData must follow to persist it.
     */
    public void updateByCaseDataId(CaseData caseData) {
        this.caseName = caseData.caseName;
        this.caseResult = caseData.caseResult;
        this.caseStatus = caseData.caseStatus;
        this.photoURL = caseData.photoURL;
        this.lastCheckedDate = caseData.lastCheckedDate;

        this.mCaseType = caseData.mCaseType;
        this.mCaseSubType = caseData.mCaseSubType;
        this.mServiceCenter = caseData.mServiceCenter;
        this.mPassportCountry = caseData.mPassportCountry;
        this.mDateApplied = caseData.mDateApplied;
        this.mUpdateTimeStamp = USCISDateUtil.getCurrentTimestamp();
        this.mRecentColumnsUpdated = "all";
        this.mUploadStatus = caseData.mUploadStatus;

        this.mAlertDataList = caseData.mAlertDataList;
    }

    /**
     * Shallow copy; the alert list is shared with this instance.
     **/
    public CaseData getCopy() {
        CaseData caseData = new CaseData(caseNumber);
        caseData.setCaseName(caseName);
        caseData.setCaseResult(caseResult);
        // Assigned directly rather than through setCaseStatus, so no trim happens here; the getter
        // trims on first read.
        caseData.caseStatus = caseStatus;
        caseData.setPhotoURL(photoURL);
        caseData.setLastCheckedDate(lastCheckedDate);

        caseData.setCaseType(mCaseType);
        caseData.setCaseSubType(mCaseSubType);
        caseData.setServiceCenter(mServiceCenter);
        caseData.setPassportCountry(mPassportCountry);
        caseData.setDateApplied(mDateApplied);
        caseData.setUploadStatus(mUploadStatus);
        caseData.setAlertDataList(mAlertDataList);

        // Timestamps carry over unchanged. mRecentColumnsUpdated is not copied and stays null in
        // the copy.
        caseData.setUpdateTimeStamp(mUpdateTimeStamp);
        caseData.setAddTimeStamp(mAddTimeStamp);
        return caseData;
    }

    /**
     * Inserts a new row for this case with the given upload status. Both timestamps get the
     * current time, so the object's own timestamp fields are ignored and the object is not
     * modified. Alerts are not written here; callers save them separately, as the merge does.
     */
    public void saveCaseData(Context context, String uploadStatus) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("case_id", getCaseNumber());
        values.put("case_name", getCaseName());
        values.put("case_lcd", getLastCheckedDate());
        // Goes through the getter, so the stored status is already trimmed.
        values.put("case_status", getCaseStatus());
        values.put("case_result", getCaseResult());
        values.put("case_photo_url", getPhotoURL());

        values.put("case_type", getCaseType());
        values.put("case_sub_type", getCaseSubType());
        values.put("service_center", getServiceCenter());
        values.put("passport_ctry", getPassportCountry());
        values.put("date_applied", getDateApplied());
        values.put("add_timestamp", USCISDateUtil.getCurrentTimestamp());
        values.put("update_timestamp", USCISDateUtil.getCurrentTimestamp());
        values.put("updated_columns", getRecentColumnsUpdated());
        values.put("case_upload_status", uploadStatus);

        sqLiteDatabase.insert("case_table", null, values);
        // Closed right after the single write; every method here follows the same open, write,
        // close pattern with a fresh DatabaseHandler.
        sqLiteDatabase.close();
    }

    /**
     * Locally created cases are stored as NOT_UPLOADED, so getAllNotUploadedCasesWithAlerts can
     * find them once they have a case_status.
     */
    public void saveCaseData(Context context) {
        saveCaseData(context, UploadStatus.NOT_UPLOADED.name());
    }

    /**
     * Changes only case_lcd, leaving update_timestamp, updated_columns and the upload status
     * untouched, so a re-check alone does not alter the row's change tracking.
     */
    public void updateOnlyLastTimestamp(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("case_lcd", getLastCheckedDate());

        sqLiteDatabase.update("case_table", values, "case_id = ?",
                new String[]{String.valueOf(getCaseNumber())});
        sqLiteDatabase.close();
    }

    /**
     * Overwrites the stored row from this object's fields, stamping update_timestamp with the
     * current time. add_timestamp and case_id are never changed here.
     */
    public void updateCaseData(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null or empty name is skipped so it cannot blank out a stored name. Every other column
        // is overwritten, including with null values.
        if (getCaseName() != null && getCaseName().length() > 0) {
            values.put("case_name", getCaseName());
        }
        values.put("case_lcd", getLastCheckedDate());
        values.put("case_status", getCaseStatus());

        values.put("case_result", getCaseResult());
        values.put("case_photo_url", getPhotoURL());

        values.put("case_type", getCaseType());
        values.put("case_sub_type", getCaseSubType());
        values.put("service_center", getServiceCenter());
        values.put("passport_ctry", getPassportCountry());
        values.put("date_applied", getDateApplied());
        values.put("update_timestamp", USCISDateUtil.getCurrentTimestamp());
        values.put("updated_columns", getRecentColumnsUpdated());
        // Upload status comes from the object here, unlike saveCaseData, which takes it as an
        // argument.
        values.put("case_upload_status", getUploadStatus());

        sqLiteDatabase.update("case_table", values, "case_id = ?",
                new String[]{String.valueOf(getCaseNumber())});
        sqLiteDatabase.close();
    }

    public void deleteCaseData(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();

        // Alerts are removed before the case row, so no alert_table rows are left pointing at a
        // deleted case_id.
        sqLiteDatabase.delete("alert_table", "alert_case_id = ?",
                new String[]{String.valueOf(getCaseNumber())});

        sqLiteDatabase.delete("case_table", "case_id = ?",
                new String[]{String.valueOf(getCaseNumber())});
        sqLiteDatabase.close();
    }

    /**
     * Records only the upload status as changed, by writing "case_upload_status" into
     * updated_columns. The object's own mUploadStatus field is not updated.
     */
    public void updateToNotUploadedStatus(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("update_timestamp", USCISDateUtil.getCurrentTimestamp());
        values.put("updated_columns", "case_upload_status");
        values.put("case_upload_status", UploadStatus.NOT_UPLOADED.name());

        sqLiteDatabase.update("case_table", values, "case_id = ?",
                new String[]{String.valueOf(getCaseNumber())});
        sqLiteDatabase.close();
    }

    /**
     * Same as updateToNotUploadedStatus but sets UPLOADED; only the database row changes, not this
     * object.
     */
    public void updateToUploadedStatus(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("update_timestamp", USCISDateUtil.getCurrentTimestamp());
        values.put("updated_columns", "case_upload_status");
        values.put("case_upload_status", UploadStatus.UPLOADED.name());

        sqLiteDatabase.update("case_table", values, "case_id = ?",
                new String[]{String.valueOf(getCaseNumber())});
        sqLiteDatabase.close();
    }

    /**
     * Marks downloaded cases as uploaded locally, inserting any that the device lacks. Which
     * branch runs depends on whether local rows exist and whether they cover the whole download;
     * matching uses equals, so only case numbers are compared.
     */
    public static void mergeUpdateToUploadedStatus(Context context, List<CaseData> serverDownloadedCases) {

        // Loading all cases also loads every alert for each one and can post notifications for
        // rows missing a passport country, as getCaseDataListFromCursorWithAlerts does.
        List<CaseData> currentExistingCases = CaseData.getAllCases(context);
        //if there are no local cases yet then all cases from server are stored
        // and user is notified immediately
        if (CollectionUtils.isNotEmpty(currentExistingCases)) {
            // Only the local cases that the download holds are marked UPLOADED, so a case the
            // server does not have yet stays to be uploaded.
            if (currentExistingCases.containsAll(serverDownloadedCases)) {
                // all downloaded cases need to update with or without alerts
                for (CaseData caseData : currentExistingCases) {
                    // For example, with local {A, B, C} and download {A, B}: A and B are marked
                    // UPLOADED with their alerts, while C is skipped and keeps its status.
                    if (!serverDownloadedCases.contains(caseData)) {
                        continue;
                    }
                    caseData.updateToUploadedStatus(context);
                    // These are the alerts read from the local table by getAllCases, not the ones
                    // that came with the download.
                    for (CaseAlertData caseAlertData : caseData.getAlertDataList()) {
                        caseAlertData.updateToUploadedStatus(context);
                    }
                }

            } else {
                // some serverDownloadedCases are not in the local db yet
                for (CaseData caseData : serverDownloadedCases) {
                    // check if case saved, than just make it UPLOADED else save it
                    // If new case, which is not there in local db than show alert for download case as well
                    if (currentExistingCases.contains(caseData)) {
                        // make it uploaded
                        caseData.updateToUploadedStatus(context);
                        // Here the downloaded object's own alert list is used, not the locally
                        // loaded one.
                        for (CaseAlertData caseAlertData : caseData.getAlertDataList()) {
                            caseAlertData.updateToUploadedStatus(context);
                        }
                    } else {
                        // add case as uploaded
                        caseData.saveCaseData(context, UploadStatus.UPLOADED.name());
                        for (CaseAlertData caseAlertData : caseData.getAlertDataList()) {
                            // Alerts of a newly added case are marked seen before they are saved.
                            caseAlertData.setIsSeen(true);
                            caseAlertData.saveAlertData(context, UploadStatus.UPLOADED.name());
                        }

                        // This branch sends one broadcast per new case. For example, with download
                        // {A, D} against local {A, B}: A is marked UPLOADED, while D is inserted
                        // as UPLOADED and broadcast alone.
                        notifyNewCaseDownloaded(context, new ArrayList<CaseData>(Arrays.asList(caseData)));
                    }
                }
            }
        } else {
            // add all downloaded cases with alerts
            for (CaseData caseData : serverDownloadedCases) {
                caseData.saveCaseData(context, UploadStatus.UPLOADED.name());
                for (CaseAlertData caseAlertData : caseData.getAlertDataList()) {
                    // Unlike the branch above, these alerts are saved without being marked seen.
                    caseAlertData.saveAlertData(context, UploadStatus.UPLOADED.name());
                }
            }
            // A single broadcast carries the whole download; an empty download still sends one
            // with an empty list.
            notifyNewCaseDownloaded(context, new ArrayList<CaseData>(serverDownloadedCases));
        }
    }

    private static void notifyNewCaseDownloaded(Context context, ArrayList<CaseData> serverDownloadedCases) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app for the
        // SERVER_DOWNLOAD_STATUS action receive it. The cases travel as Parcelables under the enum
        // constant's name as the key.
        Intent serverDownloadIntent = new Intent(USCISPreferencesKey.SERVER_DOWNLOAD_STATUS);
        serverDownloadIntent.putParcelableArrayListExtra(USCISBundleTags.SERVER_DOWNLOAD_DATA.name(),
                serverDownloadedCases);
        LocalBroadcastManager.getInstance(context).sendBroadcast(serverDownloadIntent);
    }

    /**
     * Returns cases whose status is UPLOAD_AGAIN, without their alerts; the list is empty when
     * none match.
     */
    public static List<CaseData> getAllUploadAgainCasesOnly(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("case_table", new String[]{"*"}, "case_upload_status = ? ",
                new String[]{UploadStatus.UPLOAD_AGAIN.name()}, null, null, null);

        List<CaseData> caseDataList = getCaseDataListFromCursor(cursor);

        cursor.close();
        sqLiteDatabase.close();
        return caseDataList;
    }

    public static List<CaseData> getAllNotUploadedCasesWithAlerts(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        // A case qualifies only when it is NOT_UPLOADED and already has a case_status. Each case
        // gets only its not-uploaded alerts attached.
        Cursor cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                "case_upload_status = ? AND case_status NOT NULL",
                new String[]{UploadStatus.NOT_UPLOADED.name()}, null, null, null);

        List<CaseData> caseDataList = getNotUploadedCaseDataListFromCursor(cursor, context);

        cursor.close();
        sqLiteDatabase.close();
        return caseDataList;
    }

    /**
     * Returns an empty list, never null, for zero rows. The cursor is left for the caller to
     * close.
     */
    private static List<CaseData> getNotUploadedCaseDataListFromCursor(Cursor cursor, Context context) {
        List<CaseData> caseDataList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                caseDataList.add(createNotUploadedCaseData(cursor, context));
                cursor.moveToNext();
            }
        }
        return caseDataList;
    }

    private static CaseData createNotUploadedCaseData(Cursor cursor, Context context) {
        CaseData caseData = createCaseDataFromCursor(cursor);

        // A second query per row, run while the outer cursor is still open.
        List<CaseAlertData> alertDataList = CaseAlertData.getNotUploadedAlertsForCase(caseData.getCaseNumber(), context);
        caseData.setAlertDataList(alertDataList);

        return caseData;
    }

    /**
     * Same loop as the method above but without alerts, so each case's alert list stays null.
     */
    private static List<CaseData> getCaseDataListFromCursor(Cursor cursor) {
        List<CaseData> caseDataList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                caseDataList.add(createCaseDataFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        return caseDataList;
    }

    /**
     * Attaches every alert of each case. A case with a null or empty passport country also
     * triggers sendCaseUpdateNotification during the read, so listing cases can post
     * notifications.
     */
    private static List<CaseData> getCaseDataListFromCursorWithAlerts(Cursor cursor, Context context) {
        List<CaseData> caseDataList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                CaseData caseData = createCaseDataFromCursor(cursor);

                List<CaseAlertData> alertDataList = CaseAlertData.getAllAlertsForCase(caseData.getCaseNumber(), context);
                caseData.setAlertDataList(alertDataList);
                if (StringUtils.isEmpty(caseData.getPassportCountry())) {
                    NotificationHelper.sendCaseUpdateNotification(context, caseData);
                }

                caseDataList.add(caseData);
                cursor.moveToNext();
            }
        }
        return caseDataList;
    }

    /**
     * Reads the cursor's current row without moving it. case_status passes through the trimming
     * setter; the other columns are copied as stored, and the alert list is left null. The column
     * names must match case_table.
     */
    private static CaseData createCaseDataFromCursor(Cursor cursor) {
        CaseData caseData = new CaseData(cursor.getString(cursor.getColumnIndex("case_id")));
        caseData.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));
        caseData.setLastCheckedDate(cursor.getString(cursor.getColumnIndex("case_lcd")));
        caseData.setCaseStatus(cursor.getString(cursor.getColumnIndex("case_status")));
        caseData.setCaseResult(cursor.getString(cursor.getColumnIndex("case_result")));
        caseData.setPhotoURL(cursor.getString(cursor.getColumnIndex("case_photo_url")));

        caseData.setCaseType(cursor.getString(cursor.getColumnIndex("case_type")));
        caseData.setCaseSubType(cursor.getString(cursor.getColumnIndex("case_sub_type")));
        caseData.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
        caseData.setPassportCountry(cursor.getString(cursor.getColumnIndex("passport_ctry")));
        caseData.setDateApplied(cursor.getString(cursor.getColumnIndex("date_applied")));
        caseData.setAddTimeStamp(cursor.getString(cursor.getColumnIndex("add_timestamp")));
        caseData.setUpdateTimeStamp(cursor.getString(cursor.getColumnIndex("update_timestamp")));
        caseData.setRecentColumnsUpdated(cursor.getString(cursor.getColumnIndex("updated_columns")));
        caseData.setUploadStatus(cursor.getString(cursor.getColumnIndex("case_upload_status")));
        return caseData;
    }

    /**
     * Trims the number before matching, so a null caseNumber throws. Returns null when no row
     * matches; otherwise returns the first row with all its alerts and the same passport-country
     * notification as the list loader.
     */
    public static CaseData getCaseByCaseNumber(String caseNumber, Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                "case_id = ? ",
                new String[]{caseNumber.trim()}, null, null, null);

        CaseData caseData = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            caseData = createCaseDataWithAlerts(cursor, context);
        }

        cursor.close();
        sqLiteDatabase.close();
        return caseData;
    }

    /**
     * With a null or empty sub-type, only the case type is matched. Returns the first matching row
     * without alerts, or null. No ORDER BY is given, so which of several matches comes first is up
     * to SQLite.
     */
    public static CaseData getSimilarCaseByType(String caseType, String caseSubType, Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        Cursor cursor;
        if (StringUtils.isNotEmpty(caseSubType)) {
            cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                    "case_type = ? AND case_sub_type = ? ",
                    new String[]{caseType, caseSubType}, null, null, null);
        } else {
            cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                    "case_type = ? ",
                    new String[]{caseType}, null, null, null);
        }

        CaseData caseData = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            caseData = createCaseDataFromCursor(cursor);
        }

        cursor.close();
        sqLiteDatabase.close();
        return caseData;
    }

    /**
     * Like getSimilarCaseByType with an added passport country condition; the sub-type is again
     * dropped from the query when it is empty.
     */
    public static CaseData getSimilarCaseByTypeAndCountry(String caseType, String caseSubType, String passportCountry, Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        Cursor cursor;
        if (StringUtils.isNotEmpty(caseSubType)) {
            cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                    "case_type = ? AND case_sub_type = ? AND passport_ctry = ? ",
                    new String[]{caseType, caseSubType, passportCountry}, null, null, null);
        } else {
            cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                    "case_type = ? AND passport_ctry = ? ",
                    new String[]{caseType, passportCountry}, null, null, null);
        }

        CaseData caseData = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            caseData = createCaseDataFromCursor(cursor);
        }

        cursor.close();
        sqLiteDatabase.close();
        return caseData;
    }

    /**
     * Returns the first case from the given passport country, without alerts, or null when none
     * match.
     */
    public static CaseData getSimilarCaseByCountry(String passportCountry, Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.query("case_table", new String[]{"*"},
                "passport_ctry = ? ",
                new String[]{passportCountry}, null, null, null);

        CaseData caseData = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            caseData = createCaseDataFromCursor(cursor);
        }

        cursor.close();
        sqLiteDatabase.close();
        return caseData;
    }

    /**
     * Sorted by name ascending, with every case carrying all its alerts. This is the read the
     * merge uses to learn what is stored locally.
     */
    public static List<CaseData> getAllCases(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("case_table", new String[]{"*"}, null, null, null, null,
                "case_name ASC");
        List<CaseData> caseDataList = getCaseDataListFromCursorWithAlerts(cursor, context);

        cursor.close();
        sqLiteDatabase.close();
        return caseDataList;
    }

    /**
     * The same per-row steps as the loop in getCaseDataListFromCursorWithAlerts, applied to one
     * row, including the possible notification.
     */
    private static CaseData createCaseDataWithAlerts(Cursor cursor, Context context) {
        CaseData caseData = createCaseDataFromCursor(cursor);

        List<CaseAlertData> alertDataList = CaseAlertData.getAllAlertsForCase(caseData.getCaseNumber(), context);
        caseData.setAlertDataList(alertDataList);
        if (StringUtils.isEmpty(caseData.getPassportCountry())) {
            NotificationHelper.sendCaseUpdateNotification(context, caseData);
        }

        return caseData;
    }
}
