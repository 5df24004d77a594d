package com.privenex.tiltscroll.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.tiltscroll.targetApps.TargetAppsDB;

/**
 * The app's database; it holds the TargetApp table, whose schema and upgrades TargetAppsDB owns.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "tiltscroll.db";
	public static int DB_VERSION = 4;

	public static DBHelper getInstance() {
		return Loader.INSTANCE;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TargetAppsDB.getCreateQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TargetAppsDB.onUpgrade(db, oldVersion, newVersion);
	}

	private static class Loader {
		private static final DBHelper INSTANCE = new DBHelper(G.getContext());
	}
}
