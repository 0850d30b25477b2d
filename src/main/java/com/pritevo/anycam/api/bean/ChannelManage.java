/*
 * Reads and writes the home-page channel list in SQLHelper's table. One flag splits the user's
 * channels (1) from the others (0), and orderId keeps each list in order. Reads return items with
 * only the name set. Saves append rows numbered by list position.
 */
package com.pritevo.anycam.api.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.topnewgrid.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页频道的读写：我的频道（显示为标签）与其他频道，按保存的顺序
 */
public class ChannelManage {

	private final SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
	}

	/**
	 * Returns a new wrapper on each call. Instances hold no state beyond the helper.
	 */
	public static ChannelManage getManage(SQLHelper helper) {
		return new ChannelManage(helper);
	}

	public List<ChannelItem> getUserChannel() {
		return getChannel(1);
	}

	public List<ChannelItem> getOtherChannel() {
		return getChannel(0);
	}

	public void saveUserChannel(List<ChannelItem> list) {
		saveChannel(list, 1);
	}

	public void saveOtherChannel(List<ChannelItem> list) {
		saveChannel(list, 0);
	}

	/**
	 * Removes the rows of both groups.
	 */
	public void deleteAllChannel() {
		helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, null, null);
	}

	private ArrayList<ChannelItem> getChannel(int selected) {
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		// Selects names whose flag matches, in ascending orderId. This is the reverse of
		// saveChannel, which writes each item's list index as its orderId.
		Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_CHANNEL,
				new String[] { SQLHelper.NAME }, SQLHelper.SELECTED + " = ?",
				new String[] { String.valueOf(selected) }, null, null, SQLHelper.ORDERID);
		try {
			while (cursor.moveToNext()) {
				ChannelItem item = new ChannelItem();
				item.setName(cursor.getString(0));
				list.add(item);
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * Inserts rows without removing existing ones. Saving the same list twice leaves each name in
	 * the table twice, with repeated orderId values.
	 */
	private void saveChannel(List<ChannelItem> list, int selected) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(SQLHelper.NAME, list.get(i).getName());
			values.put(SQLHelper.ORDERID, i);
			values.put(SQLHelper.SELECTED, selected);
			db.insert(SQLHelper.TABLE_CHANNEL, null, values);
		}
	}
}
