package com.vellefen.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "vellefen";
	private static final int DATABASE_VERSION = 1;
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
	private static final String ITEMS_TIME = "time";
	private static final String IS_IMAGE_ROTATED = "isImageRotated";
	
	private static final String TABLE_DRAFT_ITEMS = "create table "
			+ TABLE_NAME + " ( " //
			+ ITEMS_ID + " integer primary key autoincrement, " //
			+ ITEMS_CONTENT + " text null , " //
			+ ITEMS_ACCOUNT + " text not null ," //
			+ FILE_PATH + " text null, " // path for file
			+ IS_IMAGE_CUT + " integer null, " //是否被剪切过，0为未被剪切，1为被裁剪
			+ IMAGE_SX + " float null, " //the start x position which is the left corner of the image
			+ IMAGE_SY + " float null, " //the start y position which is the left corner of the image
			+ IMAGE_W + " float null, " //the width of the image 
			+ IMAGE_H + " float null," //the height of the image
			+ IS_IMAGE_ROTATED + " integer null, " //是否被旋转
			+ ROTATION_RATE + " integer null" //旋转角度
		    + ");"; 

	private Context mContext;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DRAFT_ITEMS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
