/*
 * Defines the schema of the app's local SQLite database and reads and writes its priority-date
 * rows. Every CREATE statement is built from the name constants in Columns, Tables and Views.
 * SQLiteOpenHelper calls onCreate for an empty database, which runs DB_SETUP_COMMANDS in one
 * transaction, and calls onUpgrade for an older stored version, which chains the versioned
 * updaters. Each priority-date method opens the database, runs one statement and closes it again.
 * Reading a list turns each row into a PriorityDateData and runs a second query per row to attach
 * that row's alerts.
 */
package com.midador.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.midador.data.model.PDAlertData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.UploadStatus;
import com.midador.db.migration.version20migration.Version2Updater;
import com.midador.db.migration.version20migration.Version3Updater;
import com.midador.db.migration.version20migration.Version4Updater;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISException;

import java.util.ArrayList;
import java.util.List;

/**
 * Single entry point to the database: it holds the schema strings, the creation and upgrade hooks,
 * and the priority-date operations.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A lower stored version
	 * runs onUpgrade, so raising this number needs a matching oldVersion check and updater there.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * File name handed to SQLiteOpenHelper; every instance of this class opens the same database
	 * file.
	 */
	private static final String DATABASE_NAME = "USCISFreeApp";

	/**
	 * The IF NOT EXISTS forms let a statement run again against a database that already has the
	 * object, without an error.
	 */
	public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
	public static final String CREATE_VIEW_IF_NOT_EXISTS = "CREATE VIEW IF NOT EXISTS ";
	/**
	 * The %s is filled in with String.format, so formatting this with "pd_table" gives "DROP TABLE
	 * IF EXISTS pd_table".
	 */
	public static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS %s";
	public static final String DROP_VIEW_IF_EXISTS = "DROP VIEW IF EXISTS %s";
	public static final String AS_SELECT = " AS SELECT ";
	public static final String FROM = " FROM ";
	public static final String EQUALS = " = ";
	public static final String COMMA = ",";
	public static final String PERIOD = ".";
	public static final String SEMI_COLON = ";";
	/**
	 * The leading space lets these be appended straight to a column name: PD_ADD_TIMESTAMP +
	 * ORDER_ASCENDING gives "pd_add_timestamp ASC", which is how getAllPDList orders its query.
	 */
	public static final String ORDER_ASCENDING = " ASC";
	public static final String ORDER_DESCENDING = " DESC";
	/**
	 * Serves as the select-all column list in queries and, after a table name and PERIOD, as the
	 * table.* part of the view definitions.
	 */
	private static final String ASTERISK = "*";

	private Context mContext;

	/**
	 * case_id is a TEXT primary key, so each case number can appear only once, and alert rows
	 * refer to it through alert_case_id. Every other column is TEXT, timestamps and upload status
	 * included.
	 */
	private static final String CREATE_CASE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.CASE_TABLE + "(" + Columns.CASE_NUMBER + " TEXT PRIMARY KEY,"
			+ Columns.CASE_NAME + " TEXT," + Columns.CASE_LCD + " TEXT,"
			+ Columns.CASE_STATUS + " TEXT," + Columns.CASE_RESULT + " TEXT,"
			+ Columns.PHOTO_URL + " TEXT" + "," + Columns.CASE_TYPE + " TEXT,"
			+ Columns.CASE_SUB_TYPE + " TEXT," + Columns.SERVICE_CENTER + " TEXT,"
			+ Columns.PASSPORT_CTRY + " TEXT," + Columns.DATE_APPLIED + " TEXT,"
			+ Columns.ADD_TIMESTAMP + " TEXT,"
			+ Columns.UPDATE_TIMESTAMP + " TEXT,"
			+ Columns.UPDATED_COLUMNS + " TEXT,"
			+ Columns.CASE_UPLOAD_STATUS + " TEXT" + ")";

	/**
	 * Alert rows have no key column of their own. They are tied to their case only by
	 * alert_case_id, which the FOREIGN KEY clause points at case_table.case_id.
	 */
	private static final String CREATE_ALERT_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.CASE_ALERT_TABLE
			+ "("
			+ Columns.ALERT_TYPE
			+ " TEXT ,"
			+ Columns.ALERT_GEN_TIMESTAMP
			+ " TEXT,"
			+ Columns.IS_SEEN
			+ " TEXT,"
			+ Columns.ALERT_CHANGED_TEXT
			+ " TEXT,"
			+ Columns.ALERT_PREVIOUS_TEXT
			+ " TEXT,"
			+ Columns.ALERT_UPLOAD_STATUS
			+ " TEXT,"
			+ Columns.ALERT_CASE_KEY_ID
			+ " TEXT,"
			+ " FOREIGN KEY("
			+ Columns.ALERT_CASE_KEY_ID
			+ ") REFERENCES "
			+ Tables.CASE_TABLE
			+ "("
			+ Columns.CASE_NUMBER + "));";

	/**
	 * pd_case_id is an AUTOINCREMENT integer. savePriorityData leaves it out of its values and
	 * takes the new value back from insert.
	 */
	public static final String CREATE_PD_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.PD_TABLE + "(" + Columns.PD_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + Columns.PD_CTRY + " TEXT,"
			+ Columns.PD_CTRY_CD + " TEXT," + Columns.PD_CURRENT_DATE + " TEXT,"
			+ Columns.PD_UPCOMING_DATE + " TEXT," + Columns.PD_PRIORITY_DATE
			+ " TEXT," + Columns.PD_MAIN_CATEGORY + " TEXT,"
			+ Columns.PD_SUB_CATEGORY + " TEXT," + Columns.PD_ADD_TIMESTAMP
			+ " TEXT," + Columns.PD_UPDATE_TIMESTAMP + " TEXT,"
			+ Columns.PD_UPLOAD_STATUS + " TEXT" + ")";

	/**
	 * Each PD alert names its PD row in pd_alert_fgn_id, and both getAllPDAlertsById and
	 * deletePDData select on that column. Its type column is called alert_type, the same name the
	 * case alert table uses.
	 */
	public static final String CREATE_PD_ALERT_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.PD_ALERT_TABLE
			+ "("
			+ Columns.PD_ALERT_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.PD_ALERT_TYPE
			+ " TEXT ,"
			+ Columns.PD_ALERT_GEN_TIMESTAMP
			+ " TEXT,"
			+ Columns.PD_IS_SEEN
			+ " TEXT,"
			+ Columns.PD_ALERT_CHANGED_TEXT
			+ " TEXT,"
			+ Columns.PD_ALERT_PREVIOUS_TEXT
			+ " TEXT,"
			+ Columns.PD_ALERT_UPLOAD_STATUS
			+ " TEXT,"
			+ Columns.PD_ALERT_FGN_ID
			+ " INTEGER,"
			+ " FOREIGN KEY("
			+ Columns.PD_ALERT_FGN_ID
			+ ") REFERENCES "
			+ Tables.PD_TABLE + "(" + Columns.PD_KEY_ID + "));";

	/**
	 * Unlike the case alert table, this one has its own AUTOINCREMENT key and no reference to
	 * case_table. Any link to a case lives only in its text columns.
	 */
	public static final String CREATE_CASE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.CASE_NOTIFICATION
			+ "("
			+ Columns.CASE_NOTIFICATION_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.CASE_NOTIFICATION_TYPE
			+ " TEXT ,"
			+ Columns.CASE_NOTIFICATION_GEN_TIMESTAMP
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_IS_SEEN
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_CHANGED_TEXT
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_PREVIOUS_TEXT
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_SUB_TYPE
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_SERVICE_CENTER
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_PASSPORT_CTRY
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_DATE_APPLIED
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_ADD_TIMESTAMP
			+ " TEXT,"
			+ Columns.CASE_NOTIFICATION_SIMILAR_CASE_NO
			+ " TEXT" + " )";

	public static final String CREATE_VB_ALERT_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.VB_ALERT_TABLE
			+ "("
			+ Columns.VB_ALERT_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.VB_ALERT_TYPE
			+ " TEXT ,"
			+ Columns.VB_ALERT_GEN_TIMESTAMP
			+ " TEXT,"
			+ Columns.VB_IS_SEEN
			+ " TEXT,"
			+ Columns.VB_ALERT_CHANGED_TO_TEXT
			+ " TEXT,"
			+ Columns.VB_ALERT_PREVIOUS_TEXT
			+ " TEXT"
			+ " )";

	public static final String CREATE_VB_SINGLE_ROW_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.VB_SINGLE_ROW_TABLE
			+ "("
			+ Columns.VB_CURRENT_URL
			+ " TEXT,"
			+ Columns.VB_UPCOMING_URL
			+ " TEXT,"
			+ Columns.VB_PREVIOUS_URL
			+ " TEXT,"
			+ Columns.VB_ADD_TIMESTAMP
			+ " TEXT" + ")";

	/**
	 * The VB tables form a chain. vb_table rows point to a URL type row, and that row points to a
	 * URL data row, so DB_SETUP_COMMANDS creates them from this end outward.
	 */
	public static final String CREATE_VB_URL_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.VB_URL_DATA_TABLE + "("
			+ Columns.VB_URL_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.VB_URL
			+ " TEXT ,"
			+ Columns.VB_TITLE + " TEXT" + ")";

	public static final String CREATE_VB_URL_DATA_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.VB_URL_DATA_TYPE_TABLE
			+ "("
			+ Columns.VB_URL_TYPE_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.VB_TYPE
			+ " TEXT,"
			+ Columns.VB_URL_KEY_ID
			+ " TEXT,"
			+ " FOREIGN KEY("
			+ Columns.VB_URL_KEY_ID
			+ ") REFERENCES "
			+ Tables.VB_URL_DATA_TABLE
			+ "("
			+ Columns.VB_URL_KEY_ID + "));";

	public static final String CREATE_VB_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.VB_TABLE
			+ "("
			+ Columns.VB_TABLE_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.VB_SPONSORED
			+ " TEXT ,"
			+ Columns.VB_ALL
			+ " TEXT,"
			+ Columns.VB_CHINA
			+ " TEXT ,"
			+ Columns.VB_SALVADOR
			+ " TEXT ,"
			+ Columns.VB_INDIA
			+ " TEXT,"
			+ Columns.VB_MEXICO
			+ " TEXT ,"
			+ Columns.VB_PHILLIPINE
			+ " TEXT,"
			+ Columns.VB_MISC_CTRY
			+ " TEXT ,"
			+ Columns.VB_URL_TYPE_KEY_ID
			+ " TEXT,"
			+ " FOREIGN KEY("
			+ Columns.VB_URL_TYPE_KEY_ID
			+ ") REFERENCES "
			+ Tables.VB_URL_DATA_TYPE_TABLE
			+ "("
			+ Columns.VB_URL_TYPE_KEY_ID + "));";

	/**
	 * up_currently_active is the only INTEGER column apart from the key; every other column is
	 * TEXT.
	 */
	public static final String CREATE_USER_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.USER_PROFILE_TABLE
			+ "("
			+ Columns.UP_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.UP_ID
			+ " TEXT,"
			+ Columns.UP_NAME
			+ " TEXT,"
			+ Columns.UP_PASSWD
			+ " TEXT,"
			+ Columns.UP_FIRST_NAME
			+ " TEXT,"
			+ Columns.UP_CURRENTLY_ACTIVE
			+ " INTEGER,"
			+ Columns.UP_AGE_RANGE
			+ " TEXT,"
			+ Columns.UP_LAST_NAME
			+ " TEXT,"
			+ Columns.UP_EMAIL
			+ " TEXT,"
			+ Columns.UP_LOGIN_TYPE
			+ " TEXT,"
			+ Columns.UP_REMOTE_PHOTO_URL
			+ " TEXT,"
			+ Columns.UP_LOCAL_PHOTO_URL
			+ " TEXT,"
			+ Columns.UP_ADD_TIMESTAMP
			+ " TEXT,"
			+ Columns.UP_UPDATE_TIMESTAMP
			+ " TEXT" + " )";

	/**
	 * The verification code and the verified flag are stored as INTEGER, and the creation time as
	 * TEXT.
	 */
	public static final String CREATE_TEMP_EMAIL_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TEMP_EMAIL_TABLE
			+ "("
			+ Columns.TEMP_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.TEMP_EMAIL_ID
			+ " TEXT,"
			+ Columns.TEMP_VER_CODE
			+ " INTEGER,"
			+ Columns.TEMP_VERIFIED
			+ " INTEGER,"
			+ Columns.TEMP_CREATE_TIMESTAMP
			+ " TEXT" + ")";

	/**
	 * This builds "CREATE VIEW IF NOT EXISTS case_alerts AS SELECT case_table.*,alert_table.* FROM
	 * case_table LEFT JOIN alert_table ON case_table.case_id = alert_table.alert_case_id;".
	 * Because of the LEFT JOIN, a case with three alerts gives three rows and a case with none
	 * gives one row whose alert columns are null.
	 */
	public static final String CASE_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS "
			+ Views.CASE_ALERTS + AS_SELECT + Tables.CASE_TABLE + PERIOD
			+ ASTERISK + COMMA + Tables.CASE_ALERT_TABLE + PERIOD + ASTERISK
			+ FROM + Tables.CASE_TABLE + " LEFT JOIN "
			+ Tables.CASE_ALERT_TABLE + " ON " + Tables.CASE_TABLE + PERIOD
			+ Columns.CASE_NUMBER + EQUALS + Tables.CASE_ALERT_TABLE + PERIOD
			+ Columns.ALERT_CASE_KEY_ID + SEMI_COLON;

	/**
	 * Same shape as the case view, joining on pd_case_id = pd_alert_fgn_id. A PD row with two
	 * alerts appears twice; one with no alerts appears once with null alert columns.
	 */
	public static final String PD_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS "
			+ Views.PD_ALERTS + AS_SELECT + Tables.PD_TABLE + PERIOD + ASTERISK
			+ COMMA + Tables.PD_ALERT_TABLE + PERIOD + ASTERISK + FROM
			+ Tables.PD_TABLE + " LEFT JOIN " + Tables.PD_ALERT_TABLE + " ON "
			+ Tables.PD_TABLE + PERIOD + Columns.PD_KEY_ID + EQUALS
			+ Tables.PD_ALERT_TABLE + PERIOD + Columns.PD_ALERT_FGN_ID
			+ SEMI_COLON;





	/**
	 * onCreate runs these in array order. The case and PD tables come before the views that join
	 * them, and each VB table comes after the table its foreign key names.
	 */
	private static final String[] DB_SETUP_COMMANDS = {

			// User Profile Table
			CREATE_USER_PROFILE_TABLE,

			// Case Table
			CREATE_CASE_TABLE,

			// Alert Table
			CREATE_ALERT_TABLE,

			// PD Table
			CREATE_PD_TABLE,

			// PD Alert Table
			CREATE_PD_ALERT_TABLE,

			// VIEWS
			CASE_VIEW_CREATE, PD_VIEW_CREATE,

			// VB Single Row Table
			CREATE_VB_SINGLE_ROW_TABLE,

			// VB Alerts Table
			CREATE_VB_ALERT_TABLE,

			// VB URL Data Table
			CREATE_VB_URL_DATA_TABLE,

			// VB URL Data Type Table
			CREATE_VB_URL_DATA_TYPE_TABLE,

			// VB Table
			CREATE_VB_TABLE,

			// Temp Email Table
			CREATE_TEMP_EMAIL_TABLE,

			// Case Notification Table
			CREATE_CASE_NOTIFICATION_TABLE 
	};

	/**
	 * The null cursor factory gives the default cursors. The name and version passed here decide
	 * whether SQLiteOpenHelper calls onCreate or onUpgrade when the database is first opened.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Runs only when the database file has no schema yet. If any command throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back every table already
	 * created, so no half-built schema is left behind.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			for (String command : DB_SETUP_COMMANDS) {
				db.execSQL(command);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The error message reports the version the upgrade started from. Each check below
		// compares against that starting version, so the steps chain: a database at version 2 runs
		// the version 3 step and then the version 4 step, in that order.
		try {
			// All updater steps share this one transaction. If any step throws,
			// setTransactionSuccessful is never reached and endTransaction undoes the earlier
			// steps as well, leaving the database as it was before the upgrade.
			db.beginTransaction();

			if (oldVersion < 2) {
				Version2Updater.upgrade(db);
			}

			if (oldVersion < 3) {
				Version3Updater.upgrade(db);
			}

			if (oldVersion < 4) {
				Version4Updater.upgrade(db);
			}


			db.setTransactionSuccessful();
		} catch (Throwable x) {
			// The failure is logged together with its cause, then rethrown as a USCISException
			// carrying only the version pair, for example "Failed to upgrade from version 2 to
			// version 4".
			Log.e("USCISApp", "Upgrade failed", x);
			throw new USCISException("Failed to upgrade from version " + oldVersion + " to version " + newVersion);
		} finally {
			db.endTransaction();
		}
	}


	
	/**
	 * Inserts a new PD row from the object's fields, including its own add and update timestamps
	 * and upload status, then stores the generated key on the same object and returns it. The
	 * database is closed before returning.
	 */
	public PriorityDateData savePriorityData(PriorityDateData pDData) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(Columns.PD_CTRY, pDData.getPassportCountry());
		cv.put(Columns.PD_CTRY_CD, pDData.getPassportCountryCode());
		cv.put(Columns.PD_CURRENT_DATE, pDData.getCurrentDate());
		cv.put(Columns.PD_UPCOMING_DATE, pDData.getUpcomingDate());
		cv.put(Columns.PD_PRIORITY_DATE, pDData.getPriorityDate());
		cv.put(Columns.PD_MAIN_CATEGORY, pDData.getMainCategory());
		cv.put(Columns.PD_SUB_CATEGORY, pDData.getSubCategory());
		cv.put(Columns.PD_ADD_TIMESTAMP, pDData.getAddTimeStamp());
		cv.put(Columns.PD_UPDATE_TIMESTAMP, pDData.getUpdateTimeStamp());
		cv.put(Columns.PD_UPLOAD_STATUS, pDData.getUploadStatus());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is passed to setId unchanged.
		long id = db.insert(Tables.PD_TABLE, null, cv);
		db.close();
		pDData.setId(id);
		return pDData;

	}

	/**
	 * Loads every alert whose pd_alert_fgn_id equals the given PD id, in whatever order the
	 * database returns them. An id with no alerts gives an empty list.
	 */
	private List<PDAlertData> getAllPDAlertsById(Long foreignKeyId) {
		List<PDAlertData> list = new ArrayList<PDAlertData>();
		String selectQuery = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;

		String[] columns = { ASTERISK };

		// The three-argument rawQuery, whose last argument is a CancellationSignal, exists only
		// from Jelly Bean on. Older devices take the query() branch, which applies the same filter
		// and the same bound argument.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			selectQuery = "SELECT  * FROM " + Tables.PD_ALERT_TABLE+ " WHERE " 
					+ Columns.PD_ALERT_FGN_ID+ "=?" ;

			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(foreignKeyId) }, null);

		}  else  {
			cursor = db.query(Tables.PD_ALERT_TABLE, columns,  
					Columns.PD_ALERT_FGN_ID+ " = ? ", 
					new String[] { String.valueOf(foreignKeyId) }, null, null, null);
		}

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			// moveToFirst returns false on an empty result, which skips this loop. Each pass maps
			// one cursor row, and moveToNext returns false after the last row, which ends it.
			do {

				PDAlertData temp = createPDAlertDataFromCursor(cursor);

				list.add(temp);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Returns every PD row, oldest add timestamp first, each with its alert list attached. The
	 * timestamps are TEXT, so the order is the text order of the stored values.
	 */
	public List<PriorityDateData> getAllPDList() {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(Tables.PD_TABLE, new String[] { ASTERISK },
				null, null, null, null,Columns.PD_ADD_TIMESTAMP+ORDER_ASCENDING);

		List<PriorityDateData> list = getPriorityDateDataListFromCursor(cursor);

		cursor.close();
		db.close();

		return list;
	}


	/**
	 * getCount of zero returns an empty list without moving the cursor. Otherwise the walk starts
	 * at the first row and stops once isAfterLast is true, so each row is mapped exactly once.
	 */
	private List<PriorityDateData> getPriorityDateDataListFromCursor(
			Cursor cursor) {

		List<PriorityDateData> list = new ArrayList<PriorityDateData>();

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				PriorityDateData temp = createPriorityDateData(cursor);
				list.add(temp);
				cursor.moveToNext();
			}
		}
		return list;
	}

	/**
	 * Maps the cursor's current row column by column, looking each index up by name. It then calls
	 * getAllPDAlertsById with the id just read, so every PD row costs one extra query.
	 */
	private PriorityDateData createPriorityDateData(Cursor cursor) {

		PriorityDateData pDData = new PriorityDateData();

		pDData.setId(cursor.getLong(cursor.getColumnIndex(Columns.PD_KEY_ID)));
		pDData.setCurrentDate(cursor.getString(cursor.getColumnIndex(Columns.PD_CURRENT_DATE)));
		pDData.setUpcomingDate(cursor.getString(cursor.getColumnIndex(Columns.PD_UPCOMING_DATE)));
		pDData.setAddTimeStamp(cursor.getString(cursor.getColumnIndex(Columns.PD_ADD_TIMESTAMP)));
		pDData.setPriorityDate(cursor.getString(cursor.getColumnIndex(Columns.PD_PRIORITY_DATE)));

		pDData.setPassportCountry(cursor.getString(cursor.getColumnIndex(Columns.PD_CTRY)));
		pDData.setPassportCountryCode(cursor.getString(cursor.getColumnIndex(Columns.PD_CTRY_CD)));

		pDData.setMainCategory(cursor.getString(cursor.getColumnIndex(Columns.PD_MAIN_CATEGORY)));
		pDData.setSubCategory(cursor.getString(cursor.getColumnIndex(Columns.PD_SUB_CATEGORY)));
		pDData.setUpdateTimeStamp(cursor.getString(cursor.getColumnIndex(Columns.PD_UPDATE_TIMESTAMP)));
		pDData.setUploadStatus(cursor.getString(cursor.getColumnIndex(Columns.PD_UPLOAD_STATUS)));

		// Adding alert data to PD data entity
		pDData.setAlertDataList(getAllPDAlertsById(pDData.getId()));

		return pDData;
	}


	/**
	 * Reads one row from the PD alert table by column name, which works because that query selects
	 * all columns.
	 */
	private PDAlertData createPDAlertDataFromCursor(Cursor cursor) {

		PDAlertData alertData = new PDAlertData();

		alertData.setAlertId(cursor.getLong(cursor.getColumnIndex(Columns.PD_ALERT_KEY_ID)));
		alertData.setPDDataId(cursor.getLong(cursor.getColumnIndex(Columns.PD_ALERT_FGN_ID)));
		alertData.setAlertTimeStamp(cursor.getString(cursor.getColumnIndex(Columns.PD_ALERT_GEN_TIMESTAMP)));
		// ALERT_TYPE and PD_ALERT_TYPE both hold "alert_type", so this reads the PD alert table's
		// type column.
		alertData.setAlertType(cursor.getString(cursor.getColumnIndex(Columns.ALERT_TYPE)));

		alertData.setChangedText(cursor.getString(cursor.getColumnIndex(Columns.PD_ALERT_CHANGED_TEXT)));
		alertData.setPreviousText(cursor.getString(cursor.getColumnIndex(Columns.PD_ALERT_PREVIOUS_TEXT)));
		// Seen is stored as text: "true" in any letter case becomes true, while "false", any other
		// text or a null column becomes false.
		alertData.setIsSeen(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(Columns.PD_IS_SEEN))));
		alertData.setUploadStatus(cursor.getString(cursor.getColumnIndex(Columns.PD_ALERT_UPLOAD_STATUS)));

		return alertData;
	}

	/**
	 * Deletes the PD row's alerts first and then the row itself, both matched on the same id, so
	 * no alert is left pointing at a removed PD id.
	 */
	public void deletePDData(PriorityDateData pDData) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting From Alert Table
		db.delete(Tables.PD_ALERT_TABLE, Columns.PD_ALERT_FGN_ID+ " = ?",
				new String[] { String.valueOf(pDData.getId()) });

		// Deleting From Main Table
		db.delete(Tables.PD_TABLE, Columns.PD_KEY_ID + " = ?",new String[] { String.valueOf(pDData.getId()) });

	}

	/**
	 * Empties both case tables in the same child-then-parent order as deletePDData, removing every
	 * case and every case alert, then closes the database.
	 */
	public void deleteAllCaseData() {

		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting From Alert Table
		db.delete(Tables.CASE_ALERT_TABLE, null, null);

		// Deleting From Main Table
		db.delete(Tables.CASE_TABLE,null,null);

		db.close();

	}

	/**
	 * Overwrites the editable fields of the row whose key matches the object's id. The add
	 * timestamp is left unchanged.
	 */
	public int updatePriorityData(PriorityDateData pDData) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(Columns.PD_CURRENT_DATE, pDData.getCurrentDate());
		values.put(Columns.PD_UPCOMING_DATE,pDData.getUpcomingDate());
		values.put(Columns.PD_CTRY, pDData.getPassportCountry());
		values.put(Columns.PD_CTRY_CD, pDData.getPassportCountryCode());
		values.put(Columns.PD_PRIORITY_DATE, pDData.getPriorityDate());
		values.put(Columns.PD_MAIN_CATEGORY, pDData.getMainCategory());
		values.put(Columns.PD_SUB_CATEGORY, pDData.getSubCategory());
		// Every update stamps the current time and sets the status back to NOT_UPLOADED, whatever
		// status the object holds, so an edited row counts as not uploaded again.
		values.put(Columns.PD_UPDATE_TIMESTAMP, USCISDateUtil.getCurrentTimestamp());
		values.put(Columns.PD_UPLOAD_STATUS, UploadStatus.NOT_UPLOADED.name());

		// updating row
		int retValue= db.update(Tables.PD_TABLE, values, Columns.PD_KEY_ID + " = ?",new String[] { String.valueOf(pDData.getId()) });
		db.close();

		// The number of rows changed: 1 when the id exists and 0 when no row has that id.
		return retValue;
	}






	/**
	 * Column names shared by the CREATE statements, the views and the queries. Renaming a value
	 * here changes the name used in every one of them.
	 */
	public final static class Columns {
		// User Profile
		public static final String UP_KEY_ID = "up_key_id";
		public static final String UP_ID = "up_id";
		public static final String UP_NAME = "up_name";
		public static final String UP_PASSWD = "up_passwd";
		public static final String UP_FIRST_NAME = "up_first_name";
		public static final String UP_CURRENTLY_ACTIVE = "up_currently_active";
		public static final String UP_AGE_RANGE = "up_age_range";
		public static final String UP_LAST_NAME = "up_last_name";
		public static final String UP_EMAIL = "up_email";
		public static final String UP_LOGIN_TYPE = "up_login_type";
		public static final String UP_REMOTE_PHOTO_URL = "up_remote_photo_url";
		public static final String UP_LOCAL_PHOTO_URL = "up_local_photo_url";
		public static final String UP_ADD_TIMESTAMP = "up_add_timestamp";
		public static final String UP_UPDATE_TIMESTAMP = "up_update_timestamp";

		// Case Table
		public static final String CASE_NUMBER = "case_id";
		public static final String CASE_NAME = "case_name";
		public static final String CASE_LCD = "case_lcd";
		public static final String CASE_STATUS = "case_status";
		public static final String CASE_RESULT = "case_result";
		public static final String PHOTO_URL = "case_photo_url";
		public static final String CASE_TYPE = "case_type";
		public static final String CASE_SUB_TYPE = "case_sub_type";
		public static final String SERVICE_CENTER = "service_center";
		public static final String PASSPORT_CTRY = "passport_ctry";
		public static final String DATE_APPLIED = "date_applied";
		public static final String UPDATED_COLUMNS = "updated_columns";
		public static final String ADD_TIMESTAMP = "add_timestamp";
		public static final String UPDATE_TIMESTAMP = "update_timestamp";
		public static final String CASE_UPLOAD_STATUS = "case_upload_status";

		// Alert Table
		public static final String ALERT_TYPE = "alert_type";
		public static final String ALERT_GEN_TIMESTAMP = "alert_timestamp";
		public static final String IS_SEEN = "alert_seen";
		public static final String ALERT_CHANGED_TEXT = "alert_changed_text";
		public static final String ALERT_PREVIOUS_TEXT = "alert_older_text";
		public static final String ALERT_UPLOAD_STATUS = "alert_upload_status";
		public static final String ALERT_CASE_KEY_ID = "alert_case_id";

		/**
		 * Private, so only code inside DatabaseHandler can refer to these PD column names.
		 */
		private static final String PD_KEY_ID = "pd_case_id";
		private static final String PD_CTRY = "pd_ctry";
		private static final String PD_CTRY_CD = "pd_ctry_cd";
		private static final String PD_CURRENT_DATE = "pd_current_date";
		private static final String PD_UPCOMING_DATE = "pd_upcoming_date";
		private static final String PD_PRIORITY_DATE = "pd_priority_date";
		private static final String PD_MAIN_CATEGORY = "pd_main_category";
		private static final String PD_SUB_CATEGORY = "pd_sub_category";
		private static final String PD_ADD_TIMESTAMP = "pd_add_timestamp";
		private static final String PD_UPDATE_TIMESTAMP = "pd_update_timestamp";
		private static final String PD_UPLOAD_STATUS = "pd_upload_status";

		public static final String PD_ALERT_KEY_ID = "pd_alert_key_id";
		/**
		 * Same text as ALERT_TYPE, so the pd_alerts view exposes two columns named alert_type only
		 * if a case alert table were joined as well, which neither view does.
		 */
		public static final String PD_ALERT_TYPE = "alert_type";
		public static final String PD_ALERT_GEN_TIMESTAMP = "pd_alert_timestamp";
		public static final String PD_IS_SEEN = "pd_alert_seen";
		public static final String PD_ALERT_CHANGED_TEXT = "pd_alert_changed_text";
		public static final String PD_ALERT_PREVIOUS_TEXT = "pd_alert_older_text";

		public static final String PD_ALERT_UPLOAD_STATUS = "pd_alert_upload_status";
		public static final String PD_ALERT_FGN_ID = "pd_alert_fgn_id";

		public static final String CASE_NOTIFICATION_KEY_ID = "case_notification_id";
		public static final String CASE_NOTIFICATION_TYPE = "case_notification_type";
		public static final String CASE_NOTIFICATION_GEN_TIMESTAMP = "case_notification_timestamp";
		public static final String CASE_NOTIFICATION_IS_SEEN = "case_notification_seen";
		public static final String CASE_NOTIFICATION_CHANGED_TEXT = "case_notification_changed_text";
		public static final String CASE_NOTIFICATION_PREVIOUS_TEXT = "case_notification_older_text";
		public static final String CASE_NOTIFICATION_SUB_TYPE = "case_notification_sub_type";
		public static final String CASE_NOTIFICATION_SERVICE_CENTER = "case_notification_service_center";
		public static final String CASE_NOTIFICATION_PASSPORT_CTRY = "case_notification_passport_ctry";
		public static final String CASE_NOTIFICATION_DATE_APPLIED = "case_notification_date_applied";
		public static final String CASE_NOTIFICATION_ADD_TIMESTAMP = "case_notification_add_timestamp";
		public static final String CASE_NOTIFICATION_SIMILAR_CASE_NO = "case_notification_similar_no";


		public static final String VB_TABLE_KEY_ID = "vb_table_key_id";
		public static final String VB_SPONSORED = "vb_sponsored";
		public static final String VB_ALL = "vb_all";
		public static final String VB_CHINA = "vb_china";
		public static final String VB_SALVADOR = "vb_salvador";
		public static final String VB_INDIA = "vb_india";
		public static final String VB_MEXICO = "vb_mexico";
		public static final String VB_PHILLIPINE = "vb_phillipine";
		public static final String VB_MISC_CTRY = "vb_misc_ctry";
		public static final String VB_PREVIOUS_URL = "vb_previous_url";
		public static final String VB_URL_TYPE_KEY_ID = "vb_url_type_key_id";

		public static final String VB_URL_KEY_ID = "vb_url_key_id";
		public static final String VB_URL = "vb_url";
		public static final String VB_TITLE = "vb_title";
		public static final String VB_ADD_TIMESTAMP = "vb_add_timestamp";
		public static final String VB_CURRENT_URL = "vb_current_url";
		public static final String VB_TYPE = "vb_type";
		public static final String VB_UPCOMING_URL = "vb_upcoming_url";

		public static final String VB_ALERT_KEY_ID = "vb_alert_key_id";
		public static final String VB_ALERT_TYPE = "vb_alert_type";
		public static final String VB_ALERT_GEN_TIMESTAMP = "vb_alert_timestamp";
		public static final String VB_IS_SEEN = "vb_alert_seen";
		public static final String VB_ALERT_CHANGED_TO_TEXT = "vb_alert_new_text";
		public static final String VB_ALERT_PREVIOUS_TEXT = "vb_alert_previous_text";



		public static final String TEMP_KEY_ID = "temp_key_id";
		public static final String TEMP_EMAIL_ID="temp_email_id";
		public static final String TEMP_VER_CODE="temp_ver_code";
		public static final String TEMP_VERIFIED = "temp_verified";
		public static final String TEMP_CREATE_TIMESTAMP = "temp_create_timestamp";



	}

	/**
	 * Table names used in the CREATE strings, the views and every query and delete.
	 */
	public final static class Tables {
		// Table Names
		public static final String CASE_TABLE = "case_table";
		public static final String CASE_ALERT_TABLE = "alert_table";
		public static final String PD_TABLE = "pd_table";
		public static final String PD_ALERT_TABLE = "pd_alert_table";

		public static final String VB_TABLE = "vb_table";
		public static final String VB_ALERT_TABLE = "vb_alert_table";
		public static final String VB_SINGLE_ROW_TABLE = "vb_single_row_table";
		public static final String VB_URL_DATA_TABLE = "vb_url_data_table";
		public static final String VB_URL_DATA_TYPE_TABLE = "vb_url_data_type_table";
		public static final String USER_PROFILE_TABLE = "user_profile_table";	
		public static final String TEMP_EMAIL_TABLE = "temp_email_table";
		public static final String CASE_NOTIFICATION = "case_notification_table";		


	}

	/**
	 * Names of the two join views that DB_SETUP_COMMANDS creates over the case and PD tables.
	 */
	public final static class Views {
		public static final String CASE_ALERTS = "case_alerts";
		public static final String PD_ALERTS = "pd_alerts";
	}

}
