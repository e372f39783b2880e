/*
 * Shows one order's details. The order id arrives as an intent extra, and a loading dialog stays
 * up while RequestMethondUtils fetches the order. The reply's "data" object is copied field by
 * field into a new Order, with its rooms taken from the "gdorderdetailList" array. Only after that
 * Order is built does setUpView write it into the views, so the view code depends on the order
 * field being set. The back button closes the screen; the refund button posts a refund request
 * and, on code 1, opens RefundActivity and closes this one.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.RoomListAdapter;
import com.alralio.yard.custom.MyListView;
import com.alralio.yard.dialog.LodingDialog;
import com.alralio.yard.entity.House;
import com.alralio.yard.entity.Order;
import com.alralio.yard.utils.RequestMethondUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {
	private ImageButton mBack;
	private TextView mRefund;
	
	private ImageView mState;
	private TextView mYardName;
	private RatingBar mRatingBar;
	private TextView mMessage;
	private TextView mOrther;
	
	private TextView mCheckInTime;
	private TextView mLeaveTime;
	private TextView mLastTime;
	private TextView mNightNum;
	
	private TextView orderCode;
	private TextView orderTime;
	private TextView paymentState;
	private TextView personalNum;
	private TextView telphone;
	private TextView mNote;
	private TextView mroomFlag;
	private TextView mScore;
	
	private LinearLayout roomLayout;
	private MyListView roomListview;

	private LodingDialog dialog;
	/**
	 * Id of the order to show. It is 0 when the launching intent has no "orderId" extra, and that
	 * 0 is still sent in the request.
	 */
	private long orderId;
	private Order order;
	private List<House> houseList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		// The id must be read before setData sends it, and the dialog must exist before setData
		// shows it. initView has to run before setListener and setUpView touch the views.
		initData();
		dialog=new LodingDialog(this, "正在加载...", R.anim.loading_anim_image);
		initView();
		setListener();
		setData();
	}

	private void initData() {
		orderId=getIntent().getLongExtra("orderId", 0l);
	}

	private void initView() {
		mBack=(ImageButton) findViewById(R.id.order_details_back);
		mRefund=(TextView) findViewById(R.id.order_details_refund);
		
		mState=(ImageView) findViewById(R.id.order_details_image);
		mYardName=(TextView) findViewById(R.id.order_details_yardname);
		mRatingBar=(RatingBar) findViewById(R.id.order_details_ratingbar);
		mMessage=(TextView) findViewById(R.id.order_details_message);
		mOrther=(TextView) findViewById(R.id.order_details_orther);
		
		mCheckInTime=(TextView) findViewById(R.id.order_details_checkin_time);
		mLeaveTime=(TextView) findViewById(R.id.order_details_leave_time);
		mLastTime=(TextView) findViewById(R.id.order_details_last_time);
		mNightNum=(TextView) findViewById(R.id.order_details_night_num);
		
		orderCode=(TextView) findViewById(R.id.order_details_ordercode);
		orderTime=(TextView) findViewById(R.id.order_details_ordertime);
		paymentState=(TextView) findViewById(R.id.order_details_payment_state);
		personalNum=(TextView) findViewById(R.id.order_details_personal_num);
		telphone=(TextView) findViewById(R.id.order_details_telphone);
		mNote=(TextView) findViewById(R.id.order_details_note);
		mScore=(TextView) findViewById(R.id.order_details_score);
		mroomFlag=(TextView) findViewById(R.id.order_details_room_flag);
		roomLayout=(LinearLayout) findViewById(R.id.room_information_layout);
		roomListview=(MyListView) findViewById(R.id.room_information_listview);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mRefund.setOnClickListener(this);
	}

	/**
	 * Reads the order field, which only the detail reply's success callback fills before calling
	 * this.
	 */
	private void setUpView(){
		mYardName.setText(order.getYardName());
		mMessage.setText(order.getYardType()+" | "+order.getYardFeature()+" | "+order.getYardFacility());
		mOrther.setText(order.getYardRate()+"%好评 | "+order.getYardReview()+"点评");
		// The favourable rate, a percentage, is mapped to stars in bands of 20. For example, 73
		// falls in 61–80 and gives 4 stars; 0 or any negative rate gives 1, and anything above 80
		// gives 5.
		if(order.getYardRate()<=20){
			mRatingBar.setRating(1);
		}else if(order.getYardRate()>20&&order.getYardRate()<=40){
			mRatingBar.setRating(2);
		}else if(order.getYardRate()>40&&order.getYardRate()<=60){
			mRatingBar.setRating(3);
		}else if(order.getYardRate()>60&&order.getYardRate()<=80){
			mRatingBar.setRating(4);
		}else{
			mRatingBar.setRating(5);
		}
		// The rate is shown as a score out of ten with one decimal: 73 becomes "7.3" and 5 becomes
		// "0.5". At 100 or more only the integer quotient is printed, so 100 shows "10".
		if(order.getYardRate()/10<10){
			mScore.setText(order.getYardRate()/10+"."+(order.getYardRate()%10)+"");
		}else{
			mScore.setText((order.getYardRate()/10)+"");
		}
		
		mCheckInTime.setText(order.getStartDate());
		mLeaveTime.setText(order.getFinishDate());
		mLastTime.setText("最晚到达时间："+order.getFinishDate());
		mNightNum.setText("共"+order.getOrderDay()+"晚");
		
		orderCode.setText(order.getOrderCode());
		orderTime.setText(order.getStartDate()+"至"+order.getFinishDate());
		personalNum.setText(order.getPeopleNum()+"人");
		telphone.setText(order.getTelphone());
		mNote.setText(order.getNote());
		
		// A whole-yard flag of 0 means rooms were booked separately, so the room list is shown
		// with the parsed rooms; any other value hides it.
		if(order.getOrderWholeflag()==0){
			mroomFlag.setText("否");
			roomLayout.setVisibility(View.VISIBLE);
			roomListview.setAdapter(new RoomListAdapter(this, order.getHouseList()));
		}else{
			mroomFlag.setText("是");
			roomLayout.setVisibility(View.GONE);
		}
		
		// States 4 to 9 hide the refund button, so it stays as laid out only for states 1 to 3 and
		// unknown states. States 6 to 8 leave the state icon unchanged, and unknown states also
		// leave the payment text untouched.
		switch (order.getOrderState()) {
		case 1:
			paymentState.setText("待支付");
			mState.setImageResource(R.drawable.icon_order_type_1);
			break;
		case 2:
			paymentState.setText("待确认");
			mState.setImageResource(R.drawable.icon_order_type_2);
			break;
		case 3:
			paymentState.setText("待入住");
			mState.setImageResource(R.drawable.icon_order_type_2);
			break;
		case 4:
			paymentState.setText("已入住");
			mState.setImageResource(R.drawable.icon_order_type_3);
			mRefund.setVisibility(View.GONE);
			break;
		case 5:
			paymentState.setText("待评价");
			mState.setImageResource(R.drawable.icon_order_type_3);
			mRefund.setVisibility(View.GONE);
			break;
		case 6:
			paymentState.setText("超时未支付取消");
			mRefund.setVisibility(View.GONE);
			break;
		case 7:
			paymentState.setText("已取消");
			mRefund.setVisibility(View.GONE);
			break;
		case 8:
			paymentState.setText("已取消");
			mRefund.setVisibility(View.GONE);
			break;
	    case 9:
	    	paymentState.setText("已完成");
	    	mState.setImageResource(R.drawable.icon_order_type_4);
			mRefund.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * Shows the dialog and requests the details for orderId. On code 1 with a non-null "data"
	 * object it builds a new Order and hands it to setUpView; any other code dismisses the dialog
	 * and toasts the server's message.
	 */
	private void setData(){
		dialog.show();
		RequestMethondUtils.orderDetails(orderId, new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				switch (response.optInt("code", 0)) {
				case 1:
					JSONObject obj = response.optJSONObject("data");
					if(obj!=null){
						order=new Order();
						JSONArray array;
						// Only the room list sits inside the try, so a bad element there stops the
						// room parsing but the order fields below are still read and shown.
						try {
							array = obj.optJSONArray("gdorderdetailList");
							if(array!=null){
								// This local list, not the field of the same name, becomes the
								// order's room list.
								List<House> houseList=new ArrayList<House>();
								for(int i=0;i<array.length();i++){
									JSONObject objs=(JSONObject) array.get(i);
									House house=new House();
									house.setId(objs.optLong("id", 0l));
									house.setHouseId(objs.optLong("roomid", 0l));
									house.setHousePrice(objs.optInt("roomprice", 0));
									// Missing ids, price and count fall back to 0, and a room with
									// no name gets the default name "标间".
									house.setHouseName(objs.optString("roomname","标间"));
									house.setHouseNum(objs.optInt("count", 0));
									houseList.add(house);
								}
								order.setHouseList(houseList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						order.setOrderWholeflag(obj.optInt("orderwholeflag",0));
						order.setOrderCode(obj.optString("ordercode", ""));//订单号
						order.setOrderState(obj.optInt("orderstate",0));//订单状态
						order.setConsumerCode(obj.optString("orderconsumecode",""));//消费码
						order.setStartDate(obj.optString("ordercheckindate",""));//入住时间
						order.setFinishDate(obj.optString("orderleavedate", ""));//离店时间
						order.setPayAmount(obj.optString("orderpay",""));//支付金额
						order.setFavourablePrice(obj.optString("orderpreprice",""));//特价优惠
						order.setIntegralAmount(obj.optString("orderscorepay",""));//消耗积分金额
						order.setIntegralNumber(obj.optString("orderscorecount",""));//使用积分数
						order.setPeopleNum(obj.optString("orderpcount",""));//入住人数
						order.setOrderDay(obj.optString("orderbookday",""));//入住天数
						order.setNote(obj.optString("ordersinfo",""));//特殊说明
						
						order.setYardFeature(obj.optString("yardfeature",""));
						order.setYardFacility(obj.optString("yardtrait",""));
						order.setYardId(obj.optLong("yardid",0l));
						order.setYardName(obj.optString("yardname",""));
						order.setYardRate(obj.optInt("yardfavorablerate", 0));
						order.setYardReview(obj.optInt("yardevanum", 0));
						order.setYardType(obj.optString("yardconstype", ""));
						order.setYardHomeNum(obj.optString("orderycount",""));
						
						order.setUserName(obj.optString("orderlinkname",""));
						order.setTelphone(obj.optString("orderphone",""));
						// The dialog is dismissed only after the views are filled, so the loading
						// screen stays up during setUpView.
						setUpView();
						dialog.dismiss();
					}
				break;

				default:
					dialog.dismiss();
					Toast.makeText(OrderDetailsActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
				break;
				}
			}
			
			@Override
			public void onFailure() {
				dialog.dismiss();
				Toast.makeText(OrderDetailsActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart and onPageEnd so the analytics agent can
		// pair the two calls.
		MobclickAgent.onPageStart("OrderDetailsActivity"); //统计页面
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("OrderDetailsActivity");
	}
	@Override
	public void onClick(View v) {
		// Declared final because the refund callback below uses it after onClick has returned.
		final Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.order_details_back://返回
			finish();
			break;
		case R.id.order_details_refund://退款
			// RefundActivity opens only when the server answers with code 1. Any other code or a
			// network failure just shows a toast and keeps this screen.
			RequestMethondUtils.refundData(orderId, new RequestMethondUtils.CallBack() {
				
				@Override
				public void onSuccess(JSONObject response) {
					switch (response.optInt("code", 0)) {
					case 1:
						intent.setClass(OrderDetailsActivity.this, RefundActivity.class);
						startActivity(intent);
						finish();
						break;

					default:
						Toast.makeText(OrderDetailsActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
						break;
					}
				}
				
				@Override
				public void onFailure() {
					Toast.makeText(OrderDetailsActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
				}
			});
			break;
		
		default:
			break;
		}
		// Every click, whether handled here or not, is then passed on to BaseActivity's handler.
		super.onClick(v);
	}
}
