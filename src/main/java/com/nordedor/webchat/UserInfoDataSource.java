/*
 * Reads and writes the saved site id, username and password in the userinfo table. open must run
 * before any other call, since every query uses the database it sets, and close releases it
 * through the helper. Each getter reads only the first row, so when there are several rows only
 * that one counts, and deleteAllSiteId clears every row.
 */
package com.nordedor.webchat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoDataSource {
	// Database fields
	  private SQLiteDatabase database;
	  private SQLiteHelper dbHelper;
	  /**
	   * The order here fixes the cursor indexes that the getters use: 1 for the site id, 2 for the
	   * username and 3 for the password.
	   */
	  private String[] allColumns = { SQLiteHelper.COLUMN_ID, SQLiteHelper.COLUMN_SITEID, SQLiteHelper.COLUMN_USERNAME, SQLiteHelper.COLUMN_PASSWORD };

	  public UserInfoDataSource() {}
	  
	  public UserInfoDataSource(Context context) {
	    dbHelper = new SQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  /**
	   * Values are filled only when both siteid and username are non-null; otherwise an empty
	   * ContentValues goes to insert. The method always returns null.
	   */
	  public UserInfoDatabase createUserInfo(String siteid, String username, String password) {
	    ContentValues values = new ContentValues();
	    
	    
	    if(siteid!=null && username!=null)
	    {
	    	values.put(SQLiteHelper.COLUMN_SITEID, siteid);
	    	values.put(SQLiteHelper.COLUMN_USERNAME, username);
	    	values.put(SQLiteHelper.COLUMN_PASSWORD, password);
	    	
	    }
	   
	    database.insert(SQLiteHelper.TABLE_USERINFO, null,
	        values);
		return null;
	  }
	  
	  public String getSiteId() {
		    String siteid=null;
		    
		  Cursor cursor = database.query(SQLiteHelper.TABLE_USERINFO,
			        allColumns, null, null,
			        null, null, null);
		   
		  // An empty table leaves siteid null; otherwise the value comes from column 1 of the
		  // first row.
		  if(cursor.getCount() == 0){
			  cursor.close();
		  }
		  else
		  {
			  if (cursor.moveToFirst()) {
				  siteid = cursor.getString(1).toString();
		  	  }
		  	  cursor.close();
		  }
		    return siteid;
	}
	  
	  public String getPassword() {
		    String pass=null;
		    
		  Cursor cursor = database.query(SQLiteHelper.TABLE_USERINFO,
			        allColumns, null, null,
			        null, null, null);
		   
		  if(cursor.getCount() == 0){
			  cursor.close();
		  }
		  else
		  {
			  if (cursor.moveToFirst()) {
				  pass = cursor.getString(3).toString();
		  	  }
		  	  cursor.close();
		  }
		    return pass;
	}
	  
	  public String getUserName() {
		    String user=null;
		    
		  Cursor cursor = database.query(SQLiteHelper.TABLE_USERINFO,
			        allColumns, null, null,
			        null, null, null);
		   
		  if(cursor.getCount() == 0){
			  cursor.close();
		  }
		  else
		  {
			  if (cursor.moveToFirst()) {
				  user = cursor.getString(2).toString();
		  	  }
		  	  cursor.close();
		  }
		  return user;
	}
	  
	  public void deleteAllSiteId()
	  {
		  database.delete(SQLiteHelper.TABLE_USERINFO, null,null);
	  }
		  
}
