/*
 * Holds a user's profile, passes it between Android components as a Parcelable, and stores it in
 * user_profile_table through DatabaseHandler. saveUserProfileData keys rows by login type: it
 * inserts when no row has this login type, and otherwise it takes that row's id and hands off to
 * updateUserProfileData. The static finders each map the first matching row into a new instance or
 * return null. signOutApp clears the active flag on every row at once. Each method opens and
 * closes its own connection, and the stored timestamps come from USCISDateUtil at write time
 * rather than from the instance.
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

/**
 * Model class for User profile.
 */
public class UserProfileData implements Parcelable {

    /**
     * The constant names are lower case, so name() yields "google", "facebook" or "guest".
     */
    public enum LoginTypeEnum { google, facebook, guest }

    /**
     * Row id from up_key_id; null until an insert, a save that finds a row with the same login
     * type, or a finder sets it. While it is null, updateUserProfileData matches rows by up_id
     * instead.
     */
    private Long mDatabaseId;

    /**
     * Account id stored in up_id. It is the lookup key for getUserProfileById and the fallback
     * update key when mDatabaseId is null.
     */
    private String mId;

    private String mUserName;

    private String mUserPasswd;

    private String mUserFirstName;

    private String mUserLastName;

    private String mUserEmail;

    private String mAgeRange;

    private String mUserPhotoURL;

    private String mUserLocalPhotoURL;

    /**
     * Login type as a plain string. saveUserProfileData uses it to choose between insert and
     * update, so two saves with the same login type end up in one row.
     */
    private String mLoginType;

    /**
     * Carried only through the Parcel round trip; writes take the current time from USCISDateUtil
     * instead, and no finder reads the stored value back.
     */
    private String mAddTimeStamp;

    /**
     * Like mAddTimeStamp, this value is never written to the table or loaded from it.
     */
    private String mUpdateTimeStamp;

    /**
     * Stored as 1 or 0 in up_currently_active. getCurrentActiveUserProfile looks for 1, and
     * signOutApp sets 0 on all rows.
     */
    private boolean mCurrentlyActive;

    public UserProfileData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as -1 because Parcel has no nullable long. Every following field
        // must be read back in exactly this order, ending with the age range.
        dest.writeLong(getmDatabaseId() != null ? getmDatabaseId().longValue() : -1);
        dest.writeString(getmId());
        dest.writeString(getmLoginType());
        dest.writeString(getmUserName());
        dest.writeString(getmUserPasswd());
        dest.writeString(getmUserEmail());
        dest.writeString(getmUserFirstName());
        dest.writeString(getmUserLastName());
        dest.writeString(getmUserPhotoURL());
        dest.writeString(getmUserLocalPhotoURL());
        dest.writeString(getmAddTimeStamp());
        dest.writeString(getmUpdateTimeStamp());
        // Written as one byte; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isCurrentlyActive() ? 1 : 0));
        dest.writeString(getmAgeRange());

    }

    /**
     * Reads the fields in the same order writeToParcel writes them, including the active flag
     * before the age range, so both methods must change together.
     */
    private UserProfileData(Parcel in) {
        // -1 marks a profile that has no database id yet
        long databaseId = in.readLong();
        setmDatabaseId(databaseId != -1 ? Long.valueOf(databaseId) : null);
        setmId(in.readString());
        setmLoginType(in.readString());
        setmUserName(in.readString());
        setmUserPasswd(in.readString());
        setmUserEmail(in.readString());
        setmUserFirstName(in.readString());
        setmUserLastName(in.readString());
        setmUserPhotoURL(in.readString());
        setmUserLocalPhotoURL(in.readString());
        setmAddTimeStamp(in.readString());
        setmUpdateTimeStamp(in.readString());
        setCurrentlyActive(in.readByte() != 0);
        setmAgeRange(in.readString());
    }

    /**
     * Android uses this to rebuild profiles from a Parcel; newArray returns an array whose slots
     * are all null.
     */
    public static final Parcelable.Creator<UserProfileData> CREATOR = new Parcelable.Creator<UserProfileData>() {

        @Override
        public UserProfileData createFromParcel(Parcel source) {
            return new UserProfileData(source);
        }

        @Override
        public UserProfileData[] newArray(int size) {
            return new UserProfileData[size];
        }
    };

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public Long getmDatabaseId() {
        return mDatabaseId;
    }

    public void setmDatabaseId(Long mDatabaseId) {
        this.mDatabaseId = mDatabaseId;
    }

    public String getmUserPasswd() {
        return mUserPasswd;
    }

    public void setmUserPasswd(String mUserPasswd) {
        this.mUserPasswd = mUserPasswd;
    }

    public String getmUserLocalPhotoURL() {
        return mUserLocalPhotoURL;
    }

    public void setmUserLocalPhotoURL(String mUserLocalPhotoURL) {
        this.mUserLocalPhotoURL = mUserLocalPhotoURL;
    }

    public String getmLoginType() {
        return mLoginType;
    }

    public void setmLoginType(String mLoginType) {
        this.mLoginType = mLoginType;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserEmail() {
        return mUserEmail;
    }

    public void setmUserEmail(String mUserEmail) {
        this.mUserEmail = mUserEmail;
    }

    public String getmUserFirstName() {
        return mUserFirstName;
    }

    public void setmUserFirstName(String mUserFirstName) {
        this.mUserFirstName = mUserFirstName;
    }

    public String getmUserLastName() {
        return mUserLastName;
    }

    public void setmUserLastName(String mUserLastName) {
        this.mUserLastName = mUserLastName;
    }

    public String getmUserPhotoURL() {
        return mUserPhotoURL;
    }

    public void setmUserPhotoURL(String mUserPhotoURL) {
        this.mUserPhotoURL = mUserPhotoURL;
    }

    public String getmAddTimeStamp() {
        return mAddTimeStamp;
    }

    public void setmAddTimeStamp(String mAddTimeStamp) {
        this.mAddTimeStamp = mAddTimeStamp;
    }

    public String getmUpdateTimeStamp() {
        return mUpdateTimeStamp;
    }

    public void setmUpdateTimeStamp(String mUpdateTimeStamp) {
        this.mUpdateTimeStamp = mUpdateTimeStamp;
    }

    public boolean isCurrentlyActive() {
        return mCurrentlyActive;
    }

    public void setCurrentlyActive(boolean mCurrentlyActive) {
        this.mCurrentlyActive = mCurrentlyActive;
    }

    public String getmAgeRange() {
        return mAgeRange;
    }

    public void setmAgeRange(String mAgeRange) {
        this.mAgeRange = mAgeRange;
    }

    /**
     * Saves by login type. For example, when a google profile is saved twice, the first call
     * inserts a row and records the new row id. The second call finds that row, copies its id onto
     * this instance and updates it in place instead of adding a second row.
     */
    public void saveUserProfileData(Context mContext) {
        UserProfileData userData = UserProfileData.getUserProfileByType(getmLoginType(), mContext);
        if (userData == null) {
            DatabaseHandler db = new DatabaseHandler(mContext);
            SQLiteDatabase dbWrite = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("up_id",
                    getmId());
            values.put("up_name",
                    getmUserName());
            values.put("up_passwd",
                    getmUserPasswd());
            values.put("up_first_name",
                    getmUserFirstName());
            values.put("up_last_name",
                    getmUserLastName());
            values.put("up_email",
                    getmUserEmail());
            values.put("up_login_type",
                    getmLoginType());
            values.put("up_remote_photo_url",
                    getmUserPhotoURL());
            values.put("up_local_photo_url",
                    getmUserLocalPhotoURL());
            // Both timestamps get the current time on insert; the instance's own timestamp fields
            // are neither used nor changed.
            values.put("up_add_timestamp",
                    USCISDateUtil.getCurrentTimestamp());
            values.put("up_update_timestamp",
                    USCISDateUtil.getCurrentTimestamp());
            values.put("up_currently_active",
                    (isCurrentlyActive() ? 1 : 0));
            values.put("up_age_range",
                    getmAgeRange());


            // Inserting Row
            long table_id = dbWrite.insert(
                    "user_profile_table", null, values);
            dbWrite.close(); // Closing database connection
            // SQLiteDatabase.insert returns -1 on failure, so the id becomes -1 in that case
            // rather than staying null.
            setmDatabaseId(table_id);
        } else {
            // The id must be copied before the update so that updateUserProfileData matches the
            // found row by up_key_id rather than by up_id.
            setmDatabaseId(userData.getmDatabaseId());
            updateUserProfileData(mContext);
        }
    }

    /**
     * Rewrites every column except up_add_timestamp and sets up_update_timestamp to the current
     * time. The active flag is written from this instance, so updating an object loaded earlier
     * also restores its old flag.
     */
    public void updateUserProfileData(Context mContext) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("up_id",
                getmId());
        values.put("up_name",
                getmUserName());
        values.put("up_passwd",
                getmUserPasswd());
        values.put("up_first_name",
                getmUserFirstName());
        values.put("up_last_name",
                getmUserLastName());
        values.put("up_email",
                getmUserEmail());
        values.put("up_login_type",
                getmLoginType());
        values.put("up_remote_photo_url",
                getmUserPhotoURL());
        values.put("up_local_photo_url",
                getmUserLocalPhotoURL());
        values.put("up_update_timestamp",
                USCISDateUtil.getCurrentTimestamp());
        values.put("up_currently_active",
                (isCurrentlyActive() ? 1 : 0));
        values.put("up_age_range",
                getmAgeRange());

        // With a row id of 3 only the row whose up_key_id is 3 changes. Without an id, every row
        // whose up_id equals getmId() is rewritten, and none is when nothing matches.
        if (getmDatabaseId() != null) {
            dbWrite.update("user_profile_table", values,
                    "up_key_id = ?",
                    new String[]{String.valueOf(getmDatabaseId())});
        } else {
            dbWrite.update("user_profile_table", values,
                    "up_id = ?",
                    new String[]{getmId()});
        }

        dbWrite.close(); // Closing database connection
    }

    /**
     * The where clause is null, so every profile row is marked inactive and given a new update
     * timestamp. No row is deleted, so a later save or update can set the flag back to 1.
     */
    public static void signOutApp(Context mContext) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("up_update_timestamp",
                USCISDateUtil.getCurrentTimestamp());
        values.put("up_currently_active",
                0);
        dbWrite.update("user_profile_table", values,
                null,
                null);

        dbWrite.close(); // Closing database connection
    }

    /**
     * Returns the first row whose up_login_type equals loginType, or null; saveUserProfileData
     * relies on this to choose between insert and update. Neither timestamp column is read, so
     * both stay null on the returned instance.
     */
    public static UserProfileData getUserProfileByType(String loginType,
                                                       Context mContext) {
        UserProfileData userProfileData = null;
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbRead = db.getReadableDatabase();

        Cursor cursor = dbRead.query("user_profile_table",
                new String[]{"*"},
                "up_login_type = ? "
                , new String[]{loginType},
                null, null, null);
        // Only the first matching row is read
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userProfileData = new UserProfileData();
            userProfileData.setmDatabaseId(cursor.getLong(cursor
                    .getColumnIndex("up_key_id")));
            userProfileData.setmId(cursor.getString(cursor
                    .getColumnIndex("up_id")));
            userProfileData.setmUserName(cursor.getString(cursor
                    .getColumnIndex("up_name")));
            userProfileData.setmUserPasswd(cursor.getString(cursor
                    .getColumnIndex("up_passwd")));
            userProfileData.setmUserFirstName(cursor.getString(cursor
                    .getColumnIndex("up_first_name")));
            userProfileData.setmUserLastName(cursor.getString(cursor
                    .getColumnIndex("up_last_name")));
            userProfileData.setmUserEmail(cursor.getString(cursor
                    .getColumnIndex("up_email")));
            userProfileData.setmLoginType(cursor.getString(cursor
                    .getColumnIndex("up_login_type")));
            userProfileData.setmUserPhotoURL(cursor.getString(cursor
                    .getColumnIndex("up_remote_photo_url")));
            userProfileData.setmUserLocalPhotoURL(cursor.getString(cursor
                    .getColumnIndex("up_local_photo_url")));
            userProfileData.setCurrentlyActive(cursor.getInt(cursor
                    .getColumnIndex("up_currently_active")) != 0);
            userProfileData.setmAgeRange(cursor.getString(cursor
                    .getColumnIndex("up_age_range")));

        }
        // The cursor is closed before the database it was read from.
        cursor.close();
        dbRead.close();
        return userProfileData;
    }

    /**
     * Maps columns the same way as getUserProfileByType, but matches on up_id; if several rows
     * share that id, only the first is returned.
     */
    public static UserProfileData getUserProfileById(String userID,
                                                       Context mContext) {
        UserProfileData userProfileData = null;
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbRead = db.getReadableDatabase();

        Cursor cursor = dbRead.query("user_profile_table",
                new String[]{"*"},
                "up_id = ? "
                , new String[]{userID},
                null, null, null);
        // Only the first matching row is read
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userProfileData = new UserProfileData();
            userProfileData.setmDatabaseId(cursor.getLong(cursor
                    .getColumnIndex("up_key_id")));
            userProfileData.setmId(cursor.getString(cursor
                    .getColumnIndex("up_id")));
            userProfileData.setmUserName(cursor.getString(cursor
                    .getColumnIndex("up_name")));
            userProfileData.setmUserPasswd(cursor.getString(cursor
                    .getColumnIndex("up_passwd")));
            userProfileData.setmUserFirstName(cursor.getString(cursor
                    .getColumnIndex("up_first_name")));
            userProfileData.setmUserLastName(cursor.getString(cursor
                    .getColumnIndex("up_last_name")));
            userProfileData.setmUserEmail(cursor.getString(cursor
                    .getColumnIndex("up_email")));
            userProfileData.setmLoginType(cursor.getString(cursor
                    .getColumnIndex("up_login_type")));
            userProfileData.setmUserPhotoURL(cursor.getString(cursor
                    .getColumnIndex("up_remote_photo_url")));
            userProfileData.setmUserLocalPhotoURL(cursor.getString(cursor
                    .getColumnIndex("up_local_photo_url")));
            userProfileData.setCurrentlyActive(cursor.getInt(cursor
                    .getColumnIndex("up_currently_active")) != 0);
            userProfileData.setmAgeRange(cursor.getString(cursor
                    .getColumnIndex("up_age_range")));

        }
        cursor.close();
        dbRead.close();
        return userProfileData;
    }

    /**
     * Returns the first row with up_currently_active = 1, or null once signOutApp has cleared
     * every row. No order is given, so when several rows are active, the one returned is whichever
     * SQLite yields first.
     */
    public static UserProfileData getCurrentActiveUserProfile(Context mContext) {
        UserProfileData userProfileData = null;
        DatabaseHandler db = new DatabaseHandler(mContext);
        SQLiteDatabase dbRead = db.getReadableDatabase();

        Cursor cursor = dbRead.query("user_profile_table",
                new String[]{"*"},
                "up_currently_active = ? "
                , new String[]{"1"},
                null, null, null);
        // Only the first matching row is read
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userProfileData = new UserProfileData();
            userProfileData.setmDatabaseId(cursor.getLong(cursor
                    .getColumnIndex("up_key_id")));
            userProfileData.setmId(cursor.getString(cursor
                    .getColumnIndex("up_id")));
            userProfileData.setmUserName(cursor.getString(cursor
                    .getColumnIndex("up_name")));
            userProfileData.setmUserPasswd(cursor.getString(cursor
                    .getColumnIndex("up_passwd")));
            userProfileData.setmUserFirstName(cursor.getString(cursor
                    .getColumnIndex("up_first_name")));
            userProfileData.setmUserLastName(cursor.getString(cursor
                    .getColumnIndex("up_last_name")));
            userProfileData.setmUserEmail(cursor.getString(cursor
                    .getColumnIndex("up_email")));
            userProfileData.setmLoginType(cursor.getString(cursor
                    .getColumnIndex("up_login_type")));
            userProfileData.setmUserPhotoURL(cursor.getString(cursor
                    .getColumnIndex("up_remote_photo_url")));
            userProfileData.setmUserLocalPhotoURL(cursor.getString(cursor
                    .getColumnIndex("up_local_photo_url")));
            userProfileData.setCurrentlyActive(cursor.getInt(cursor
                    .getColumnIndex("up_currently_active")) != 0);
            userProfileData.setmAgeRange(cursor.getString(cursor
                    .getColumnIndex("up_age_range")));

        }
        // The cursor is closed before the database, and null is returned unchanged when no row was
        // active.
        cursor.close();
        dbRead.close();
        return userProfileData;
    }

}
