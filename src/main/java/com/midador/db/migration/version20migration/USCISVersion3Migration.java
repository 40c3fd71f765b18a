/*
 * Adds the version 3 tables for user profiles, visa bulletin data and email verification. The
 * constructor does all the work, and CREATE TABLE IF NOT EXISTS makes a repeated run leave
 * existing tables unchanged. The bulletin tables chain by key: bulletin values point to URL type
 * rows, and URL type rows point to URL rows.
 */
package com.midador.db.migration.version20migration;

import android.database.sqlite.SQLiteDatabase;

public class USCISVersion3Migration {
	
	private final SQLiteDatabase mDatabase;
	
	public USCISVersion3Migration(SQLiteDatabase database){
		mDatabase = database;
	
		/*create user profile table*/
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS user_profile_table(up_key_id INTEGER PRIMARY KEY AUTOINCREMENT,up_id TEXT,up_name TEXT,up_passwd TEXT,up_first_name TEXT,up_currently_active INTEGER,up_age_range TEXT,up_last_name TEXT,up_email TEXT,up_login_type TEXT,up_remote_photo_url TEXT,up_local_photo_url TEXT,up_add_timestamp TEXT,up_update_timestamp TEXT )");
		
		/*create visa bulletin single row table*/		
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS vb_single_row_table(vb_current_url TEXT,vb_upcoming_url TEXT,vb_previous_url TEXT,vb_add_timestamp TEXT)");
		
		/*create visa bulletin alerts table*/
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS vb_alert_table(vb_alert_key_id INTEGER PRIMARY KEY AUTOINCREMENT,vb_alert_type TEXT ,vb_alert_timestamp TEXT,vb_alert_seen TEXT,vb_alert_new_text TEXT,vb_alert_previous_text TEXT )");
		
		/*create visa bulletin url table*/
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS vb_url_data_table(vb_url_key_id INTEGER PRIMARY KEY AUTOINCREMENT,vb_url TEXT ,vb_title TEXT)");
		
		/*create visa bulletin url type table*/
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS vb_url_data_type_table(vb_url_type_key_id INTEGER PRIMARY KEY AUTOINCREMENT,vb_type TEXT,vb_url_key_id TEXT, FOREIGN KEY(vb_url_key_id) REFERENCES vb_url_data_table(vb_url_key_id));");
		
		/*create visa bulletin main table*/
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS vb_table(vb_table_key_id INTEGER PRIMARY KEY AUTOINCREMENT,vb_sponsored TEXT ,vb_all TEXT,vb_china TEXT ,vb_salvador TEXT ,vb_india TEXT,vb_mexico TEXT ,vb_phillipine TEXT,vb_misc_ctry TEXT ,vb_url_type_key_id TEXT, FOREIGN KEY(vb_url_type_key_id) REFERENCES vb_url_data_type_table(vb_url_type_key_id));");
		
		/*create temporary email verification table*/
		
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS temp_email_table(temp_key_id INTEGER PRIMARY KEY AUTOINCREMENT,temp_email_id TEXT,temp_ver_code INTEGER,temp_verified INTEGER,temp_create_timestamp TEXT)");
		
	}
}
