/*
 * Creates and opens the vellefen_mentions SQLite database, whose single table tb_mentions holds an
 * autoincrement id and a non-null username and is read by MentionsAdapter. onUpgrade does nothing,
 * so the table is built only by onCreate when the database file is first made.
 */
package com.vellefen.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MentionsDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "vellefen_mentions";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "tb_mentions";
	//id
	private static final String ID = "id";
	//用户名
	private static final String USERNAME = "username";

	private static final String TB_MENTIONS = "create table " + TABLE_NAME + " ( " //
			+ ID + " integer primary key autoincrement, " //
			+ USERNAME + " text not null );"; 

	private Context mContext;

	public MentionsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TB_MENTIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
