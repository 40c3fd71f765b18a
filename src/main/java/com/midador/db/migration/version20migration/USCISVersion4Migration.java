/*
 * Creates the case notification table for version 4. The table stores the type, seen flag, old and
 * changed text and case details of each notification, and IF NOT EXISTS leaves an existing table
 * unchanged on a repeated run.
 */
package com.midador.db.migration.version20migration;

import android.database.sqlite.SQLiteDatabase;

public class USCISVersion4Migration {

	private final SQLiteDatabase mDatabase;

	public USCISVersion4Migration(SQLiteDatabase database) {
		mDatabase = database;

		/** create case_notification table */
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS case_notification_table(case_notification_id INTEGER PRIMARY KEY AUTOINCREMENT,case_notification_type TEXT ,case_notification_timestamp TEXT,case_notification_seen TEXT,case_notification_changed_text TEXT,case_notification_older_text TEXT,case_notification_sub_type TEXT,case_notification_service_center TEXT,case_notification_passport_ctry TEXT,case_notification_date_applied TEXT,case_notification_add_timestamp TEXT,case_notification_similar_no TEXT )");
		
	}

}
