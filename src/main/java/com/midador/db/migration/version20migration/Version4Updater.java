/*
 * Runs the version 4 changes, which the USCISVersion4Migration constructor performs.
 */
package com.midador.db.migration.version20migration;

import android.database.sqlite.SQLiteDatabase;

public abstract class Version4Updater {

	public static void upgrade(SQLiteDatabase db){
		new USCISVersion4Migration(db);
	}
}
