/*
 * Opens yard.db at version 1 and creates one table with columns for house id, name, price and
 * number. Names come from HouseData. Any version change drops the table and builds it again empty.
 */
package com.alralio.yard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：只有一张表（HouseData.TABLE_NAME），存预订页选中的房间和剩余数量。
 * 房间 id 不设唯一约束，重复添加由 DBManger 的调用方先 clearTable 处理。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "yard.db";// 数据库文件名
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or unique constraint is declared, so the same house id can appear in more than
		// one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + HouseData.TABLE_NAME + " ("
				+ HouseData.COLUMN_HOUSE_ID + " INTEGER, "
				+ HouseData.COLUMN_HOUSE_NAME + " TEXT, "
				+ HouseData.COLUMN_HOUSE_PRICE + " INTEGER, "
				+ HouseData.COLUMN_HOUSE_NUMBER + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 表里只是临时的预订数据，升级时直接重建
		db.execSQL("DROP TABLE IF EXISTS " + HouseData.TABLE_NAME);
		// Calling onCreate after the drop rebuilds the same schema. Rows stored before the upgrade
		// are lost.
		onCreate(db);
	}
}
