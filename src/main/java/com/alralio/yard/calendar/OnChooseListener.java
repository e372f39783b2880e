/*
 * Callbacks a calendar fires for one chosen day or for a chosen run of days.
 */
package com.alralio.yard.calendar;

public interface OnChooseListener {
	void onSingleChoose(int day);
	void onDoubleChoose(int[] days);
}
