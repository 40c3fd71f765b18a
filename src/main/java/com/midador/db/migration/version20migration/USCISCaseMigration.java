/*
 * Moves the case and alert schema to version 2. All work happens in the constructor: it adds
 * metadata columns to case_table and alert_table, creates the priority date table, its alert table
 * and their join view, and rebuilds the case_alerts view. The private prepareBackupDataInTempTable
 * copies the older case and alert columns into two temporary tables. The object keeps only the
 * database handle it was given.
 */
package com.midador.db.migration.version20migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class USCISCaseMigration {
	private final SQLiteDatabase mDatabase;
	/**
	 * These names match the table names written literally in the CREATE statements below, so
	 * renaming one means editing both.
	 */
	private static final String TEMP_CASE_TABLE = "TEMP_CASE_TABLE";
	private static final String TEMP_ALERT_TABLE = "TEMP_ALERT_TABLE";

	/**
	 * Adding columns that already exist makes SQLite raise an error, so the constructor must run
	 * only once for a given database. Existing rows get NULL in every new column.
	 */
	public USCISCaseMigration(SQLiteDatabase database) {
		mDatabase = database;
		mDatabase.execSQL("ALTER TABLE case_table ADD COLUMN case_type TEXT");
		mDatabase
				.execSQL("ALTER TABLE case_table ADD COLUMN case_sub_type TEXT");
		mDatabase
				.execSQL("ALTER TABLE case_table ADD COLUMN service_center TEXT");
		mDatabase
				.execSQL("ALTER TABLE case_table ADD COLUMN passport_ctry TEXT");
		mDatabase.execSQL("ALTER TABLE case_table ADD COLUMN date_applied TEXT");
		mDatabase
				.execSQL("ALTER TABLE case_table ADD COLUMN add_timestamp TEXT");
		mDatabase
				.execSQL("ALTER TABLE case_table ADD COLUMN update_timestamp TEXT");
		mDatabase
				.execSQL("ALTER TABLE case_table ADD COLUMN updated_columns TEXT");
		mDatabase
		.execSQL("ALTER TABLE case_table ADD COLUMN case_upload_status TEXT");

		// Adds a column for the earlier text of an alert next to its changed text, and a column
		// for the upload status.
		mDatabase
				.execSQL("ALTER TABLE alert_table ADD COLUMN alert_older_text TEXT");
		mDatabase
		.execSQL("ALTER TABLE alert_table ADD COLUMN alert_upload_status TEXT");
		
		/** create priority date table */
		
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS pd_table(pd_case_id INTEGER PRIMARY KEY AUTOINCREMENT,pd_ctry TEXT,pd_ctry_cd TEXT,pd_current_date TEXT,pd_upcoming_date TEXT,pd_priority_date TEXT,pd_main_category TEXT,pd_sub_category TEXT,pd_add_timestamp TEXT,pd_update_timestamp TEXT,pd_upload_status TEXT)");

		/* create pd alert table */

		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS pd_alert_table(pd_alert_key_id INTEGER PRIMARY KEY AUTOINCREMENT,alert_type TEXT ,pd_alert_timestamp TEXT,pd_alert_seen TEXT,pd_alert_changed_text TEXT,pd_alert_older_text TEXT,pd_alert_upload_status TEXT,pd_alert_fgn_id INTEGER, FOREIGN KEY(pd_alert_fgn_id) REFERENCES pd_table(pd_case_id));");

		/* create view for priority date join */

		mDatabase
				.execSQL("CREATE VIEW IF NOT EXISTS pd_alerts AS SELECT pd_table.*,pd_alert_table.* FROM pd_table LEFT JOIN pd_alert_table ON pd_table.pd_case_id = pd_alert_table.pd_alert_fgn_id;");
		
		/* recreate the case alerts view so it picks up the new case table columns */
		
		mDatabase.execSQL(String.format("DROP VIEW IF EXISTS %s", "case_alerts"));
		
		// The LEFT JOIN keeps cases that have no alerts, with NULL alert columns. A case with
		// three alerts appears in three rows.
		mDatabase
				.execSQL("CREATE VIEW IF NOT EXISTS case_alerts AS SELECT case_table.*,alert_table.* FROM case_table LEFT JOIN alert_table ON case_table.case_id = alert_table.alert_case_id;");
		
	}

	/**
	 * Copies only the columns that existed before this migration, so the new metadata columns are
	 * not part of the temporary copies.
	 */
	private void prepareBackupDataInTempTable() {
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS TEMP_CASE_TABLE(case_id TEXT PRIMARY KEY,case_name TEXT,case_lcd TEXT,case_status TEXT,case_result TEXT,case_photo_url TEXT)");

		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS TEMP_ALERT_TABLE(alert_type TEXT ,alert_timestamp TEXT,alert_seen TEXT,alert_changed_text TEXT,alert_case_id TEXT)");
		Cursor caseCursor = mDatabase.query("case_table", null, null, null,
				null, null, null);

		// When the table is empty the cursor is skipped and only closed, so the temporary table
		// stays empty.
		if (caseCursor.getCount() > 0) {
			caseCursor.moveToFirst();
			while (!caseCursor.isAfterLast()) {
				ContentValues values = new ContentValues();
				values.put("case_id", caseCursor.getString(caseCursor
						.getColumnIndex("case_id")));
				values.put("case_name", caseCursor.getString(caseCursor
						.getColumnIndex("case_name")));
				values.put("case_lcd", caseCursor.getString(caseCursor
						.getColumnIndex("case_lcd")));
				values.put("case_status", caseCursor.getString(caseCursor
						.getColumnIndex("case_status")));
				values.put("case_result", caseCursor.getString(caseCursor
						.getColumnIndex("case_result")));
				values.put("case_photo_url", caseCursor.getString(caseCursor
						.getColumnIndex("case_photo_url")));

				// case_id is the primary key of the temporary table, so a repeated case_id
				// replaces the earlier copy instead of failing.
				mDatabase.insertWithOnConflict(TEMP_CASE_TABLE, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);

				caseCursor.moveToNext();
			}
		}
		caseCursor.close();

		// TEMP_ALERT_TABLE has no key or unique column, so the replace conflict rule never applies
		// and each alert row read here is inserted as a new row.
		Cursor alertCursor = mDatabase.query("alert_table", null,
				null, null, null, null, null);

		if (alertCursor.getCount() > 0) {
			alertCursor.moveToFirst();
			while (!alertCursor.isAfterLast()) {
				ContentValues values = new ContentValues();
				values.put("alert_case_id", alertCursor
						.getString(alertCursor
								.getColumnIndex("alert_case_id")));
				values.put("alert_type", alertCursor
						.getString(alertCursor
								.getColumnIndex("alert_type")));
				values.put("alert_timestamp", alertCursor
						.getString(alertCursor
								.getColumnIndex("alert_timestamp")));
				values.put("alert_seen", alertCursor
						.getString(alertCursor
								.getColumnIndex("alert_seen")));
				values.put("alert_changed_text", alertCursor
						.getString(alertCursor
								.getColumnIndex("alert_changed_text")));

				mDatabase.insertWithOnConflict(TEMP_ALERT_TABLE, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);

				alertCursor.moveToNext();
			}
		}
		alertCursor.close();
	}

}
