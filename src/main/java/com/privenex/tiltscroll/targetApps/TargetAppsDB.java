/*
 * Stores TargetApp records in an SQLite table named TargetApp, one row per record. Updates find a
 * row by its id, while lookups and deletes find rows by package name. Each public data method gets
 * a database from G.getDBHelper(), runs one query or write, and closes the database before
 * returning. The methods are synchronized on the instance, so calls on one object run one at a
 * time. readCursor and getContentValues map between columns and TargetApp fields in each
 * direction, and getCreateQuery and onUpgrade define the schema.
 */
package com.privenex.tiltscroll.targetApps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.helpers.G;

import java.util.ArrayList;
import java.util.List;

public class TargetAppsDB {

    public static String TAG = TargetAppsDB.class.getSimpleName();

    public static final Uri TABLE_URI = Uri.parse("sqlite://com.privenex.tiltscroll.free/" + "TargetApp");


    private Context mContext;

    /**
     * Lazy holder: INSTANCE is built from G.getContext() on the first call, and class
     * initialization runs it once; the public constructor can still make other instances.
     */
    public static TargetAppsDB getInstance() {
        return Loader.INSTANCE;
    }

    public TargetAppsDB(Context context) {
        mContext = context;
    }

    public static String getTableName() {
        return "TargetApp";
    }

    /**
     * Column names here must match the keys used in readCursor and getContentValues. Because id is
     * INTEGER PRIMARY KEY and never put by getContentValues, SQLite assigns it on insert.
     */
    public static String getCreateQuery() {
        StringBuilder builder = new StringBuilder();



        builder.append("CREATE TABLE ").append(getTableName()).append("(")

                .append("id INTEGER PRIMARY KEY,packageName TEXT,autoActivation INTEGER,")

                .append("disableScrolling INTEGER,useGlobalSettings INTEGER,areaPointerX INTEGER,")

                .append("areaPointerY INTEGER,upSpeed INTEGER,downSpeed INTEGER,")

                .append("rightSpeed INTEGER,leftSpeed INTEGER,orientation TEXT,")

                .append("operatingMode TEXT,speedType TEXT,scrollType TEXT")

                .append(")");

        return builder.toString();
    }

    /**
     * Has a step only for versions below 4. It adds scrollType with a default taken from the
     * current preference value, placed between single quotes in the SQL text, so rows already
     * present get that value.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query = "";

        if( oldVersion<4){
            query = "ALTER TABLE " + TargetAppsDB.getTableName() + " ADD COLUMN scrollType TEXT DEFAULT '" +G.getPrefHelper().getScrollType()+"'" ;
        }

         db.execSQL(query);
    }

    /**
     * Writes the id returned by insert back into the passed record; insert returns -1 on failure,
     * and that becomes the id. The table has no unique constraint on packageName and this method
     * does no check, so adding the same package twice gives two rows.
     */
    public synchronized void addApp(TargetApp contact) {

        LogHelper.log(TAG, "addApp : " + contact.getPackageName() );

        SQLiteDatabase db = G.getDBHelper().getWritableDatabase();

        long id = db.insert(TargetAppsDB.getTableName(), null, getContentValues(contact) );

        contact.setId( (int) id);

        db.close(); // Closing database connection
    }

    /**
     * Matches on packageName only, ignoring the record's id and settings, and returns true for one
     * or more matching rows.
     */
    public synchronized boolean exists(TargetApp app) {


        SQLiteDatabase db = G.getDBHelper().getReadableDatabase();

        Cursor cursor = db.query(TargetAppsDB.getTableName(), null,"packageName=?",
                new String[]{app.getPackageName() }, null, null, null);

        int count = cursor.getCount();

        cursor.close();
        db.close(); // Closing database connection

        return (count>0) ;
    }

    /**
     * Wraps the name in a temporary record to reuse the query above; the nested synchronized call
     * goes through because Java monitors are reentrant.
     */
    public synchronized boolean exists(String packageName) {
        TargetApp app = new TargetApp(packageName);
        return exists(app);
    }

    /**
     * Returns null when no row matches; when several rows match, only the first one the cursor
     * yields is read.
     */
    public synchronized TargetApp getOneByPackage(String packageName)
    {
        SQLiteDatabase db = G.getDBHelper().getReadableDatabase();

        Cursor cursor = db.query(TargetAppsDB.getTableName(), null,
                "packageName=?", new String[] { packageName }, null, null, null);

        TargetApp target = null;

        if (cursor.moveToFirst()) {
            target = new TargetApp();
            readCursor(cursor, target);
        }

        cursor.close();
        db.close(); // Closing database connection

        return target;
    }

    /**
     * Returns a raw List of TargetApp, empty when the table has no rows. moveToFirst guards the
     * do-while so that an empty cursor adds nothing.
     */
    public synchronized List getAllApps() {
        List contactList = new ArrayList();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TargetAppsDB.getTableName();

        SQLiteDatabase db = G.getDBHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {
                TargetApp target = new TargetApp();

                readCursor(cursor, target);

                contactList.add(target);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close(); // Closing database connection


        // return contact list
        return contactList;
    }

    /**
     * Counts by loading every row and taking the cursor size, not by running COUNT(*).
     */
    public synchronized int getAppsCount() {
        String countQuery = "SELECT  * FROM " + TargetAppsDB.getTableName();

        SQLiteDatabase db = G.getDBHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection

        // return count
        return count;
    }

    /**
     * Matches on id, so the record must carry an id from addApp or a read; an id no row has
     * updates nothing. Every mapped column is rewritten, packageName included.
     */
    public synchronized void updateApp(TargetApp contact) {
        SQLiteDatabase db = G.getDBHelper().getWritableDatabase();

        // It's a good practice to use parameter ?, instead of concatenate string
        db.update(TargetAppsDB.getTableName(), getContentValues(contact) , "id = ?",
                new String[] { String.valueOf(contact.getId()) });

        db.close(); // Closing database connection
    }

    /**
     * Removes every row with that package name, so duplicate rows go in one call.
     */
    public synchronized void deleteApp(String packageName) {
        SQLiteDatabase db = G.getDBHelper().getWritableDatabase();

         // It's a good practice to use parameter ?, instead of concatenate string
        db.delete(TargetAppsDB.getTableName(), "packageName = ?",
                new String[] { packageName });
        db.close(); // Closing database connection
    }

    /**
     * Looks up each column by name, so the column order in the table does not matter. Integer
     * flags become booleans through LangHelper, and disableScrolling feeds the auto-deactivation
     * flag.
     */
    private void readCursor(Cursor cursor, TargetApp target)
    {
        target.setId(cursor.getInt(cursor.getColumnIndex("id")));
        target.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        target.setScrollAreaX(cursor.getInt(cursor.getColumnIndex("areaPointerX")));
        target.setScrollAreaY(cursor.getInt(cursor.getColumnIndex("areaPointerY")));
        target.setUpScrollingSpeed(cursor.getInt(cursor.getColumnIndex("upSpeed")));
        target.setDownScrollingSpeed(cursor.getInt(cursor.getColumnIndex("downSpeed")));
        target.setRightScrollingSpeed(cursor.getInt(cursor.getColumnIndex("rightSpeed")));
        target.setLeftScrollingSpeed(cursor.getInt(cursor.getColumnIndex("leftSpeed")));
        target.setOrientation(cursor.getString(cursor.getColumnIndex("orientation")));

        target.setEnableAutoActivation(LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("autoActivation"))));
        target.setEnableAutoDeactivation(LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("disableScrolling"))));
        target.setUseGlobalSettings(LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("useGlobalSettings"))));
        target.setOperatingMode(cursor.getString(cursor.getColumnIndex("operatingMode")));
        target.setSpeedType(cursor.getString(cursor.getColumnIndex("speedType")));
        target.setScrollType(cursor.getString(cursor.getColumnIndex("scrollType")));
    }

    /**
     * Leaves id out, so an insert lets SQLite assign it and an update keeps the row's existing id.
     */
    private ContentValues getContentValues(TargetApp target) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("packageName", target.getPackageName());
        contentValues.put("areaPointerX", target.getScrollAreaX());
        contentValues.put("areaPointerY", target.getScrollAreaY());
        contentValues.put("upSpeed", target.getUpScrollingSpeed());
        contentValues.put("downSpeed", target.getDownScrollingSpeed());
        contentValues.put("rightSpeed", target.getRightScrollingSpeed());
        contentValues.put("leftSpeed", target.getLeftScrollingSpeed());
        contentValues.put("orientation",target.getOrientation());

        contentValues.put("autoActivation", LangHelper.boolToInt(target.getEnableAutoActivation()));
        contentValues.put("disableScrolling", LangHelper.boolToInt(target.getEnableAutoDeactivation()));
        contentValues.put("useGlobalSettings", LangHelper.boolToInt(target.getUseGlobalSettings()));
        contentValues.put("operatingMode", target.getOperatingMode());
        contentValues.put("speedType", target.getSpeedType());
        contentValues.put("scrollType", target.getScrollType());
        return contentValues;
    }


    private static class Loader {
        private static final TargetAppsDB INSTANCE = new TargetAppsDB(G.getContext());
    }
}
