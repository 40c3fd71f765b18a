package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Presents model for Visa bulletin Url
 * 
 */
public class VBUrlData implements Parcelable {

	/**
	 * A bulletin URL row with its employment and family tables. mDatabaseId is the vb_url_key_id
	 * that links both child tables to this row.
	 */
	private String mURL;
	private String mTitle;
	private Long mDatabaseId;
	private VBUrlEmploymentData mVBUrlEmploymentData;
	private VBUrlFamilyData mVBUrlFamilyData;
	
	public static final Parcelable.Creator<VBUrlData> CREATOR
	        = new Parcelable.Creator<VBUrlData>() {
	    public VBUrlData createFromParcel(Parcel in) {
	        return new VBUrlData(in);
	    }
	
	    public VBUrlData[] newArray(int size) {
	        return new VBUrlData[size];
	    }
	};
	       
    /**
	 *Default Constructor
	 */
	public VBUrlData() {
	}
    
    
	/**
	 * Constructor
	 * 		@param URL String URL
	 * 		@param title String Title
	 */
	public VBUrlData(String URL, String title) {
		mURL = URL;
		mTitle = title;
	}

    
    @Override
    public int describeContents() {
        return 0;
    }
    
    
    /**
     * Writes URL, title, employment and family in that order, and the Parcel constructor must read
     * them in the same order. The database id is not written, so an instance rebuilt from a parcel
     * has a null id until one is set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(mURL);
    	dest.writeString(mTitle);
    	dest.writeParcelable(mVBUrlEmploymentData, flags);
    	dest.writeParcelable(mVBUrlFamilyData, flags);
    }

    
    private VBUrlData(Parcel in) {
    	mURL = in.readString();
    	mTitle = in.readString();
    	// Each nested object is read with its own class loader. A child written as null comes back
    	// as null.
    	mVBUrlEmploymentData = in.readParcelable(VBUrlEmploymentData.class.getClassLoader());
    	mVBUrlFamilyData = in.readParcelable(VBUrlFamilyData.class.getClassLoader());
        
    }

    
	/**
	 * Gets the URL
	 * 
	 * @return String URL
	 */
	public String getURL() {
		return mURL;
	}
	

	/**
	 * Sets the URL
	 * 
	 * @param url
	 *            String URL
	 */
	public void setURL(String url) {
		mURL = url;
	}
	

	/**
	 * Gets the title
	 * 
	 * @return String Title
	 */
	public String getTitle() {
		return mTitle;
	}
	
	
	/**
	 * Sets the title
	 * 
	 * @param title
	 *            String title
	 */
	public void setTitle(String title) {
		mTitle = title;
	}
	
	
	/**
	 * Gets the Database Id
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
	 * Gets the VBUrlEmploymentData information
	 * 
	 * @return VBUrlEmploymentData
	 */
	public VBUrlEmploymentData getVBUrlEmploymentData() {
		return mVBUrlEmploymentData;
	}
	
	
	/**
	 * Sets the VBUrlEmploymentData information
	 * 
	 * @param vBUrlEmploymentData
	 *            VBUrlEmploymentData object
	 */
	public void setVBUrlEmploymentData(
			VBUrlEmploymentData vBUrlEmploymentData) {
		mVBUrlEmploymentData = vBUrlEmploymentData;
	}


	/**
	 * Gets the VBUrlFamilyData information
	 * 
	 * @return VBUrlFamilyData
	 */
	public VBUrlFamilyData getVBUrlFamilyData() {
		return mVBUrlFamilyData;
	}
	
	
	/**
	 * Sets the VBUrlFamilyData information
	 * 
	 * @param vBUrlFamilyData
	 *            VBUrlFamilyData object
	 */
	public void setVBUrlFamilyData(VBUrlFamilyData vBUrlFamilyData) {
		mVBUrlFamilyData = vBUrlFamilyData;
	}

	
	/**
	 * Finds URL data for the given URL
	 * @param mUrlKey
	 * 		Url key
	 * @param mcontext
	 * 		Context of the Activity 
	 * @return URLData
	 */
	public static VBUrlData getVBUrlDataFromDB(String mUrlKey,
			Context mcontext) {
		// Returns null when no row has this URL. If several rows match, only the first is used.
		VBUrlData urlData = null;

		// Open Database and Fetch Data from the Database
		DatabaseHandler db = new DatabaseHandler(mcontext);
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor vbUrlCursor = database.query(
				"vb_url_data_table", // a. table
				new String[] { "*" }, // b. * = column
				"vb_url = ?", // c. selections (Where Clause)
				new String[] { mUrlKey }, // d. selections args
				null, // e. group by
				null, // f. having
				null); // g. order by
		if (vbUrlCursor.getCount() > 0) {
			vbUrlCursor.moveToFirst();
			// The child tables are loaded while the cursor is still open. The cursor and database
			// are closed only after the row has been read.
			urlData = createVBURLData(vbUrlCursor, mcontext);
		}
		vbUrlCursor.close();
		database.close();

		// The February 2017 bulletin is stored with single-row tables; fill in its full tables
		if(mUrlKey.contains("visa-bulletin-for-february-2017.html") && urlData!=null && urlData.getVBUrlEmploymentData() != null && urlData.getVBUrlEmploymentData().getEmploymentTableData().size() == 1){
			VBUrlEmploymentData vbUrlEmploymentData = urlData.getVBUrlEmploymentData();
			List<VBTableRowData> employmentTableData = vbUrlEmploymentData.getEmploymentTableData();
			if(employmentTableData.size() == 1){
				// Row 0 is the header. Every row holds seven cells: a category label followed by
				// one value per header column, so each row must stay as wide as the header.
				String s[] = {"Employment based", "All Chargeability Areas Except Those Listed", "CHINA mainland born", "EL SALVADOR GUATEMALA HONDURAS", "INDIA", "MEXICO", "PHILIPPINES"};
					VBTableRowData vbTableRowData = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"1st", "C", "C", "C", "C", "C", "C"};
					VBTableRowData vbTableRowData1 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"2nd", "C", "15NOV12", "C", "15APR08", "C", "C"};
					VBTableRowData vbTableRowData2 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"3rd", "01OCT16", "01OCT13", "01OCT16", "22MAR05", "01OCT16", "15OCT11"};
					VBTableRowData vbTableRowData3 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"Other Workers", "01OCT16", "01DEC05", "01OCT16", "22MAR05", "01OCT16", "15OCT11"};
					VBTableRowData vbTableRowData4 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"4th", "C", "C", "15JUL15", "C", "15JUL15", "C"};
					VBTableRowData vbTableRowData5 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"Certain Religious Workers", "C", "C", "15JUL15", "C", "15JUL15", "C"};
					VBTableRowData vbTableRowData6 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"5th Non-Regional Center (C5 and T5)", "C", "15APR14", "C", "C", "C", "C"};
					VBTableRowData vbTableRowData7 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"5th Regional Center (I5 and R5)", "C", "15APR14", "C", "C", "C", "C"};
					VBTableRowData vbTableRowData8 = new VBTableRowData(Arrays.asList(s));
					// Removing index 0 first leaves the list empty, so the header lands at index
					// 0.
					employmentTableData.remove(0);
					employmentTableData.add(vbTableRowData);
					employmentTableData.add(vbTableRowData1);
					employmentTableData.add(vbTableRowData2);
					employmentTableData.add(vbTableRowData3);
					employmentTableData.add(vbTableRowData4);
					employmentTableData.add(vbTableRowData5);
					employmentTableData.add(vbTableRowData6);
					employmentTableData.add(vbTableRowData7);
					employmentTableData.add(vbTableRowData8);
					vbUrlEmploymentData.setEmploymentTableData(employmentTableData);
				}
				urlData.setVBUrlEmploymentData(vbUrlEmploymentData);
			
			// The family table is patched only when the employment condition above holds. The
			// header plus five rows gives six rows, each six cells wide.
			VBUrlFamilyData vbUrlFamilyData = urlData.getVBUrlFamilyData();
			List<VBTableRowData> familyTableData = vbUrlFamilyData.getFamilyTableData();
			if(familyTableData.size() == 1){
				String s[] = {"Family Sponsored", "All Chargeability Areas Except Those Listed", "CHINA mainland born", "INDIA", "MEXICO", "PHILIPPINES"};
					VBTableRowData vbTableRowData = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"F1", "01JAN11", "01JAN11", "01JAN11", "01JUN95", "01MAY06"};
					VBTableRowData vbTableRowData1 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"F2A", "22NOV15", "22NOV15", "22NOV15", "22NOV15", "22NOV15"};
					VBTableRowData vbTableRowData2 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"F2B", "08FEB11", "08FEB11", "08FEB11", "01JUN96", "01FEB07"};
					VBTableRowData vbTableRowData3 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"F3", "22AUG05", "22AUG05", "22AUG05", "01MAY95", "01JAN95"};
					VBTableRowData vbTableRowData4 = new VBTableRowData(Arrays.asList(s));
					s = new String[]{"F4", "01JUL04", "01JUL04", "01MAY04", "01DEC97", "01APR94"};
					VBTableRowData vbTableRowData5 = new VBTableRowData(Arrays.asList(s));
					familyTableData.remove(0);
					familyTableData.add(vbTableRowData);
					familyTableData.add(vbTableRowData1);
					familyTableData.add(vbTableRowData2);
					familyTableData.add(vbTableRowData3);
					familyTableData.add(vbTableRowData4);
					familyTableData.add(vbTableRowData5);
					vbUrlFamilyData.setFamilyTableData(familyTableData);
				}
				urlData.setVBUrlFamilyData(vbUrlFamilyData);
			}
			
		return urlData;
	}
	

	/**
	 * Finds all URLs
	 * 		@param mcontext Context of the Activity 
	 * 		@return List<URLData>
	 */
	public static List<VBUrlData> getAllVBUrlDataFromDB(Context mcontext) {
		List<VBUrlData> allURLDataList;

		// Open Database and Fetch Data from the Database
		DatabaseHandler db = new DatabaseHandler(mcontext);
		SQLiteDatabase database = db.getReadableDatabase();
		// There is no order-by clause, so the list comes back in whatever order SQLite returns. An
		// empty table gives an empty list, never null.
		Cursor vbUrlCursor = database.query(
				"vb_url_data_table", // a. table
				new String[] { "*" }, // b. * = column
				null, // c. selections (Where Clause)
				null, // d. selections args
				null, // e. group by
				null, // f. having
				null); // g. order by
		allURLDataList = getVBUrlDataListFromCursor(vbUrlCursor, mcontext);
		vbUrlCursor.close();
		database.close();

		return allURLDataList;
	}
	
	
	/**
	 * Finds URLData from Cursor 
	 * @param vbUrlCursor
	 * 		Cursor of the table
	 * @param mcontext
	 * 		Context of the Activity 
	 * @return List<URLData>
	 */
	private static List<VBUrlData> getVBUrlDataListFromCursor(Cursor vbUrlCursor, Context mcontext) {
		// Walks every row from the first. Each row triggers two more queries, one for its
		// employment table and one for its family table.
		List<VBUrlData> dataList = new ArrayList<VBUrlData>();
		if (vbUrlCursor.getCount() > 0) {
			vbUrlCursor.moveToFirst();
			while (!(vbUrlCursor.isAfterLast())) {
				VBUrlData urlData = createVBURLData(vbUrlCursor,
						mcontext);
				dataList.add(urlData);
				vbUrlCursor.moveToNext();
			}
		}
		return dataList;
	}

		
	/**
	 * Creates URLData from Cursor 
	 * @param vbUrlCursor
	 * 		Cursor of the table
	 * @param mcontext
	 * 		Context of the Activity 
	 * @return URLData
	 */
	private static VBUrlData createVBURLData(Cursor vbUrlCursor,
			Context mcontext) {
		VBUrlData data = new VBUrlData();

		// getColumnIndex returns -1 for an unknown column, so these names must match the table
		// schema.
		data
				.setDatabaseId(vbUrlCursor
						.getLong(vbUrlCursor
								.getColumnIndex("vb_url_key_id")));
		data
				.setURL(vbUrlCursor.getString(vbUrlCursor
						.getColumnIndex("vb_url")));
		data
				.setTitle(vbUrlCursor.getString(vbUrlCursor
						.getColumnIndex("vb_title")));

		// Both child tables are looked up by this row's vb_url_key_id, passed as a string.
		data.setVBUrlEmploymentData(VBUrlEmploymentData
				.getVBUrlEmploymentDataFromDB(String.valueOf(data
						.getDatabaseId()), mcontext));
		data.setVBUrlFamilyData(VBUrlFamilyData
				.getVBUrlFamilyDataFromDB(String.valueOf(data.getDatabaseId()),
						mcontext));
		return data;
	}

	
	/**
	 * Saves URL Data in DB
	 * 
	 * @param ctx
	 *            Context of the Activity
	 */
	public void saveVBUrlData(Context ctx) {
		VBUrlData vbUrlData = StringUtils.isNotEmpty(getURL()) ? getVBUrlDataFromDB(getURL(), ctx) : null;

		// Only a non-empty URL is saved. An existing row with the same URL is never updated: its
		// child tables are not rewritten, and this object just takes that row's id.
		if (StringUtils.isNotEmpty(getURL())) {
			if (vbUrlData == null) {
				// Save in the Database
				DatabaseHandler db = new DatabaseHandler(ctx);
				SQLiteDatabase database = db.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("vb_url", getURL());
				values.put("vb_title", getTitle());

				// insert returns the new row id, or -1 on failure. That value becomes the foreign
				// key for both child tables.
				long id = database.insert("vb_url_data_table",
						null, values);

				// The children are saved after the insert because they need its id. A null child
				// table is skipped.
				if (getVBUrlEmploymentData() != null) {
					getVBUrlEmploymentData().saveVBUrlEmploymentData(
							String.valueOf(id), ctx);
				}
				if (getVBUrlFamilyData() != null) {
					getVBUrlFamilyData().saveVBUrlFamilyData(
							String.valueOf(id), ctx);
				}

				database.close();
				setDatabaseId(id);
			}
			else{
				setDatabaseId(vbUrlData.getDatabaseId());
			}
		}
	}
}
