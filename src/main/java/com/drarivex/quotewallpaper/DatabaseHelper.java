/*
 * Installs a prebuilt SQLite database from the app assets by copying it byte for byte into the
 * app's databases directory, and hands out connections to it. installDatabase first lets
 * SQLiteOpenHelper open the database through getWritableDatabase, then overwrites the file with
 * the asset copy. openReadOnly opens a second connection by path, and close() releases it along
 * with the helper's own. onCreate and onUpgrade are left empty, since the copied file already
 * holds the tables.
 */
package com.drarivex.quotewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{

	private static String dataPath = "";
	private SQLiteDatabase database;
	private static String databaseName = "quotes.db";
	private Context context;
	
	
	@SuppressLint("SdCardPath")
	public DatabaseHelper(Context context) {
		super(context,databaseName,null,1);
		this.context = context;
		
		// dataPath is static, so each construction overwrites it for every instance; it ends with
		// a slash so the file name can be appended directly.
		dataPath = (android.os.Build.VERSION.SDK_INT >= 4.2)? context.getApplicationInfo().dataDir+"/databases/" : "/data/data/"+context.getPackageName() + "/databases/";
	}
	
	/**
	 * Reports whether the file at dataPath opens; an SQLiteException counts as absent, and a
	 * connection that did open is closed at once.
	 */
	private boolean databaseExists()
	{
		SQLiteDatabase checkDB = null;
		 try{
			 String myPath = dataPath + databaseName;
			 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		 } catch(SQLiteException ce){
			 
		 }
		 if(checkDB != null){
			 checkDB.close();
		 }
		 return checkDB != null;
	}
	
	/**
	 * Streams the asset in 1024-byte chunks until read returns no bytes; FileOutputStream
	 * truncates any file already at the destination, and mkdir creates only the last directory
	 * level.
	 */
	private void copyDatabaseFromAssets() throws IOException
	{
		InputStream src = context.getResources().getAssets().open(databaseName);		 
		String dst = dataPath + databaseName;		 
		File f = new File(dataPath);        
		if(!f.exists()){ f.mkdir(); }		 
		OutputStream out = new FileOutputStream(dst);		 
		byte[] buffer = new byte[1024];
		int length;
		while ((length = src.read(buffer))>0){
			out.write(buffer, 0, length);
		}	 
		out.flush();
		out.close();
		src.close();
	}
	
	public void installDatabase()
	{
		this.databaseExists();
		// Opening through the helper first lets SQLiteOpenHelper create the database file before
		// the asset copy replaces its contents.
		this.getWritableDatabase();
		try {
			copyDatabaseFromAssets(); 		 
		} catch (IOException e) {
			// A failed copy becomes an Error, which code catching Exception will not catch.
			throw new Error("ErrorCopyingDataBase");
		}
	}
	
	public boolean openReadOnly()
	{
		String myPath = dataPath + databaseName;
		database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return database != null;
	}
	
	
	
	@Override
	public synchronized void close() {
		if(database != null) database.close();
		super.close();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// disableWriteAheadLogging exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    db.disableWriteAheadLogging();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) { /* No Need for this */ }
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { /* No Need for this */ }

}
