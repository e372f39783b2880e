/*
 * Client-side copy of the logged-in user's profile. SharePreferenceUtils.setUserData writes every
 * field of this object to local storage, and its getters read them back one by one. A field added
 * here is therefore lost on restart unless it is added there too. Points, balance and consumption
 * totals stay as text exactly as received.
 */
package com.alralio.yard.entity;

import java.io.Serializable;

/**
 * 登录用户的资料：服务器 userData/login 返回的用户对象在客户端的样子。
 * Yard 继承它，所以订单和小院对象也带着联系人姓名、电话等用户字段。金额和积分都按文本保存，这里不做解析。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * SharePreferenceUtils.getUserId returns 0 when no profile has been saved.
	 */
	private long userId;	//用户id
	/**
	 * Saved under the nick_name key and read back through SharePreferenceUtils.getNickName.
	 */
	private String nativeName;	//用户昵称
	private String userName;	//用户名（真实姓名）
	private String telphone;	//用户电话号码
	/**
	 * Plain int from the server; SharePreferenceUtils.getGender returns 0 when nothing has been
	 * stored, so a stored 0 cannot be told apart from a missing value.
	 */
	private int gender;	//用户性别
	private String headUrl;	//用户头像地址
	/**
	 * Balance, points and the counters below are never parsed here, so a non-numeric value from
	 * the server is kept as is.
	 */
	private String integral;	//用户积分
	private String balance;	//用户账户余额
	private String focusOn;	//关注数量
	private String integralConsume; //积分消耗额
	private String historyConsume; //历史消耗额

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNativeName() {
		return nativeName;
	}

	public void setNativeName(String nativeName) {
		this.nativeName = nativeName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getFocusOn() {
		return focusOn;
	}

	public void setFocusOn(String focusOn) {
		this.focusOn = focusOn;
	}

	public String getIntegralConsume() {
		return integralConsume;
	}

	public void setIntegralConsume(String integralConsume) {
		this.integralConsume = integralConsume;
	}

	public String getHistoryConsume() {
		return historyConsume;
	}

	public void setHistoryConsume(String historyConsume) {
		this.historyConsume = historyConsume;
	}

}
