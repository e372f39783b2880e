/*
 * Each getInstance call creates a new wrapper over the same private preferences file, so instances
 * share data but hold no state of their own. Every write uses commit, which writes to disk
 * synchronously before returning, so a call on the main thread waits for the disk. Every getter
 * has a fixed default when its key is absent: false, 0 or an empty string.
 */
package com.alralio.yard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alralio.yard.entity.User;

/**
 * 本地保存的登录状态和登录用户资料（SharedPreferences 文件 "user_info"）。
 * 用户资料在登录和刷新资料后由 setUserData 整体写入，
 * 退出登录只清登录标志，资料留着，下次登录时覆盖。
 */
public class SharePreferenceUtils {

	/**
	 * Reads use these exact strings, so renaming the file or any key below makes previously saved
	 * data unreachable.
	 */
	private static final String PREFS_NAME = "user_info";

	private static final String KEY_LOGIN_STATUS = "login_status";     //是否已登录
	private static final String KEY_USER_ID = "user_id";               //用户id
	private static final String KEY_NICK_NAME = "nick_name";           //用户昵称
	private static final String KEY_USER_NAME = "user_name";           //用户名
	private static final String KEY_TELPHONE = "telphone";             //用户电话号码
	private static final String KEY_GENDER = "gender";                 //用户性别
	private static final String KEY_HEAD_IMAGE = "head_image";         //用户头像地址
	private static final String KEY_INTEGRAL = "integral";             //用户积分
	private static final String KEY_BALANCE = "balance";               //用户账户余额
	private static final String KEY_FOCUS_ON = "focus_on";             //关注数量
	private static final String KEY_INTEGRAL_CONSUME = "integral_consume";  //积分消耗额
	private static final String KEY_HISTORY_CONSUME = "history_consume";    //历史消耗额
	/**
	 * Read by getLatitude and getLongitude; no method in this class writes them.
	 */
	private static final String KEY_LATITUDE = "latitude";             //最近一次定位的纬度
	private static final String KEY_LONGITUDE = "longitude";           //最近一次定位的经度

	private final SharedPreferences preferences;

	private SharePreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Not a singleton: a new object per call, but getSharedPreferences returns the same cached
	 * SharedPreferences for a name within a process, so a write through one instance is seen by
	 * all.
	 */
	public static SharePreferenceUtils getInstance(Context context) {
		return new SharePreferenceUtils(context);
	}

	public boolean getLoginStaus() {
		return preferences.getBoolean(KEY_LOGIN_STATUS, false);
	}

	public void setLoginStaus(boolean login) {
		// commit writes synchronously; its boolean result is not checked.
		preferences.edit().putBoolean(KEY_LOGIN_STATUS, login).commit();
	}

	/**
	 * 把用户资料整体写入本地。
	 */
	public void setUserData(User user) {
		// All eleven fields are applied together in one commit, and the login flag is left
		// untouched. A null string from the User removes its key, so a null headUrl later reads
		// back as "" from getHeadImage.
		preferences.edit()
				.putLong(KEY_USER_ID, user.getUserId())
				.putString(KEY_NICK_NAME, user.getNativeName())
				.putString(KEY_USER_NAME, user.getUserName())
				.putString(KEY_TELPHONE, user.getTelphone())
				.putInt(KEY_GENDER, user.getGender())
				.putString(KEY_HEAD_IMAGE, user.getHeadUrl())
				.putString(KEY_INTEGRAL, user.getIntegral())
				.putString(KEY_BALANCE, user.getBalance())
				.putString(KEY_FOCUS_ON, user.getFocusOn())
				.putString(KEY_INTEGRAL_CONSUME, user.getIntegralConsume())
				.putString(KEY_HISTORY_CONSUME, user.getHistoryConsume())
				.commit();
	}

	public long getUserId() {
		// 0 when no profile has been saved; nothing in this class removes the id, so it is still
		// returned after setLoginStaus(false).
		return preferences.getLong(KEY_USER_ID, 0);
	}

	/** 用户昵称 */
	public String getNickName() {
		// Filled from User.getNativeName by setUserData.
		return preferences.getString(KEY_NICK_NAME, "");
	}

	/** 用户名（真实姓名） */
	public String getUserName() {
		return preferences.getString(KEY_USER_NAME, "");
	}

	public String getTelPhone() {
		return preferences.getString(KEY_TELPHONE, "");
	}

	/** 用户性别，登录接口的 usersex */
	public int getGender() {
		// 0 both when nothing was saved and when 0 was stored.
		return preferences.getInt(KEY_GENDER, 0);
	}

	/** 头像路径（相对服务器根地址） */
	public String getHeadImage() {
		return preferences.getString(KEY_HEAD_IMAGE, "");
	}

	public String getIntegral() {
		// Returned as the saved text, or "" if nothing was saved; callers parse it when they need
		// a number.
		return preferences.getString(KEY_INTEGRAL, "");
	}

	public String getBalance() {
		return preferences.getString(KEY_BALANCE, "");
	}

	public String getFocusOn() {
		return preferences.getString(KEY_FOCUS_ON, "");
	}

	public String getIntegralConsume() {
		return preferences.getString(KEY_INTEGRAL_CONSUME, "");
	}

	public String getHistoryConsume() {
		return preferences.getString(KEY_HISTORY_CONSUME, "");
	}

	/**
	 * 最近一次保存的定位纬度；应用里没有定位组件写入它，所以通常是 ""。
	 */
	public String getLatitude() {
		return preferences.getString(KEY_LATITUDE, "");
	}

	/**
	 * 最近一次保存的定位经度；应用里没有定位组件写入它，所以通常是 ""。
	 */
	public String getLongitude() {
		return preferences.getString(KEY_LONGITUDE, "");
	}
}
