/*
 * Callbacks for pressing and releasing the calendar's back and forward arrows, each given touch
 * coordinates and a day.
 */
package com.alralio.yard.calendar;

public interface OnTurnPageListener {
	void OnLeftDown(int x, int y, int day);// 点击< 
	void OnLeftUp(int x, int y, int day);// 松开<
	void OnRightDown(int x, int y, int day);// 点击 >
	void OnRightUp(int x, int y, int day);// 松开 >
}
