/*
 * Stores account names, one row each, in tb_mentions of the vellefen_mentions database, opened
 * through MentionsDatabaseHelper. open() must run first, because it sets the static mDb that all
 * instances share. insertMentions adds only names that hasMention does not already find, so each
 * name is stored at most once.
 */
package com.vellefen.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MentionsAdapter{

	private static final String DATABASE_NAME = "vellefen_mentions";
	private static final String TABLE_NAME = "tb_mentions";
	private static final String ID = "id";
	private static final String USERNAME = "username";

	private MentionsDatabaseHelper mDbHelper;
	private static SQLiteDatabase mDb;
	private Context mContext;

	public MentionsAdapter(Context ctx) {
		mContext = ctx;
	}

	public MentionsAdapter open() throws SQLException {
		mDbHelper = new MentionsDatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}
	
	/**
	 * 保存列表中尚未存在的用户名
	 * @param lstOfUserName
	 * @return 出错时返回false
	 */
	public boolean insertMentions(List<String> lstOfUserName) {	
		try {
			long returnCode = 0;
			ContentValues initialValues = null;
			// A name repeated within the list is stored once, because its first copy is already in
			// the table when hasMention checks the second.
			for (int i = 0; i < lstOfUserName.size(); i++) {
				String userName = lstOfUserName.get(i);
				if (!hasMention(userName)) {
					initialValues = new ContentValues();
					initialValues.put(USERNAME, userName);
					returnCode = mDb.insert(TABLE_NAME, null, initialValues);
					Log.v("Track", "Mentions Inserted"+returnCode);
				}
			}
		} catch (Exception e) {
			Log.v("Track", "MentionsException");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public List<String> getAllMentions() {
		String[] str = { ID, USERNAME };
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor mCursor = null;
		try {
			mCursor = mDb.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<String> returnLst = new ArrayList<String>();
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				// SELECT * returns id then username, so index 1 is the name. Names come back in
				// cursor order, and the list is empty when the table has no rows.
				returnLst.add(mCursor.getString(1));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		return returnLst;
	}

	/**
	 * Returns the number of stored names.
	 */
	public long hasMentions() {
		String[] str = { ID, USERNAME };
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor mCursor = mDb.rawQuery(sql, null);
		try {
			return mCursor.getCount();
		} finally {
			mCursor.close();
		}
	}

	/**
	 * Exact, case-sensitive string match on the username column.
	 */
	public boolean hasMention(String userName) {
		String[] str = { USERNAME };
		String where = USERNAME + " = ?";
		Cursor mCursor = mDb.query(TABLE_NAME, str, where, new String[] { String.valueOf(userName) }, null, null, null);
		try {
			return mCursor.getCount()>0;
		} finally {
			mCursor.close();
		}
	}
}
