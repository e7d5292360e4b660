/*
 * Keeps the saved site id, username and password in one local SQLite table, whose names are the
 * public constants that UserInfoDataSource uses for its queries. SQLiteOpenHelper calls onCreate
 * when the database file is first made and onUpgrade when the stored version differs from
 * DATABASE_VERSION.
 */
package com.nordedor.webchat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_USERINFO = "userinfo";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SITEID = "siteid";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";

    private static final String DATABASE_NAME = "nordedor.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops and rebuilds the table,
     * so any saved login is lost.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " + TABLE_USERINFO
    	+ "( " + COLUMN_ID + " integer primary key autoincrement, " 
    	+ COLUMN_SITEID + " text null, " 
    	+ COLUMN_USERNAME + " text not null, "
        + COLUMN_PASSWORD + " text null);";
    
    
    public SQLiteHelper(Context context) {
       super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       	db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       Log.w(SQLiteHelper.class.getName(),
             "Upgrading database from version " + oldVersion + " to "
             + newVersion + ", which will destroy all old data");
       // The table is dropped before onCreate runs so that the create statement does not fail on a
       // table that already exists.
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO);
       onCreate(db);

    }

   
}
