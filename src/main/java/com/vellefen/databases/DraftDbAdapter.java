/*
 * Reads and writes saved post drafts in the draft_items table of the vellefen database, which
 * DatabaseHelper creates on first open. open() must run before any other call, because it sets the
 * mDb handle that every query uses. mDb is static, so all adapter instances share the handle from
 * the most recent open(). Each draft belongs to an account and may carry an image path plus crop
 * rectangle and rotation settings, with the two flags stored as 0 or 1. createOrUpdateNote finds
 * an existing row by exact content and account through isContentExist, and updates that row or
 * inserts a new one.
 */
package com.vellefen.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DraftDbAdapter {

	/**
	 * Column names must match DatabaseHelper's create statement, since every query here names them
	 * directly.
	 */
	private static final String DATABASE_NAME = "vellefen";
	private static final String TABLE_NAME = "draft_items";
	private static final String ITEMS_ID = "draft_id";
	private static final String ITEMS_CONTENT = "draft_content";
	private static final String ITEMS_ACCOUNT = "draft_account";
	private static final String FILE_PATH = "filePath";
	private static final String IS_IMAGE_CUT = "isImageCut";
	private static final String IMAGE_SX = "startX";
	private static final String IMAGE_SY = "startY";
	private static final String IMAGE_W = "width";
	private static final String IMAGE_H = "height";
	private static final String ROTATION_RATE = "rotationRate";
	private static final String IS_IMAGE_ROTATED = "isImageRotated";

	private DatabaseHelper mDbHelper;
	/**
	 * Static, so a later open() on any instance replaces the handle that all instances use.
	 */
	private static SQLiteDatabase mDb;
	private Context mContext;

	public DraftDbAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * getWritableDatabase runs DatabaseHelper.onCreate when the database file does not exist yet.
	 * The method returns this so it can be chained after the constructor.
	 */
	public DraftDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Valid only after open(), because mDbHelper is null until then.
	 */
	public void close() {
		mDbHelper.close();
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}

	/**
	 * Returns how many drafts the account has, not a row id, or -1 when it has none; an account
	 * with 3 drafts gives 3.
	 */
	public long isDraftExist(String userName) {
		String str[] = { ITEMS_ID, ITEMS_CONTENT, ITEMS_ACCOUNT };
		String where = ITEMS_ACCOUNT + " = ?";
		Cursor mCursor = mDb.query(TABLE_NAME, str, where, new String[] { String.valueOf(userName) }, null, null,
				null);
		long returnId = -1;
		long scount = mCursor.getCount();
		mCursor.close();
		if (scount > 0) {
			returnId = scount;
		}
		return returnId;
	}

	/**
	 * Matches content and account exactly and returns the draft_id of the first matching row, or
	 * -1 when no row matches.
	 */
	public long isContentExist(String content, String userName) {
		String str[] = { ITEMS_ID, ITEMS_CONTENT };
		String where = ITEMS_CONTENT + " = ? AND " + ITEMS_ACCOUNT + " = ?";
		Cursor mCursor = mDb.query(TABLE_NAME, str, where, new String[] { String.valueOf(content), String.valueOf(userName) }, null, null,
				null);
		long returnId = -1;
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			returnId = mCursor.getLong(0);
		}
		mCursor.close();
		return returnId;
	}

	public boolean insertItemText() {
		for (int i = 0; i < 10; i++) {
		}
		return true;
	}

	public long createDraftItem(String content, String draft_account) {
		// Turns CRLF into LF, so text typed with either line ending is stored, and later matched,
		// in one form.
		content = content.replaceAll("\r\n", "\n");
		ContentValues initialValues = new ContentValues();
		initialValues.put(ITEMS_CONTENT, content);
		initialValues.put(ITEMS_ACCOUNT, draft_account);
		initialValues.put(FILE_PATH, "");
		// SQLiteDatabase.insert returns the new row id, or -1 on error. Here the file path is an
		// empty string and the image columns stay null.
		long returnCode = mDb.insert(TABLE_NAME, null, initialValues);
		return returnCode;
	}

	public long createDraftItem(String content, String draft_account, String filePath, boolean isImageCut, float sx, float sy,
			float width, float height, boolean isRotated, int rotationRate) {
		content = content.replaceAll("\r\n", "\n");
		ContentValues initialValues = new ContentValues();
		initialValues.put(ITEMS_CONTENT, content);
		initialValues.put(ITEMS_ACCOUNT, draft_account);
		
		// Both booleans are stored as 1 for true and 0 for false in integer columns.
		int intTemp = 0;
		if (isImageCut == true) {
			intTemp = 1;
		}
		int rotatedIntTemp = 0;
		if(isRotated == true){
			rotatedIntTemp = 1;
		}
		
		initialValues.put(IS_IMAGE_CUT, intTemp);
		initialValues.put(IMAGE_SX, sx);
		initialValues.put(IMAGE_SY, sy);
		initialValues.put(IMAGE_W, width);
		initialValues.put(IMAGE_H, height);
		initialValues.put(FILE_PATH, filePath);		
		initialValues.put(IS_IMAGE_ROTATED, rotatedIntTemp);
		initialValues.put(ROTATION_RATE, rotationRate);
		
		long returnCode = mDb.insert(TABLE_NAME, null, initialValues);
		return returnCode;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor fetchAll() throws SQLException {
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor mCursor = mDb.rawQuery(sql, null);
		return mCursor;
	}

	/**
	 * Distinct query limited to one account; the caller closes the cursor.
	 */
	public Cursor fetchByUserName(String userName) throws SQLException {
		String str[] = { ITEMS_ID, ITEMS_CONTENT, ITEMS_ACCOUNT, FILE_PATH, IS_IMAGE_CUT, IMAGE_SX, IMAGE_SY, IMAGE_W, IMAGE_H, IS_IMAGE_CUT, IS_IMAGE_ROTATED, ROTATION_RATE };
		String where = ITEMS_ACCOUNT + " = ?";
		Cursor mCursor = mDb.query(true, TABLE_NAME, str, where, new String[] { String.valueOf(userName) }, null,
				null, null, null);
		return mCursor;
	}

	public Cursor fetchItemById(long id) {
		String[] str = { ITEMS_ID, ITEMS_CONTENT, ITEMS_ACCOUNT, FILE_PATH, IS_IMAGE_CUT, IMAGE_SX, IMAGE_SY, IMAGE_W, IMAGE_H, IS_IMAGE_ROTATED, ROTATION_RATE };
		// The id is written into the where clause as a literal number, so no selection arguments
		// are passed.
		String where = ITEMS_ID + " = " + id;
		Cursor mCursor = mDb.query(true, TABLE_NAME, str, where, null, null,
				null, null, null);
		return mCursor;
	}

	/**
	 * Content is matched and stored as given here, without the CRLF conversion that
	 * createDraftItem applies.
	 */
	public long createOrUpdateNote(String content, String draft_account, String filePath, boolean isImageCut, float sx, float sy, float width,
			float height, boolean isRotated, int rotationRate) {
		long isExist = this.isContentExist(content, draft_account);
		if (isExist > 0) {
			ContentValues args = new ContentValues();
			args.put(ITEMS_CONTENT, content);
			args.put(ITEMS_ACCOUNT, draft_account);
			args.put(FILE_PATH, filePath);
			
			int intTemp = 0;
			if (isImageCut == true) {
				intTemp = 1;
			}
			int rotatedIntTemp = 0;
			if(isRotated == true){
				rotatedIntTemp = 1;
			}
			
			args.put(IS_IMAGE_CUT, intTemp);
			args.put(IMAGE_SX, sx);
			args.put(IMAGE_SY, sy);
			args.put(IMAGE_W, width);
			args.put(IMAGE_H, height);
			args.put(IS_IMAGE_ROTATED, rotatedIntTemp);
			args.put(ROTATION_RATE, rotationRate);
			
			// The update count is not checked; the id of the matched row is returned either way.
			mDb.update(TABLE_NAME, args, ITEMS_ID + "=" + isExist, null);
			return isExist;
		} else {
			ContentValues initialValues = new ContentValues();
			initialValues.put(ITEMS_CONTENT, content);
			initialValues.put(ITEMS_ACCOUNT, draft_account);
			initialValues.put(FILE_PATH, filePath);
			
			int intTemp = 0;
			if (isImageCut == true) {
				intTemp = 1;
			}
			int rotatedIntTemp = 0;
			if(isRotated == true){
				rotatedIntTemp = 1;
			}
			
			initialValues.put(IS_IMAGE_CUT, intTemp);
			initialValues.put(IMAGE_SX, sx);
			initialValues.put(IMAGE_SY, sy);
			initialValues.put(IMAGE_W, width);
			initialValues.put(IMAGE_H, height);
			initialValues.put(IS_IMAGE_ROTATED, rotatedIntTemp);
			initialValues.put(ROTATION_RATE, rotationRate);
			
			// Returns the new row id, or -1 if the insert fails.
			long returnCode = mDb.insert(TABLE_NAME, null, initialValues);
			return returnCode;
		}
	}

	/**
	 * Changes only the text; returns true when at least one row with that id was updated.
	 */
	public boolean updateCotent(int id, String content) {
		ContentValues args = new ContentValues();
		args.put(ITEMS_CONTENT, content);
		boolean returnCode = mDb.update(TABLE_NAME, args, ITEMS_ID + "=" + id,
				null) > 0;
		return returnCode;
	}
	
	/**
	 * Rewrites text, image path and image settings, leaving the account column as it was.
	 */
	public boolean updateContent(int id, String content, String filePath, boolean isImageCut, float sx, float sy, float width, float height, boolean isRotated, int rotationRate) {
		ContentValues args = new ContentValues();
		args.put(ITEMS_CONTENT, content);
		args.put(FILE_PATH, filePath);
		
		int intTemp = 0;
		if (isImageCut == true) {
			intTemp = 1;
		}
		int rotatedIntTemp = 0;
		if(isRotated == true){
			rotatedIntTemp = 1;
		}
		
		args.put(IS_IMAGE_CUT, intTemp);
		args.put(IMAGE_SX, sx);
		args.put(IMAGE_SY, sy);
		args.put(IMAGE_W, width);
		args.put(IMAGE_H, height);
		args.put(IS_IMAGE_ROTATED, rotatedIntTemp);
		args.put(ROTATION_RATE, rotationRate);
		
		boolean returnCode = mDb.update(TABLE_NAME, args, ITEMS_ID + "=" + id,
				null) > 0;
		
		return returnCode;
	}

	/**
	 * True when a row with that id existed and was removed.
	 */
	public boolean deleteItemById(long id) {
		boolean returnCode = mDb.delete(TABLE_NAME, ITEMS_ID + "=" + id, null) > 0;
		return returnCode;
	}
}
