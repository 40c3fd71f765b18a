/*
 * Holds one email address that is waiting for, or has passed, code verification. It moves between
 * Android components as a Parcelable and is stored as a row of temp_email_table through
 * DatabaseHandler. Callers fill an instance with the setters and call saveEmailData to insert it
 * and learn its row id, then call update to rewrite the email, code and verified flag of that same
 * row. The three static finders each open a readable database, map at most one row into a new
 * instance or return null, and close the cursor and database before returning. Every method opens
 * and closes its own connection, so no database handle is shared between calls.
 */
package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.db.DatabaseHandler;

public class TempEmailData implements Parcelable {

    /**
     * Row id from temp_key_id; null until saveEmailData inserts the row or a finder loads it, and
     * update writes nothing while it is null.
     */
    private Long mDatabaseId;

    private String mEmailId;

    /**
     * Stored as an int in temp_ver_code and read back by every finder.
     */
    private int mVerificationCode;

    /**
     * Written to temp_create_timestamp only by saveEmailData; update leaves that column as it was
     * and no finder reads it back, so loaded instances carry null here.
     */
    private String mAddTimeStamp;

    /**
     * Stored as 1 or 0 in temp_verified, the value getVerifiedEmail and getUnVerifiedEmail filter
     * on.
     */
    private boolean mVerified;

    public TempEmailData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Parcel has no nullable long, so a null id is written as -1. The field order here must
        // match the order the Parcel constructor reads them.
        out.writeLong(getmDatabaseId() != null ? getmDatabaseId().longValue() : -1);
        out.writeString(getmEmailId());
        out.writeInt(getmVerificationCode());
        out.writeString(getmAddTimeStamp());
        // Written as a single byte; the reader treats any non-zero byte as true.
        out.writeByte((byte) (ismVerified() ? 1 : 0));
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so a change to one order must
     * be mirrored in the other.
     */
    private TempEmailData(Parcel in) {
        // -1 marks a record that has no database id yet
        long databaseId = in.readLong();
        setmDatabaseId(databaseId != -1 ? Long.valueOf(databaseId) : null);
        setmEmailId(in.readString());
        setmVerificationCode(in.readInt());
        setmAddTimeStamp(in.readString());
        setmVerified(in.readByte() != 0);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only sizes the array and
     * leaves every slot null.
     */
    public static final Parcelable.Creator<TempEmailData> CREATOR = new Parcelable.Creator<TempEmailData>() {

        @Override
        public TempEmailData createFromParcel(Parcel source) {
            return new TempEmailData(source);
        }

        @Override
        public TempEmailData[] newArray(int size) {
            return new TempEmailData[size];
        }
    };


    public Long getmDatabaseId() {
        return mDatabaseId;
    }

    public void setmDatabaseId(Long mDatabaseId) {
        this.mDatabaseId = mDatabaseId;
    }

    public String getmEmailId() {
        return mEmailId;
    }

    public void setmEmailId(String mEmailId) {
        this.mEmailId = mEmailId;
    }

    public int getmVerificationCode() {
        return mVerificationCode;
    }

    public void setmVerificationCode(int mVerificationCode) {
        this.mVerificationCode = mVerificationCode;
    }

    public String getmAddTimeStamp() {
        return mAddTimeStamp;
    }

    public void setmAddTimeStamp(String mAddTimeStamp) {
        this.mAddTimeStamp = mAddTimeStamp;
    }

    public boolean ismVerified() {
        return mVerified;
    }

    public void setmVerified(boolean mVerified) {
        this.mVerified = mVerified;
    }

    /**
     * Inserts a new row on each call without looking for an existing row with the same email, then
     * stores the returned row id on this instance. SQLiteDatabase.insert returns -1 when the
     * insert fails, so the id then becomes -1 rather than staying null.
     */
    public void saveEmailData(Context mContext) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("temp_email_id",
                getmEmailId());
        values.put("temp_ver_code",
                getmVerificationCode());
        values.put("temp_create_timestamp",
                getmAddTimeStamp());
        values.put("temp_verified",
                (ismVerified() ? 1 : 0));


        // Inserting Row
        long table_id = dbWrite.insert(
                "temp_email_table", null, values);
        dbWrite.close(); // Closing database connection
        setmDatabaseId(table_id);
    }

    /**
     * Rewrites the email, code and verified flag of the row whose temp_key_id equals this
     * instance's id. When the id is null, nothing is written, but the database is still opened and
     * closed.
     */
    public void update(Context mContext) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("temp_email_id",
                getmEmailId());
        values.put("temp_ver_code",
                getmVerificationCode());
        values.put("temp_verified",
                (ismVerified() ? 1 : 0));

        if (getmDatabaseId() != null) {
            // For an id of 7 the bound argument is "7", so the row with temp_key_id 7 is changed.
            // The argument is passed as a string because selection arguments are always bound as
            // text.
            dbWrite.update("temp_email_table", values,
                    "temp_key_id = ?",
                    new String[]{String.valueOf(getmDatabaseId())});
        }
        dbWrite.close(); // Closing database connection
    }

    /**
     * Returns the first row with temp_verified = 1 as a new instance, or null if there is none. No
     * sort order is given, so when several rows are verified, SQLite decides which one comes
     * first.
     */
    public static TempEmailData getVerifiedEmail(Context mContext) {
        TempEmailData tempEmailData = null;
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbRead = db.getReadableDatabase();

        Cursor cursor = dbRead.query("temp_email_table",
                new String[]{"*"},
                "temp_verified = ? "
                , new String[]{"1"},
                null, null, null);
        // Only the first matching row is read
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tempEmailData = new TempEmailData();
            tempEmailData.setmDatabaseId(cursor.getLong(cursor
                    .getColumnIndex("temp_key_id")));
            tempEmailData
                    .setmVerified(cursor.getInt(cursor
                            .getColumnIndex("temp_verified")) != 0);
            tempEmailData.setmEmailId(cursor.getString(cursor
                    .getColumnIndex("temp_email_id")));
            tempEmailData.setmVerificationCode(cursor.getInt(cursor
                    .getColumnIndex("temp_ver_code")));
        }
        cursor.close();
        dbRead.close();
        return tempEmailData;
    }

    /**
     * Works like getVerifiedEmail, but for rows with temp_verified = 0. The rows are ordered by
     * temp_create_timestamp descending, so the row with the largest timestamp value is the one
     * returned.
     */
    public static TempEmailData getUnVerifiedEmail(Context mContext) {
        TempEmailData tempEmailData = null;
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbRead = db.getReadableDatabase();

        Cursor cursor = dbRead.query("temp_email_table",
                new String[]{"*"},
                "temp_verified = ? "
                , new String[]{"0"},
                null, null, "temp_create_timestamp DESC");
        // Only the newest matching row is read
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tempEmailData = new TempEmailData();
            tempEmailData.setmDatabaseId(cursor.getLong(cursor
                    .getColumnIndex("temp_key_id")));
            tempEmailData
                    .setmVerified(cursor.getInt(cursor
                            .getColumnIndex("temp_verified")) != 0);
            tempEmailData.setmEmailId(cursor.getString(cursor
                    .getColumnIndex("temp_email_id")));
            tempEmailData.setmVerificationCode(cursor.getInt(cursor
                    .getColumnIndex("temp_ver_code")));
        }
        cursor.close();
        dbRead.close();
        return tempEmailData;
    }

    /**
     * Matches temp_email_id exactly, with the email bound as a query argument, and returns null
     * when no row has that address.
     */
    public static TempEmailData getByEmail(Context mContext, String email) {
        TempEmailData tempEmailData = null;
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbRead = db.getReadableDatabase();

        Cursor cursor = dbRead.query("temp_email_table",
                new String[]{"*"},
                "temp_email_id = ? "
                , new String[]{email},
                null, null, null);
        // Only the first matching row is read
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tempEmailData = new TempEmailData();
            tempEmailData.setmDatabaseId(cursor.getLong(cursor
                    .getColumnIndex("temp_key_id")));
            tempEmailData
                    .setmVerified(cursor.getInt(cursor
                            .getColumnIndex("temp_verified")) != 0);
            tempEmailData.setmEmailId(cursor.getString(cursor
                    .getColumnIndex("temp_email_id")));
            tempEmailData.setmVerificationCode(cursor.getInt(cursor
                    .getColumnIndex("temp_ver_code")));
        }
        cursor.close();
        dbRead.close();
        return tempEmailData;
    }
}
