/*
 * Holds one row of a visa bulletin table, one text value per chargeability column, and stores rows
 * in the vb_table SQLite table tied to a bulletin URL type key. A row is built from a list of cell
 * texts, from a database cursor, or from a Parcel. saveVBTableRowData inserts the row and keeps
 * its new key, while getVBTableRowsForVBURL and getVBTableRowDataFromDB read rows back for one
 * key. Each database method opens and closes its own database.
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

/**
 * Model class {@link VBTableRowData} defines one row in a visa bulletin table.<br>
 * It has following fields:<br>
 * * mDatabaseId - A row/key id in database<br>
 * * mSponsoredColumn - Value in the sponsored column<br>
 * * mAllChargeabilityColumnValue - Value in All chargeability column<br>
 * * mChina - Value in China chargeability column<br>
 * * mSalvador - Value in Salvador chargeability column<br>
 * * mIndia - Value in India chargeability column<br>
 * * mMexico - Value in Mexico chargeability column<br>
 * * mPhillipines - Value in Phillipines chargeability column<br>
 * * mMiscCtry - Value in Misc Ctry chargeability column
 */
public class VBTableRowData implements Parcelable {
    /**
     * Database key, null for rows built from a list until saved; -1 after a failed insert or after
     * a Parcel round trip of an unsaved row.
     */
    private Long mDatabaseId;
    /**
     * Text of the row's first cell; with the URL type key it is the lookup pair for
     * getVBTableRowDataFromDB.
     */
    private String mSponsoredColumn;
    private String mAllChargeabilityColumnValue;
    private String mChina;
    private String mSalvador;
    private String mIndia;
    private String mMexico;
    private String mPhillipines;
    /**
     * Filled only from the database or a Parcel; the list constructor never sets it, so rows built
     * from a list save null here.
     */
    private String mMiscCtry;

    /*
     * Parameterized constructor to create VBTableRow from a List.
     * A list of 6 items has no Salvador column; a list of 7 items has it as the fourth item.
     * Lists of any other size leave all columns unset.
     */
    public VBTableRowData(List<String> items) {
        // Example: for ["F1","a","b","c","d","e"] (six cells) "c" becomes India and Salvador stays
        // null; with seven cells "c" would be Salvador and India would take the fifth cell.
        if (items.size() == 6) {
            mSponsoredColumn = items.get(0);
            mAllChargeabilityColumnValue = items.get(1);
            mChina = items.get(2);
            mIndia = items.get(3);
            mMexico = items.get(4);
            mPhillipines = items.get(5);
        } else if (items.size() == 7) {
            mSponsoredColumn = items.get(0);
            mAllChargeabilityColumnValue = items.get(1);
            mChina = items.get(2);
            mSalvador = items.get(3);
            mIndia = items.get(4);
            mMexico = items.get(5);
            mPhillipines = items.get(6);
        }
    }

    public VBTableRowData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the All chargeability value.
     */
    public String getAllChargeabilityColumnValue() {
        return mAllChargeabilityColumnValue;
    }

    public String getChina() {
        return mChina;
    }

    public String getIndia() {
        return mIndia;
    }

    public String getMexico() {
        return mMexico;
    }

    public String getPhillipines() {
        return mPhillipines;
    }

    public String getSponsoredColumn() {
        return mSponsoredColumn;
    }

    public String getSalvador() {
        return mSalvador;
    }

    public String getMiscCtry() {
        return mMiscCtry;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so a null key is written as -1.
        dest.writeLong(mDatabaseId != null ? mDatabaseId : -1);
        dest.writeString(mSponsoredColumn);
        dest.writeString(mAllChargeabilityColumnValue);
        dest.writeString(mChina);
        dest.writeString(mSalvador);
        dest.writeString(mIndia);
        dest.writeString(mMexico);
        dest.writeString(mPhillipines);
        dest.writeString(mMiscCtry);
    }

    public static final Parcelable.Creator<VBTableRowData> CREATOR = new Parcelable.Creator<VBTableRowData>() {
        public VBTableRowData createFromParcel(Parcel in) {
            return new VBTableRowData(in);
        }

        public VBTableRowData[] newArray(int size) {
            return new VBTableRowData[size];
        }
    };

    /**
     * Must read in the same order writeToParcel writes, or values land in the wrong columns.
     */
    private VBTableRowData(Parcel in) {
        mDatabaseId = in.readLong();
        mSponsoredColumn = in.readString();
        mAllChargeabilityColumnValue = in.readString();
        mChina = in.readString();
        mSalvador = in.readString();
        mIndia = in.readString();
        mMexico = in.readString();
        mPhillipines = in.readString();
        mMiscCtry = in.readString();
    }

    /**
     * Returns the first row matching both the URL type key and the sponsored text, or null when
     * none matches; further matches are ignored.
     */
    public static VBTableRowData getVBTableRowDataFromDB(String vbURLTypeKey, String sponsoredValue,
                                                         Context context) {
        VBTableRowData vbTableRowData = null;

        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        Cursor cursor = db.query(
                "vb_table",
                new String[]{"*"},
                "vb_url_type_key_id = ?  AND vb_sponsored = ?",
                new String[]{vbURLTypeKey, sponsoredValue},
                null,
                null,
                null);
        // Checking the count first keeps the cursor from being read when no row matched.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            vbTableRowData = createVBTableRowDataFromCursor(cursor);
        }
        cursor.close();
        db.close();

        return vbTableRowData;
    }

    /**
     * Returns every row for the key in table order, or an empty list when none exist.
     */
    public static List<VBTableRowData> getVBTableRowsForVBURL(String vbURLTypeKey, Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        Cursor cursor = db.query(
                "vb_table",
                new String[]{"*"},
                "vb_url_type_key_id = ? ",
                new String[]{vbURLTypeKey},
                null,
                null,
                null);

        List<VBTableRowData> vbTableRowDataList = new ArrayList<VBTableRowData>();
        if (cursor.moveToFirst()) {
            do {
                vbTableRowDataList.add(createVBTableRowDataFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return vbTableRowDataList;
    }

    /**
     * Columns are read by name, so their order in the table does not matter.
     */
    private static VBTableRowData createVBTableRowDataFromCursor(Cursor cursor) {
        VBTableRowData vbTableRow = new VBTableRowData();
        vbTableRow.mDatabaseId = cursor.getLong(cursor.getColumnIndex
                ("vb_table_key_id"));
        vbTableRow.mSponsoredColumn = cursor.getString(cursor.getColumnIndex
                ("vb_sponsored"));
        vbTableRow.mAllChargeabilityColumnValue = cursor.getString(cursor.getColumnIndex
                ("vb_all"));
        vbTableRow.mChina = cursor.getString(cursor.getColumnIndex
                ("vb_china"));
        vbTableRow.mSalvador = cursor.getString(cursor.getColumnIndex
                ("vb_salvador"));
        vbTableRow.mIndia = cursor.getString(cursor.getColumnIndex
                ("vb_india"));
        vbTableRow.mMexico = cursor.getString(cursor.getColumnIndex
                ("vb_mexico"));
        vbTableRow.mPhillipines = cursor.getString(cursor.getColumnIndex
                ("vb_phillipine"));
        vbTableRow.mMiscCtry = cursor.getString(cursor.getColumnIndex
                ("vb_misc_ctry"));
        return vbTableRow;
    }

    /**
     * Always inserts a new row, so saving the same row twice stores it twice; vbURLTypeKey ties
     * the row to its bulletin for the later reads.
     */
    public void saveVBTableRowData(String vbURLTypeKey, Context context) {
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "vb_sponsored",
                getSponsoredColumn());
        values.put(
                "vb_all",
                getAllChargeabilityColumnValue());
        values.put(
                "vb_china",
                getChina());
        values.put(
                "vb_salvador",
                getSalvador());
        values.put(
                "vb_india",
                getIndia());
        values.put(
                "vb_mexico",
                getMexico());
        values.put(
                "vb_phillipine",
                getPhillipines());
        values.put(
                "vb_misc_ctry",
                getMiscCtry());
        values.put(
                "vb_url_type_key_id",
                vbURLTypeKey);
        long keyId = db.insert(
                "vb_table",
                null,
                values);
        db.close();
        // insert returns the new row id, or -1 when the insert fails.
        this.mDatabaseId = keyId;
    }
}
