/*
 * Holds an area's id and name. getCity returns the name, and the only reader of areaId is its
 * setter.
 */
package com.alralio.yard.entity;

/**
 * 城市下的一个区域，搜索页按它筛选小院。
 */
public class Address {

	private long areaId;	//区域id
	private String city;	//区域名称

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
