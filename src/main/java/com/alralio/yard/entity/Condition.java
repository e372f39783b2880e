/*
 * A plain holder for one search filter term: a numeric id that can only be set, and a display name
 * that can be both set and read back.
 */
package com.alralio.yard.entity;

/**
 * 搜索页的一个筛选词（特色、设施等）。
 */
public class Condition {

	private long conditionId;	//筛选词id
	private String conditionName;	//筛选词名称

	public void setConditionId(long conditionId) {
		this.conditionId = conditionId;
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

}
