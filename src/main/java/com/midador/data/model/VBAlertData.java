/*
 * Holds one visa bulletin alert and reads and writes it in the vb_alert_table SQLite table, with
 * the seen flag kept as the text "true" or "false". Each static query opens its own database,
 * turns each cursor row into an object through createVBAlertDataFromCursor, and closes cursor and
 * database before returning. saveVBAlertData inserts a new row, records its key, then sends a
 * local VB_ALERT_FOUND broadcast and a notification. The reset methods mark the unseen alerts of
 * one type as seen and broadcast VB_ALERT_RESET only when a row changed. Objects also pass between
 * components as Parcels, written and read in one fixed field order.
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
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISPreferencesKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class {@link VBAlertData} defines visa bulletin alert.<br>
 * It has following fields:<br>
 * * mAlertId - A row/key id in database
 * * mAlertType - alert type for ex. currentBulletinChanged or upcomingBulletinChanged
 * * mAlertTimestamp - Time at which this alert is generated
 * * mIsSeen - Flag to specify if this alert is seen by the user
 * * mChangedText - A text describing changes that triggered this alert
 * * mPreviousText - Original (previous) text in Visa Bulletin/Notice
 */
public class VBAlertData implements Parcelable {
    /*
     * type of alerts
     */
    public enum VBAlertType {
        // alert generated when there is change in current visa bulletin
        currentBulletinChanged,
        // alert generated when there is change in upcoming visa bulletin
        upcomingBulletinChanged
    }

    /**
     * Database key, null until the alert is loaded or saved; after a Parcel round trip a null key
     * comes back as -1.
     */
    private Long mAlertId;
    /**
     * Holds a VBAlertType name as text; the reset methods match rows on VBAlertType.name(), so a
     * different spelling is never reset.
     */
    private String mAlertType;
    /**
     * Filled only from the database row, since the class has no setter for it.
     */
    private String mAlertTimeStamp;
    private boolean mIsSeen;
    private String mChangedText;
    private String mPreviousText;

    public VBAlertData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so a null key is written as -1 and the reading constructor
        // restores -1 rather than null.
        dest.writeLong(mAlertId != null ? mAlertId : -1);
        dest.writeString(mAlertType);
        dest.writeString(mAlertTimeStamp);
        // The boolean travels as an int, 1 for seen and 0 for not seen.
        dest.writeInt(mIsSeen ? 1 : 0);
        dest.writeString(mChangedText);
        dest.writeString(mPreviousText);
    }

    public static final Parcelable.Creator<VBAlertData> CREATOR = new Parcelable.Creator<VBAlertData>() {
        public VBAlertData createFromParcel(Parcel in) {
            return new VBAlertData(in);
        }

        public VBAlertData[] newArray(int size) {
            return new VBAlertData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value into the wrong field.
     */
    private VBAlertData(Parcel in) {
        mAlertId = in.readLong();
        mAlertType = in.readString();
        mAlertTimeStamp = in.readString();
        // Any value other than 1 reads as not seen.
        mIsSeen = (in.readInt() == 1);
        mChangedText = in.readString();
        mPreviousText = in.readString();
    }

    public Long getAlertId() {
        return mAlertId;
    }

    public void setAlertId(Long alertId) {
        mAlertId = alertId;
    }

    public String getAlertType() {
        return mAlertType;
    }

    public void setAlertType(String alertType) {
        mAlertType = alertType;
    }

    public String getAlertTimeStamp() {
        return mAlertTimeStamp;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public void setIsSeen(boolean isSeen) {
        mIsSeen = isSeen;
    }

    public String getChangedText() {
        return mChangedText;
    }

    public void setChangedText(String changedText) {
        mChangedText = changedText;
    }

    public String getPreviousText() {
        return mPreviousText;
    }

    public void setPreviousText(String previousText) {
        mPreviousText = previousText;
    }

    /**
     * Returns every alert whose seen column holds the text "false", in the table's own order; with
     * no such rows the list is empty, not null.
     */
    public static List<VBAlertData> getAllUnseenAlerts(Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        Cursor cursor = db.query(
                "vb_alert_table",
                new String[]{"*"},
                "vb_alert_seen = ? ",
                new String[]{"false"},
                null,
                null,
                null);

        List<VBAlertData> vbAlertDataList = new ArrayList<VBAlertData>();

        // moveToFirst returns false on an empty cursor, so the do-while body never runs for zero
        // rows.
        if (cursor.moveToFirst()) {
            do {
                vbAlertDataList.add(createVBAlertDataFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        // Closing here is possible because the list holds values already copied out of the cursor.
        cursor.close();
        db.close();

        return vbAlertDataList;
    }

    /**
     * Like getAllUnseenAlerts but also requires vb_alert_type to equal the given text, for example
     * "upcomingBulletinChanged".
     */
    public static List<VBAlertData> getAllUnseenAlertsByType(String alertType, Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        Cursor cursor = db.query(
                "vb_alert_table",
                new String[]{"*"},
                "vb_alert_seen = ?  AND vb_alert_type = ?",
                new String[]{"false", alertType},
                null,
                null,
                null);

        List<VBAlertData> vbAlertDataList = new ArrayList<VBAlertData>();

        if (cursor.moveToFirst()) {
            do {
                vbAlertDataList.add(createVBAlertDataFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return vbAlertDataList;
    }

    /**
     * Matches rows whose previous-text column equals vbURL exactly, whether seen or not.
     */
    public static List<VBAlertData> getAllAlertsByVBURL(String vbURL, Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        Cursor cursor = db.query(
                "vb_alert_table",
                new String[]{"*"},
                "vb_alert_previous_text = ? ",
                new String[]{vbURL},
                null,
                null,
                null);

        List<VBAlertData> vbAlertDataList = new ArrayList<VBAlertData>();

        if (cursor.moveToFirst()) {
            do {
                vbAlertDataList.add(createVBAlertDataFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return vbAlertDataList;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter.
     */
    private static VBAlertData createVBAlertDataFromCursor(Cursor cursor) {
        VBAlertData vbAlertData = new VBAlertData();
        vbAlertData.setAlertId(cursor.getLong(cursor.getColumnIndex
                ("vb_alert_key_id")));
        vbAlertData.mAlertTimeStamp = cursor.getString(cursor.getColumnIndex
                ("vb_alert_timestamp"));
        vbAlertData.setAlertType(cursor.getString(cursor.getColumnIndex
                ("vb_alert_type")));
        vbAlertData.setChangedText(cursor.getString(cursor.getColumnIndex
                ("vb_alert_new_text")));
        vbAlertData.setPreviousText(cursor.getString(cursor.getColumnIndex
                ("vb_alert_previous_text")));
        // parseBoolean gives true only for "true" in any letter case, so a null or other value
        // reads as not seen.
        vbAlertData.setIsSeen(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex
                ("vb_alert_seen"))));
        return vbAlertData;
    }

    /**
     * Inserts this alert as a new row without checking for an existing one, so saving twice stores
     * two rows; the row's timestamp is taken at save time.
     */
    public void saveVBAlertData(Context context, String alertNotificationText) {
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "vb_alert_type",
                getAlertType());
        values.put(
                "vb_alert_timestamp",
                USCISDateUtil.getCurrentTimestamp());
        // Stored as the text "true" or "false" so the queries' "false" arguments match it.
        values.put(
                "vb_alert_seen",
                String.valueOf(isSeen()));
        values.put(
                "vb_alert_new_text",
                getChangedText());
        values.put(
                "vb_alert_previous_text",
                getPreviousText());
        long keyId = db.insert(
                "vb_alert_table",
                null,
                values);
        db.close();
        // insert returns the new row id, or -1 when the insert fails; either way the broadcast and
        // notification below are still sent.
        this.setAlertId(keyId);
        // broadcast message
        Intent intent = new Intent(USCISPreferencesKey.VB_ALERT_FOUND);
        // A local broadcast reaches only receivers inside this app's process registered for
        // VB_ALERT_FOUND.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // show notification
        NotificationHelper.sendNotification(context, alertNotificationText);
    }

    /**
     * Marks every unseen upcoming-bulletin alert as seen in one update statement.
     */
    public static void resetAllUpcomingAlerts(Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "vb_alert_seen",
                "true");
        int numOfRowsAffected = db.update(
                "vb_alert_table",
                values,
                "vb_alert_seen = ?  AND vb_alert_type = ?",
                new String[]{"false", VBAlertType.upcomingBulletinChanged.name()});
        db.close();
        // broadcast message
        if (numOfRowsAffected > 0) {
            // Sent only when at least one row changed, so listeners are not told to refresh when
            // nothing was unseen.
            Intent intent = new Intent(USCISPreferencesKey.VB_ALERT_RESET);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Same as resetAllUpcomingAlerts, but for currentBulletinChanged alerts.
     */
    public static void resetAllCurrentAlerts(Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "vb_alert_seen",
                "true");
        int numOfRowsAffected = db.update(
                "vb_alert_table",
                values,
                "vb_alert_seen = ?  AND vb_alert_type = ?",
                new String[]{"false", VBAlertType.currentBulletinChanged.name()});
        db.close();
        // broadcast message
        if (numOfRowsAffected > 0) {
            Intent intent = new Intent(USCISPreferencesKey.VB_ALERT_RESET);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Writes only the seen flag back to the row holding this object's key and leaves the other
     * columns unchanged; returns the number of rows changed, 1 for an existing key and 0 when no
     * row has it.
     */
    public int updateVBAlertData(Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "vb_alert_seen",
                String.valueOf(isSeen()));
        int numOfRowsAffected = db.update(
                "vb_alert_table",
                values,
                "vb_alert_key_id = ?",
                new String[]{String.valueOf(getAlertId())});
        db.close();

        return numOfRowsAffected;
    }
}
