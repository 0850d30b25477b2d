/*
 * Opens channel.db, which holds one channel table. On first creation it adds seven default
 * channels, all marked as the user's own, in a fixed order.
 */
package com.pritevo.anycam.api.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 频道数据库。第一次创建时写入默认频道（名称与 MainActivity 对照的英文标签一致）
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "channel.db";
	/**
	 * Schema version. Raising it makes SQLiteOpenHelper call onUpgrade.
	 */
	public static final int VERSION = 1;

	public static final String TABLE_CHANNEL = "channel";
	public static final String NAME = "name";
	public static final String ORDERID = "orderId";
	/** 1 我的频道，0 其他频道 */
	public static final String SELECTED = "selected";

	/** 默认的我的频道 */
	private static final String[] DEFAULT_USER = { "Camera", "Doorbell", "Baby", "Pet", "Fisheye", "Smart Item", "Scene" };

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the autoincrement key. Channel order comes from orderId, not from _id.
		db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NAME + " TEXT, " + ORDERID + " INTEGER, " + SELECTED + " INTEGER)");
		// Writes the seven defaults with orderId 0 to 6 and selected set to 1. The "other" group
		// starts empty.
		for (int i = 0; i < DEFAULT_USER.length; i++) {
			ContentValues values = new ContentValues();
			values.put(NAME, DEFAULT_USER[i]);
			values.put(ORDERID, i);
			values.put(SELECTED, 1);
			db.insert(TABLE_CHANNEL, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
