package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.db.DatabaseHandler;

import java.util.List;

/**
 * 
 * Presents Family Data for Month URL
 * 
 */
public class VBUrlFamilyData implements Parcelable {

	/**
	 * Rows of one bulletin's family table, stored under a vb_url_data_type_table row whose vb_type
	 * is "family". mDatabaseId is that row's vb_url_type_key_id.
	 */
	private List<VBTableRowData> mFamilyTableData;
	private Long mDatabaseId;


	
	public static final Parcelable.Creator<VBUrlFamilyData> CREATOR
    		= new Parcelable.Creator<VBUrlFamilyData>() {
    	public VBUrlFamilyData createFromParcel(Parcel in) {
        	return new VBUrlFamilyData(in);
    	}
    		
    	public VBUrlFamilyData[] newArray(int size) {
       		return new VBUrlFamilyData[size];
    	}
		};

	/**
	 * Default Constructor
	 */
	public VBUrlFamilyData() {

	}

	/**
	 * Constructor
	 *  @param familyTableData List<VBTableRowData>
	 */
	public VBUrlFamilyData(List<VBTableRowData> familyTableData) {
		mFamilyTableData = familyTableData;
	}

	public int describeContents() {
        return 0;
    }
    
    
    public void writeToParcel(Parcel dest, int flags) {
    	// A null id is written as -1 and read back as -1, not null. The Parcel constructor must
    	// read the id first, then the list.
    	dest.writeLong(mDatabaseId != null ? mDatabaseId : -1);
    	dest.writeList(mFamilyTableData);
    }

    
    private VBUrlFamilyData(Parcel in) {
    	mDatabaseId = in.readLong();
    	mFamilyTableData = in.readArrayList(VBTableRowData.class.getClassLoader());
        
    }


	/**
	 * Gets the List<VBTableRowData> information
	 * 
	 * @return List<VBTableRowData>
	 */
	public List<VBTableRowData> getFamilyTableData() {
		return mFamilyTableData;
	}

	/**
	 * Sets the List<VBTableRowData> information
	 * 
	 * @param familyTableData
	 *            Monthly family information
	 */
	public void setFamilyTableData(List<VBTableRowData> familyTableData) {
		mFamilyTableData = familyTableData;
	}

	/**
	 * Gets the database Id
	 * 
	 * @return Long Database Id
	 */
	public Long getDatabaseId() {
		return mDatabaseId;
	}

	/**
	 * Sets the Database Id
	 * 
	 * @param databaseId
	 *            Long Database Id
	 */
	public void setDatabaseId(Long databaseId) {
		mDatabaseId = databaseId;
	}

	/**
	 * Gets VBUrlFamilyData data from DB 
	 * @param id
	 * 		Database Id of Parent Table
	 * @param mcontext
	 * 		Context of the Activity 
	 * @return VBUrlFamilyData
	 */
	public static VBUrlFamilyData getVBUrlFamilyDataFromDB(String id,
			Context mcontext) {
		// Open Database and Fetch Data from the Database
		VBUrlFamilyData urlFamilyData = null;

		DatabaseHandler db = new DatabaseHandler(mcontext);
		SQLiteDatabase database = db.getReadableDatabase();
		
		Cursor vbUrlFamilyCursor = database.query(
				"vb_url_data_type_table", // a. table
				new String[] { "*" }, // b. * = column
				"vb_url_key_id = ?  AND vb_type = ?", // c. selections (Where Clause)
				new String[] { id,
						"family" }, // d. selections args
				null, // e. group by
				null, // f. having
				null); // g. order by
		if (vbUrlFamilyCursor.getCount() > 0) {
			vbUrlFamilyCursor.moveToFirst();
			urlFamilyData = new VBUrlFamilyData();
			urlFamilyData
					.setDatabaseId(vbUrlFamilyCursor
							.getLong(vbUrlFamilyCursor
									.getColumnIndex("vb_url_type_key_id")));

			urlFamilyData
					.setFamilyTableData(VBTableRowData
							.getVBTableRowsForVBURL(String.valueOf(urlFamilyData
									.getDatabaseId()), mcontext));
		}
		vbUrlFamilyCursor.close();
		database.close();

		return urlFamilyData;
	}

	/**
	 * Saves URL Family Data in DB
	 * 
	 * @param id
	 *            Foreign Key for the Table
	 * @param ctx
	 *            Context of the Activity
	 */
	public void saveVBUrlFamilyData(String id, Context ctx) {
		// An existing family row is kept as it is: no rows are added, and this object takes its
		// id. Otherwise the table list must be non-null, and an empty list stores only the type
		// row.
		VBUrlFamilyData data = getVBUrlFamilyDataFromDB(id, ctx);
		if (data == null) {
			// Save in the Database
			DatabaseHandler db = new DatabaseHandler(ctx);
			SQLiteDatabase database = db.getWritableDatabase();

			// save parent row first, then the child rows
			ContentValues values = new ContentValues();
			values.put("vb_url_key_id", id);
			values.put("vb_type", "family");

			// The returned id is the foreign key for every table row saved below.
			long parentId = database.insert(
					"vb_url_data_type_table", null, values);

			for (VBTableRowData vbTableRowObject : getFamilyTableData()) {
				vbTableRowObject.saveVBTableRowData(String.valueOf(parentId),
						ctx);
			}

			database.close();
			setDatabaseId(parentId);
		}
		else{
			setDatabaseId(data.mDatabaseId);
		}
	}
}
