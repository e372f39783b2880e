/*
 * Describes one order as the server returns it, adding order-specific fields to the yard and user
 * fields it inherits. Identifiers and flags are numeric, while amounts, points, dates, stay length
 * and head count are kept as server text and passed through unchanged. No field is checked against
 * another, so a total price, for example, is never recomputed from days or rooms here. Callers
 * fill it through the setters and read it back through the getters.
 */
package com.alralio.yard.entity;

/**
 * 一张订单（小院预订或账户充值）。继承 Yard，小院名称、房间列表、联系人姓名和电话都用父类的字段；
 * 金额、日期、人数都是服务器给的文本，这里不做计算。
 */
public class Order extends Yard {

	private static final long serialVersionUID = 1L;

	private long orderId;	//订单id
	private String orderCode;	//订单号
	private String consumerCode;	//消费码
	/**
	 * Numeric status code; this class gives it no meaning, and
	 * RequestMethondUtils.changeOrderState sends such a code to the server.
	 */
	private int orderState;	//订单状态
	/**
	 * Compare houseType in RequestMethondUtils.saveOrder, which sends 0 for a per-room booking and
	 * 1 for a whole-yard booking.
	 */
	private int orderWholeflag;	//整院预订标识（0 按房间预订）
	/**
	 * Money and points values are text as received; parse them before doing arithmetic, and expect
	 * a parse failure if the server sends non-numeric text.
	 */
	private String orderPrice;	//订单价格
	private String payAmount;	//支付金额
	private String favourablePrice; //特价优惠
	private String integralAmount; //消耗积分金额
	private String integralNumber; //使用积分数
	/**
	 * Check-in and check-out dates are stored as text with no parsing, so their order is not
	 * checked here.
	 */
	private String startDate;	//入住时间
	private String finishDate;	//离店时间
	/**
	 * Stay length as text; it is not derived from startDate and finishDate.
	 */
	private String orderDay;	//入住天数
	/**
	 * Text, like the peopleNum argument of RequestMethondUtils.saveOrder.
	 */
	private String peopleNum;	//入住人数
	private String note;	//特殊说明

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getConsumerCode() {
		return consumerCode;
	}

	public void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getOrderWholeflag() {
		return orderWholeflag;
	}

	public void setOrderWholeflag(int orderWholeflag) {
		this.orderWholeflag = orderWholeflag;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public void setFavourablePrice(String favourablePrice) {
		this.favourablePrice = favourablePrice;
	}

	public void setIntegralAmount(String integralAmount) {
		this.integralAmount = integralAmount;
	}

	public void setIntegralNumber(String integralNumber) {
		this.integralNumber = integralNumber;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public String getOrderDay() {
		return orderDay;
	}

	public void setOrderDay(String orderDay) {
		this.orderDay = orderDay;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
