/*
 * Stores local accounts in SQLite through DatabaseHelper, using two tables: trytable for a trial
 * account with a use counter, and users for saved logins flagged as default or not. Each write
 * method opens a writable database, runs one parameterised statement and closes it. The find
 * methods map only the first matching row into a bean and return null when no row matches.
 */
package com.ixvara.report.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvara.report.bean.TryUser;
import com.ixvara.report.bean.Users;
import com.ixvara.report.database.DatabaseHelper;

/**
 * sqlite数据库
 * 
 * 
 */
public class DBDao {

	/**
	 * Shared helper; the database file and its tables are created on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	DatabaseHelper dbOpenHelper;

	public DBDao(Context context) {
		dbOpenHelper = new DatabaseHelper(context);
	}

	// ---------------------try_user------------------------------------
	/* 添加一个用户 */
	public void addTryUser(TryUser user) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The id column is always written as 1, and the table has no unique key, so repeated calls
		// add duplicate rows.
		db.execSQL(
				"insert into trytable(id,login_name,password,is_try_user,count) values(?,?,?,?,?)",
				new Object[] { 1, user.login_name, user.password,user.is_try_user,user.count });
		db.close();
	}

	/* 删除指定试用状态的用户 */
	public void deleteTryUser(Integer isTryUser) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from trytable where is_try_user=?",
				new Object[] { isTryUser });
		db.close();
	}
	
	public void updateTryUser(TryUser user) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Stores the in-memory count plus one rather than incrementing the stored value; with a
		// bean count of 3 the row becomes 4, whatever the database held.
		db.execSQL("update trytable set count=? where login_name=?",
				new Object[] { user.count+1,user.login_name });
		db.close();
	}

	/* 根据试用状态查找该用户，不存在时返回null */
	public TryUser findTryUser(Integer isTryUser) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from trytable where is_try_user=?",
				new String[] { isTryUser.toString() });
		TryUser user = null;
		// Only the first matching row is read, and is_try_user is not copied onto the returned
		// bean.
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			String uname = cursor.getString(cursor.getColumnIndex("login_name"));
			String password = cursor.getString(cursor
					.getColumnIndex("password"));
			user = new TryUser();
			user.id = id;
			user.login_name = uname;
			user.password = password;
			user.count=count;
		}
		cursor.close();
		return user;
	}

	// ---------------------Users------------------------------------
	/* 添加一个用户 */
	public void saveUser(Users user) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into users(login_name,password,is_default_user) values(?,?,?)",
				new Object[] { user.name, user.password, user.is_default_user });
		db.close();
	}

	/* 删除指定默认状态的用户 */
	public void deleteUser(Integer isDefaultUser) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from users where is_default_user=?",
				new Object[] { isDefaultUser });
		db.close();
	}
	
	/* 将用户的默认状态全部清零 */
	public void updateUser() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// After this runs, no row has is_default_user set to 1 until saveUser writes one.
		db.execSQL("update users set is_default_user=0 where is_default_user=1");
		db.close();
	}

	/* 根据是不是默认用户查找该用户,0不默认，1为默认 */
	public Users findUser(Integer isDefaultUser) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from users where is_default_user=?",
				new String[] { isDefaultUser.toString() });
		Users users = null;
		// Only id, name and password are mapped; is_default_user is not copied from the row.
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String uname = cursor.getString(cursor.getColumnIndex("login_name"));
			String password = cursor.getString(cursor
					.getColumnIndex("password"));
			users = new Users();
			users.id = id;
			users.name = uname;
			users.password = password;
		}
		cursor.close();
		return users;
	}

	/* 查看用户的数量 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
		// and the result is 0.
		Cursor cursor = db.rawQuery("select count(*) from users", null);
		cursor.moveToFirst();
		return cursor.getLong(0);
	}

}
