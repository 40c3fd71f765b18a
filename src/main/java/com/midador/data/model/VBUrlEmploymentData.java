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
 * Presents Employment Data for Month URL
 * 
 */
public class VBUrlEmploymentData implements Parcelable {

	/**
	 * Rows of one bulletin's employment table, stored under a vb_url_data_type_table row whose
	 * vb_type is "employment". mDatabaseId is that row's vb_url_type_key_id.
	 */
	private List<VBTableRowData> mEmploymentTableData;
	private Long mDatabaseId;


	public static final Parcelable.Creator<VBUrlEmploymentData> CREATOR
    		= new Parcelable.Creator<VBUrlEmploymentData>() {
    	public VBUrlEmploymentData createFromParcel(Parcel in) {
        	return new VBUrlEmploymentData(in);
    	}
    		
    	public VBUrlEmploymentData[] newArray(int size) {
       		return new VBUrlEmploymentData[size];
    	}
		};

	/**
     *Default Constructor
     */
	public VBUrlEmploymentData(){
	
	}
	
	
	/**
     * Constructor
     * 		@param employmentTableData List<VBTableRowData>
     */
	public VBUrlEmploymentData(List<VBTableRowData> employmentTableData) {
		mEmploymentTableData = employmentTableData;
	}

	public int describeContents() {
        return 0;
    }
    
    
    public void writeToParcel(Parcel dest, int flags) {
    	// A null id is written as -1 and read back as -1, not null. The Parcel constructor must
    	// read the id first, then the list.
    	dest.writeLong(mDatabaseId != null ? mDatabaseId : -1);
    	dest.writeList(mEmploymentTableData);
    }

    
    private VBUrlEmploymentData(Parcel in) {
    	mDatabaseId = in.readLong();
    	mEmploymentTableData = in.readArrayList(VBTableRowData.class.getClassLoader());
        
    }


	/**
	 * Gets the List<VBTableRowData> information
	 * 
	 * @return List<VBTableRowData>
	 */
	public List<VBTableRowData> getEmploymentTableData() {
		return mEmploymentTableData;
	}

	/**
	 * Sets the List<VBTableRowData> information
	 * 
	 * @param employmentTableData
	 *            Monthly employment information
	 */
	public void setEmploymentTableData(
			List<VBTableRowData> employmentTableData) {
		mEmploymentTableData = employmentTableData;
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
	 * Gets VBUrlEmploymentData data from DB 
	 * @param id
	 * 		Database ID of Parent Table
	 * @param mcontext
	 * 		Context of the Activity 
	 * @return VBUrlEmploymentData
	 */
	public static VBUrlEmploymentData getVBUrlEmploymentDataFromDB(String id,
			Context mcontext) {
		// Returns null when the URL row has no employment row. If several exist, only the first
		// counts. Table rows are fetched by the type row's id, not by the URL id.
		VBUrlEmploymentData urlEmploymentData = null;

		// Open Database and Fetch Data from the Database
		DatabaseHandler db = new DatabaseHandler(mcontext);
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor vbUrlEmploymentCursor = database.query(
				"vb_url_data_type_table", // a. table
				new String[] { "*" }, // b. * = column
				"vb_url_key_id = ?  AND vb_type = ?", // c. selections (Where Clause)
				new String[] { id,
						"employment" }, // d. selections
				// args
				null, // e. group by
				null, // f. having
				null); // g. order by
		if (vbUrlEmploymentCursor.getCount() > 0) {
			vbUrlEmploymentCursor.moveToFirst();
			urlEmploymentData = new VBUrlEmploymentData();
			urlEmploymentData
					.setDatabaseId(vbUrlEmploymentCursor
							.getLong(vbUrlEmploymentCursor
									.getColumnIndex("vb_url_type_key_id")));

			urlEmploymentData
					.setEmploymentTableData(VBTableRowData
							.getVBTableRowsForVBURL(String.valueOf(urlEmploymentData
									.getDatabaseId()), mcontext));
		}
		vbUrlEmploymentCursor.close();
		database.close();

		return urlEmploymentData;
	}

	/**
	 * Saves URL Employment Data in DB
	 * 
	 * @param id
	 *            Foreign Key for the Table
	 * @param ctx
	 *            Context of the Activity
	 */
	public void saveVBUrlEmploymentData(String id, Context ctx) {
		// An existing employment row is kept as it is: no rows are added, and this object takes
		// its id. Otherwise the table list must be non-null, and an empty list stores only the
		// type row.
		VBUrlEmploymentData data = getVBUrlEmploymentDataFromDB(id, ctx);
		if (data == null) {
			// Save in the Database
			DatabaseHandler db = new DatabaseHandler(ctx);
			SQLiteDatabase database = db.getWritableDatabase();

			// save parent row first, then the child rows
			ContentValues values = new ContentValues();
			values.put("vb_url_key_id", id);
			values.put("vb_type", "employment");

			// The returned id is the foreign key for every table row saved below.
			long parentId = database.insert(
					"vb_url_data_type_table", null, values);

			for (VBTableRowData vbTableRowObject : getEmploymentTableData()) {
				vbTableRowObject.saveVBTableRowData(String.valueOf(parentId),
						ctx);
			}

			database.close();
			setDatabaseId(parentId);
			
		}
		else {
			setDatabaseId(data.mDatabaseId);
		}
	}
}
