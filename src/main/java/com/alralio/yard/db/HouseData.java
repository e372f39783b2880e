/*
 * Table and column names shared by the SQL in DBManger, so renaming one here changes every query
 * that uses it.
 */
package com.alralio.yard.db;

public class HouseData {
	public static final String TABLE_NAME = "house";
	public static final String COLUMN_HOUSE_ID = "id";// 房间ID
	public static final String COLUMN_HOUSE_NAME = "name";// 房间名称
	public static final String COLUMN_HOUSE_PRICE = "price";// 房间价格
	public static final String COLUMN_HOUSE_NUMBER = "number";// 房间剩余数量
}
