/*
 * Stores House records in a local SQLite table and reads them back. Each method fetches a database
 * from the helper, runs one operation and closes it before returning, so the shared db field holds
 * only the handle of the call in progress. Column names come from HouseData, and query reads back
 * the same four columns that add writes.
 */
package com.alralio.yard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alralio.yard.entity.House;

import java.util.ArrayList;
import java.util.List;

/**
 * 实际项目中请使用事务处理，确保数据安全
 * 
 */
public class DBManger {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManger(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Inserts one row per list entry with no transaction, so a failure partway leaves the earlier
	 * rows stored; an empty list opens and closes the database without writing.
	 */
	public void add(List<House> detailsList) {
		db = helper.getWritableDatabase();
		db.isOpen();
		for (House house : detailsList) {
			ContentValues cv = new ContentValues();
			cv.put(HouseData.COLUMN_HOUSE_ID, house.getHouseId());
			cv.put(HouseData.COLUMN_HOUSE_NAME, house.getHouseName());
			cv.put(HouseData.COLUMN_HOUSE_PRICE, house.getHousePrice());
			cv.put(HouseData.COLUMN_HOUSE_NUMBER, house.getHouseNum());
			System.out.println("====444444====");
			db.insert(HouseData.TABLE_NAME, null, cv);
		}
		db.close();
	}

	/**
	 * 查询所有
	 */
	public List<House> query() {
		db = helper.getReadableDatabase();
		db.isOpen();
		List<House> detailList = new ArrayList<House>();

		// Columns are looked up by name, so their order in the table does not matter.
		Cursor c = db.rawQuery("select * from " + HouseData.TABLE_NAME, null);
		while (c.moveToNext()) {
			House detail = new House();
			detail.setHouseId(c.getLong(c.getColumnIndex(HouseData.COLUMN_HOUSE_ID)));
			detail.setHouseName(c.getString(c.getColumnIndex(HouseData.COLUMN_HOUSE_NAME)));
			detail.setHousePrice(c.getInt(c.getColumnIndex(HouseData.COLUMN_HOUSE_PRICE)));
			detail.setHouseNum(c.getInt(c.getColumnIndex(HouseData.COLUMN_HOUSE_NUMBER)));
			detailList.add(detail);
		}
		c.close();
		db.close();
		return detailList;
	}

	public void update(long houseId, int number) {
		db = helper.getWritableDatabase();
		db.isOpen();
		ContentValues values = new ContentValues();
		values.put(HouseData.COLUMN_HOUSE_NUMBER, number);
		// Only the remaining count changes; the id is bound as a parameter, and when no row
		// matches, nothing is updated.
		db.update(HouseData.TABLE_NAME, values, HouseData.COLUMN_HOUSE_ID + "=?", new String[] { String.valueOf(houseId) });
		db.close();
	}

	public void clearTable() {
		db = helper.getWritableDatabase();
		db.isOpen();
		// Removes every row but keeps the table itself.
		db.execSQL("DELETE FROM " + HouseData.TABLE_NAME);
		db.close();
	}
}
