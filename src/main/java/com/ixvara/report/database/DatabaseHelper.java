/*
 * Opens the local dvb_report.db database at version 2 and creates its users and trytable tables.
 */
package com.ixvara.report.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "dvb_report.db";
	private static final int version = 2;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Neither table declares a primary key or unique constraint, so duplicate rows are
		// possible.
		db.execSQL("create table IF NOT EXISTS users(id integer, login_name varchar(20), password varchar(20),is_default_user integer)");
		db.execSQL("create table IF NOT EXISTS trytable(id integer, login_name varchar(20), password varchar(20),is_try_user integer,count integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the trial table is added on upgrade; IF NOT EXISTS keeps this harmless if it
		// already exists, and users is left unchanged.
		if(newVersion==2)
		{
			db.execSQL("create table IF NOT EXISTS trytable(id integer, login_name varchar(20), password varchar(20),is_try_user integer,count integer)");	
		}
	}

}
