/*
 * Serves quotes and category subscriptions from the bundled SQLite database and keeps settings in
 * the "Quotes" shared preferences. Most data methods follow one order: ensureDatabaseReady copies
 * the database until its version is recorded, openDatabase takes a writable connection, the query
 * runs, and closeDatabase closes the helper. getNextQuote picks a random unshown quote from the
 * subscribed categories, or from every category when none are subscribed, and marks it shown, so
 * quotes do not repeat until all of them have been shown.
 */
package com.drarivex.quotewallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class QuoteRepository {
	
	private final Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	public QuoteRepository(Context context)
	{
		this.context = context;
		helper = new DatabaseHelper(this.context);
	}
	
	/**
	 * A missing key gives ""; null comes back only when getPreferences raises a
	 * NullPointerException.
	 */
	public String getPreference(String key)
	{
		try {
			return getPreferences().getString(key, "");
		} catch (NullPointerException e) {
			return null;
		} 
	}
	
	public void clearSubscriptions()
	{
		ensureDatabaseReady();
		openDatabase();
		database.delete("subscribed", null, null);
		closeDatabase();
	}
	
	/**
	 * Adds one row per call; no check for an existing cid is made here.
	 */
	public void subscribe(int cid)
	{
		ensureDatabaseReady();
		openDatabase();
		String sql = "INSERT INTO subscribed(cid) VALUES("+cid+"); ";
		ContentValues initialValues = new ContentValues();
		initialValues.put("cid", cid);
		database.insert("subscribed", null, initialValues);
		closeDatabase();
	}
	
	public void setPreference(String key,String value)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value); 
		editor.commit();
	}
	
	/**
	 * Drops a single trailing comma, so "1,2," becomes "1,2"; an empty string is returned
	 * unchanged.
	 */
	public String trimTrailingComma(String string)
	{
		if (string.length() > 0 && string.charAt(string.length() - 1)==',') {
			  string = string.substring(0, string.length()-1);
		}
		return string;
	}
	
	public void closeDatabase()
	{
		helper.close();
	}
	
	public QuoteRepository ensureDatabaseReady()
	{
		// copy the bundled database until version "1" is recorded
		String version = getPreference("DBVersion");
		if(!version.equalsIgnoreCase("1")){
			helper.installDatabase();
			// Recorded only after the copy succeeds, since installDatabase throws an Error on
			// failure.
			setPreference("DBVersion", "1");
		}
		return this;
	}
	
	public SharedPreferences getPreferences()
	{
		return context.getSharedPreferences("Quotes", Context.MODE_PRIVATE);
	}
	
	public String getNextQuote()
	{
		ensureDatabaseReady();
		openDatabase();
		String quote = "";
		// The IN list comes from getSubscribedIds, e.g. "3,7" gives cid IN (3,7); that call uses
		// this open connection, so it must follow openDatabase.
		String sql = "SELECT qid,quote FROM quotestable WHERE quotestable.isshown=0 AND quotestable.cid IN ("+getSubscribedIds()+") ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor.getCount()==0)
		{
			// every quote was shown: reset the flags and query again
			database.execSQL("UPDATE quotestable SET isshown = 0 WHERE isshown = 1");
			
			cursor.close();
			// If the chosen categories hold no quotes at all, this query is empty too and "" is
			// returned.
			cursor = database.rawQuery(sql,null);
		}
		if (cursor.moveToFirst()) {
            int qid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qid")));
            quote = cursor.getString(cursor.getColumnIndex("quote"));
            
            // Marking the picked quote shown keeps it out of later picks until the reset.
            sql = "UPDATE quotestable SET isshown = 1 WHERE qid = "+qid;
			database.execSQL(sql);
        }
		cursor.close();
		closeDatabase();
		return quote;
	}
	
	/**
	 * Builds a comma-separated cid list from the subscribed table, or from every category when
	 * that table is empty; database must already be open.
	 */
	public String getSubscribedIds()
	{
		String sql = "SELECT * FROM subscribed;";
		String cids = "";
		Cursor cursor = database.rawQuery(sql,null);
        if(cursor.getCount()>0){
        	  if (cursor.moveToFirst()) {
                  do {
                	  cids += cursor.getString(cursor.getColumnIndex("cid"))+",";
                  } while(cursor.moveToNext());
              }
        }else
        {
        	sql = "SELECT cid FROM categories";
    		cursor.close();
    		cursor = database.rawQuery(sql,null);
    		if(cursor.getCount()>0){
      	    	if (cursor.moveToFirst()) {
                    do {
                  	  cids += cursor.getString(cursor.getColumnIndex("cid"))+",";
                    } while(cursor.moveToNext());
                }
    		}
        }
		cursor.close();
		return trimTrailingComma(cids);
	}
	
	public ArrayList<Category> getCategories()
	{
		ensureDatabaseReady();
		openDatabase();
		ArrayList<Category> categories = new ArrayList<Category>();
		String sql = "SELECT categories.cid,categories.category,"+
				"CASE WHEN subscribed.cid IS NOT NULL THEN 1 ELSE 0 END AS isSelected FROM categories LEFT OUTER JOIN subscribed on categories.cid=subscribed.cid";
		
		
		Cursor cursor = database.rawQuery(sql,null);
        if(cursor.getCount()>0){
        	  if (cursor.moveToFirst()) {
                  do {
                	  Category category = new Category();
                	  category.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("cid")));
                	  category.name = cursor.getString(cursor.getColumnIndex("category"));
                	  // isSelected is 1 when the LEFT OUTER JOIN found a subscription row for the
                	  // category, so any value other than "0" marks it selected.
                	  category.selected = !cursor.getString(cursor.getColumnIndex("isSelected")).equalsIgnoreCase("0");
                	  categories.add(category);
                  } while(cursor.moveToNext());
              }
        }
        cursor.close();
        closeDatabase();
        return categories;
	}
	public QuoteRepository openDatabase()
	{
		try
		{
			// A connection from openReadOnly is released through helper.close(), then the helper's
			// own writable connection becomes database.
			if (helper.openReadOnly()) helper.close();
			database = helper.getWritableDatabase();
			 
		} catch(SQLException sqle)
		{
		   throw sqle;
		}
		return this;
	}
	
}
