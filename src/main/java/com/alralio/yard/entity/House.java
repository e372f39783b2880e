/*
 * Carries one room type of a yard: the room id, its name, a whole-number price per room and how
 * many rooms are booked. It implements Serializable with a fixed serialVersionUID, and no field is
 * validated or derived here.
 */
package com.alralio.yard.entity;

import java.io.Serializable;

/**
 * 小院里的一种房间：名称、单价和预订的间数。预订页把它存进本地数据库（见 db.DBManger）。
 */
public class House implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Record id, kept apart from houseId so that one room type can appear in several saved
	 * records; it is set through setId.
	 */
	private long id;	//记录id
	private long houseId;	//房间id
	private String houseName;	//房间名称
	private int housePrice;	//房间价格（元/间）
	/**
	 * Set as given; nothing here keeps it positive or checks it against availability.
	 */
	private int houseNum;	//预订的房间数量

	public void setId(long id) {
		this.id = id;
	}

	public long getHouseId() {
		return houseId;
	}

	public void setHouseId(long houseId) {
		this.houseId = houseId;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public int getHousePrice() {
		return housePrice;
	}

	public void setHousePrice(int housePrice) {
		this.housePrice = housePrice;
	}

	public int getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(int houseNum) {
		this.houseNum = houseNum;
	}

}
