/*
 * Carries every detail shown for one yard as a mutable bean, adding yard fields to those it
 * inherits from User. Prices, counts, coordinates and the date are kept as the strings given.
 * Flags, star level, rating, review and comment counts are ints that read 0 until set. Each
 * accessor only reads or writes its own field, with no validation, conversion or derived values.
 */
package com.alralio.yard.entity;

import java.util.List;

/**
 * Because it extends User, a Yard can be passed wherever a User is expected and also exposes the
 * inherited accessors.
 */
public class Yard extends User {

	/**
	 * An unset id reads as 0, since a long field starts at 0.
	 */
	private long  yardId;                  //喵居id
	private String yardName;             //喵居名字
	private String yardTitleImage;       //喵居图片
	private String yardAddress;          //喵居地址
	private String yardTelphone;         //喵居电话
	/**
	 * The nest count is text, so a caller must parse it before any arithmetic; the setter keeps
	 * "12" as the string "12".
	 */
	private String yardHomeNum;          //猫窝数量
	private String yardDescribe;         //喵居描述
	/**
	 * Coordinates are strings and must be parsed before use as numbers; no range is checked, so
	 * any text is accepted.
	 */
	private String yardLongitude;        //经度
	private String yardLatitude;         //纬度
	private List<String> yardImageList;  //喵居图片列表
	/**
	 * All four prices are text as received, for example "299.00"; nothing here compares the
	 * discounted prices with the regular ones.
	 */
	private String yardPrice;            //喵居价格
	private String yardHomePrice;        //猫窝价格
	private String preferentailWholePrice;     //优惠的整体价格
	private String preferentailSinglePrice;    //优惠的单个猫窝价格
	/**
	 * Both markers are plain ints rather than booleans, and nothing here restricts them to 0 and
	 * 1.
	 */
	private int yardSelfFlag;            //自营喵居标识
	private int yardFlag;                //代理喵居标识
	/**
	 * Star level, rating and review count are ints, so a fractional rating cannot be held.
	 */
	private int yardStar;                //喵居的星级
	private int yardRate;                //喵居的好评率
	private int yardReview;              //喵居的好评数
	private String yardFeature;          //喵居的特色
	private String yardStyle;            //装修风格
	private String yardType;             //喵居类型
	private String yardFacility;         //喵居设施
	private String orderIntroduce;       //预订规定
	private String featureIntroduce;     //特色服务
	private String basicIntroduce;       //基本信息
	private String exitInstroduce;       //取消规定
	private String paymentInstroduce;    //支付规定
	private String priceInstroduce;      //价格说明
	/**
	 * Follow status is stored as an int, 0 until set.
	 */
	private int yardFocus;   //是否是关注的喵居
	private List<Comment> commentList;//评论列表
	/**
	 * The comment count is set separately from commentList, and no code here keeps the two in
	 * step, so a yard can report 40 comments while holding 5.
	 */
	private int yardCommentNum;
	/**
	 * Free-form date text; no format is enforced.
	 */
	private String date;
	/**
	 * The house, comment and image lists stay null until their setters run.
	 */
	private List<House> houseList;
	
	
	
	public List<House> getHouseList() {
		return houseList;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes the caller makes to it show
	 * through getHouseList.
	 */
	public void setHouseList(List<House> houseList) {
		this.houseList = houseList;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getYardId() {
		return yardId;
	}

	public void setYardId(long yardId) {
		this.yardId = yardId;
	}

	public String getYardName() {
		return yardName;
	}

	public void setYardName(String yardName) {
		this.yardName = yardName;
	}

	public String getYardTitleImage() {
		return yardTitleImage;
	}

	public void setYardTitleImage(String yardTitleImage) {
		this.yardTitleImage = yardTitleImage;
	}

	public String getYardAddress() {
		return yardAddress;
	}

	public void setYardAddress(String yardAddress) {
		this.yardAddress = yardAddress;
	}

	public String getYardTelphone() {
		return yardTelphone;
	}

	public void setYardTelphone(String yardTelphone) {
		this.yardTelphone = yardTelphone;
	}

	public String getYardHomeNum() {
		return yardHomeNum;
	}

	public void setYardHomeNum(String yardHomeNum) {
		this.yardHomeNum = yardHomeNum;
	}

	public String getYardDescribe() {
		return yardDescribe;
	}

	public void setYardDescribe(String yardDescribe) {
		this.yardDescribe = yardDescribe;
	}

	public String getYardLongitude() {
		return yardLongitude;
	}

	public void setYardLongitude(String yardLongitude) {
		this.yardLongitude = yardLongitude;
	}

	public String getYardLatitude() {
		return yardLatitude;
	}

	public void setYardLatitude(String yardLatitude) {
		this.yardLatitude = yardLatitude;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this yard's image list.
	 */
	public List<String> getYardImageList() {
		return yardImageList;
	}

	public void setYardImageList(List<String> yardImageList) {
		this.yardImageList = yardImageList;
	}

	public String getYardPrice() {
		return yardPrice;
	}

	public void setYardPrice(String yardPrice) {
		this.yardPrice = yardPrice;
	}

	public String getYardHomePrice() {
		return yardHomePrice;
	}

	public void setYardHomePrice(String yardHomePrice) {
		this.yardHomePrice = yardHomePrice;
	}

	public String getPreferentailWholePrice() {
		return preferentailWholePrice;
	}

	public void setPreferentailWholePrice(String preferentailWholePrice) {
		this.preferentailWholePrice = preferentailWholePrice;
	}

	public String getPreferentailSinglePrice() {
		return preferentailSinglePrice;
	}

	public void setPreferentailSinglePrice(String preferentailSinglePrice) {
		this.preferentailSinglePrice = preferentailSinglePrice;
	}

	public int getYardSelfFlag() {
		return yardSelfFlag;
	}

	public void setYardSelfFlag(int yardSelfFlag) {
		this.yardSelfFlag = yardSelfFlag;
	}

	public int getYardFlag() {
		return yardFlag;
	}

	public void setYardFlag(int yardFlag) {
		this.yardFlag = yardFlag;
	}

	public int getYardStar() {
		return yardStar;
	}

	public void setYardStar(int yardStar) {
		this.yardStar = yardStar;
	}

	public int getYardRate() {
		return yardRate;
	}

	public void setYardRate(int yardRate) {
		this.yardRate = yardRate;
	}

	public int getYardReview() {
		return yardReview;
	}

	public void setYardReview(int yardReview) {
		this.yardReview = yardReview;
	}

	public String getYardFeature() {
		return yardFeature;
	}

	public void setYardFeature(String yardFeature) {
		this.yardFeature = yardFeature;
	}

	public String getYardStyle() {
		return yardStyle;
	}

	public void setYardStyle(String yardStyle) {
		this.yardStyle = yardStyle;
	}

	public String getYardType() {
		return yardType;
	}

	public void setYardType(String yardType) {
		this.yardType = yardType;
	}

	public String getYardFacility() {
		return yardFacility;
	}

	public void setYardFacility(String yardFacility) {
		this.yardFacility = yardFacility;
	}

	public String getOrderIntroduce() {
		return orderIntroduce;
	}

	public void setOrderIntroduce(String orderIntroduce) {
		this.orderIntroduce = orderIntroduce;
	}

	public String getFeatureIntroduce() {
		return featureIntroduce;
	}

	public void setFeatureIntroduce(String featureIntroduce) {
		this.featureIntroduce = featureIntroduce;
	}

	public String getBasicIntroduce() {
		return basicIntroduce;
	}

	public void setBasicIntroduce(String basicIntroduce) {
		this.basicIntroduce = basicIntroduce;
	}

	public String getExitInstroduce() {
		return exitInstroduce;
	}

	public void setExitInstroduce(String exitInstroduce) {
		this.exitInstroduce = exitInstroduce;
	}

	public String getPaymentInstroduce() {
		return paymentInstroduce;
	}

	public void setPaymentInstroduce(String paymentInstroduce) {
		this.paymentInstroduce = paymentInstroduce;
	}

	public String getPriceInstroduce() {
		return priceInstroduce;
	}

	public void setPriceInstroduce(String priceInstroduce) {
		this.priceInstroduce = priceInstroduce;
	}

	public int getYardFocus() {
		return yardFocus;
	}

	public void setYardFocus(int yardFocus) {
		this.yardFocus = yardFocus;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * Keeps the given list reference; replacing it does not update yardCommentNum.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public int getYardCommentNum() {
		return yardCommentNum;
	}

	public void setYardCommentNum(int yardCommentNum) {
		this.yardCommentNum = yardCommentNum;
	}
	
	
}
