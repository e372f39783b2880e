/*
 * Collects a yard booking: stay dates, room and guest counts, rent mode and contact details. It
 * then posts the order and opens PaymentActivity with the Order built from the reply. mHandler is
 * the hub. The calendar popups and the room-list adapter are given it, and its cases write the
 * chosen dates into startDate/endDate and the date buttons, or re-read room counts from the
 * DBManger table into room_id and room_num. setListener seeds that table from the houseList extra,
 * and back or an accepted order clear it. A logged-in user goes straight to saveOrder; anyone else
 * is sent to LoginActivity first.
 */
package com.alralio.yard.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.HousTypeListAdapter;
import com.alralio.yard.custom.MyListView;
import com.alralio.yard.db.DBManger;
import com.alralio.yard.dialog.LodingDialog;
import com.alralio.yard.entity.House;
import com.alralio.yard.entity.Order;
import com.alralio.yard.pop.SelectCalendarPopWindow;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.alralio.yard.utils.Test;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 预定填写信息页
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ReservationActivity extends BaseActivity {
	/**
	 * 1, 2 and 5 are message codes handled by mHandler, which also handles a literal 10. 3 and 4
	 * are request codes for activity results.
	 */
	private static final int SELECT_START_TIME_CODE = 1;
	private static final int SELECT_FINISH_TIME_CODE = 2;
	private static final int REQUEST_LOGIN_CODE = 3;
	private static final int REQUEST_CALENDAR_CODE = 4;
	private static final int HOUSE_TYPE_NUM_CODE = 5;

	private ImageButton mBack;
	private Button mStartTime;
	private Button mFinishTime;
	private ImageButton mHomeClear;
	private TextView mHomeNum;
	private ImageButton mHomeAdd;
	private TextView mAllPrice;
	private TextView mPrice;
	private ImageButton mPersonalClear;
	private TextView mPersonalNum;
	private ImageButton mPersonalAdd;
	private EditText mName;
	private EditText mTelphone;
	private EditText mOrther;
	private Button mNext;
	private TextView mTitle;

	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Kept between 1 and the yardHomeNum extra by the clear and add buttons.
	 */
	private int homeNumber = 1;
	private int personalNumber = 1;
	/**
	 * An empty string means no date has been chosen yet; the next button checks for this.
	 */
	private String startDate = "";
	private String endDate = "";
	private SelectCalendarPopWindow calendarWindow;
	private LodingDialog dialog;
	private Order order;
	private String yardHomeNum;
	private String yardHomePrice;
	private long yardId;
	private String yardPrice;
	private String yardName;
	private ScrollView scrollview;
	private List<House> houseList = new ArrayList<House>();
	/**
	 * Replaced with a fresh read of the table on every HOUSE_TYPE_NUM_CODE message.
	 */
	private List<House> rentHouse = new ArrayList<House>();
	private int houseType = 1; // 出租方式标记
	private LinearLayout houseLayout;
	private MyListView houseListView;
	private DBManger db;
	/**
	 * Stay empty until the first HOUSE_TYPE_NUM_CODE message and are sent with the order as they
	 * stand.
	 */
	private String room_id = "";
	private String room_num = "";
	private EditText mPeolpeNumnber;
	private RadioGroup rengGroup;
	private RadioButton wholeRent;
	private RadioButton singleRent;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_START_TIME_CODE:
				// Both date buttons build the popup the same way, so the what value the window
				// sends decides which date is set.
				startDate = msg.getData().getString("date", "");
				mStartTime.setText(startDate);
				break;
			case SELECT_FINISH_TIME_CODE:
				endDate = msg.getData().getString("date", "");
				mFinishTime.setText(endDate);
				break;
			case HOUSE_TYPE_NUM_CODE:
				// Only rooms with a positive count are kept. For example, three rows with counts
				// 2, 0 and 1 yield the ids and counts of the first and third rows, in table order.
				rentHouse = db.query();
				roomId = new ArrayList<String>();
				roomNum = new ArrayList<String>();
				for (int i = 0; i < rentHouse.size(); i++) {
					if (rentHouse.get(i).getHouseNum() > 0) {
						roomId.add(String.valueOf(rentHouse.get(i).getHouseId()));
						roomNum.add(String.valueOf(rentHouse.get(i).getHouseNum()));
					}
				}
				room_id = Test.listToString(roomId);
				room_num = Test.listToString(roomNum);
				Toast.makeText(ReservationActivity.this, "====" + room_id + "\n=======" + room_num,
						2).show();
				break;
			// Sets both dates at once from the "startTime" and "finishTime" keys, the same keys
			// onActivityResult reads.
			case 10:
				startDate = msg.getData().getString("startTime", "");
				endDate = msg.getData().getString("finishTime", "");
				mStartTime.setText(startDate);
				mFinishTime.setText(endDate);
				break;
			}
			super.handleMessage(msg);
		};
	};
	private List<String> roomId;
	private List<String> roomNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		dialog = new LodingDialog(this, "正在加载...", R.anim.loading_anim_image);
		db = new DBManger(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		// A missing yardId extra becomes 0. A missing houseList extra leaves houseList null, since
		// getSerializableExtra returns null when the key is absent.
		yardId = getIntent().getLongExtra("yardId", 0);
		yardHomeNum = getIntent().getStringExtra("yardHomeNum");
		yardHomePrice = getIntent().getStringExtra("yardHomePrice");
		yardPrice = getIntent().getStringExtra("yardPrice");
		yardName = getIntent().getStringExtra("yardName");
		houseList = (List<House>) getIntent().getSerializableExtra("houseList");
		
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.reservation_back);
		mStartTime = (Button) findViewById(R.id.reservation_starttime);
		mFinishTime = (Button) findViewById(R.id.reservation_finishtime);
		mHomeClear = (ImageButton) findViewById(R.id.reservation_home_clear);
		mHomeNum = (TextView) findViewById(R.id.reservation_home_num);
		mHomeAdd = (ImageButton) findViewById(R.id.reservation_home_add);
		mAllPrice = (TextView) findViewById(R.id.reservation_all_price);
		mPrice = (TextView) findViewById(R.id.reservation_price);
		mPersonalClear = (ImageButton) findViewById(R.id.reservation_personal_clear);
		mPersonalNum = (TextView) findViewById(R.id.reservation_personal_num);
		mPersonalAdd = (ImageButton) findViewById(R.id.reservation_personal_add);
		mName = (EditText) findViewById(R.id.reservation_name);
		mTelphone = (EditText) findViewById(R.id.reservation_telphone);
		mOrther = (EditText) findViewById(R.id.reservation_personal_orther);
		mNext = (Button) findViewById(R.id.reservation_next);
		mTitle = (TextView) findViewById(R.id.reservation_title);
		scrollview = (ScrollView) findViewById(R.id.reservation_scrollview);
		rengGroup = (RadioGroup)findViewById(R.id.house_way_rent_group);
		wholeRent = (RadioButton)findViewById(R.id.house_way_whole_rent);
		singleRent = (RadioButton)findViewById(R.id.house_way_single_rent);
		houseLayout = (LinearLayout) findViewById(R.id.house_selecter_layout);
		houseListView = (MyListView) findViewById(R.id.home_listview);
		mPeolpeNumnber = (EditText)findViewById(R.id.reservation_people_num);
		// houseType 1 hides the room selector (whole rent). houseType 0 shows it, so single rooms
		// can be picked. The value is sent as is with the order.
		rengGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.house_way_whole_rent:
					houseType = 1;
					houseLayout.setVisibility(View.GONE);
					break;
				case R.id.house_way_single_rent:
					houseType = 0;
					houseLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	private void changeFont() {
		// Loads the font from assets on each call and applies it to the listed views only.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "HWXiHeiJ_9ht.ttf");
		mStartTime.setTypeface(typeFace);
		mFinishTime.setTypeface(typeFace);
		mHomeNum.setTypeface(typeFace);
		mAllPrice.setTypeface(typeFace);
		mPrice.setTypeface(typeFace);
		mPersonalNum.setTypeface(typeFace);
		mName.setTypeface(typeFace);
		mTelphone.setTypeface(typeFace);
		mOrther.setTypeface(typeFace);
		mNext.setTypeface(typeFace);
		mTitle.setTypeface(typeFace);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mFinishTime.setOnClickListener(this);
		mHomeClear.setOnClickListener(this);
		mHomeAdd.setOnClickListener(this);
		mPersonalClear.setOnClickListener(this);
		mPersonalAdd.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mAllPrice.setText("¥" + yardPrice);
		mPrice.setText("¥" + yardHomePrice);
		mTitle.setText(yardName + "小院预订");
		// The adapter receives mHandler, which is the path by which HOUSE_TYPE_NUM_CODE messages
		// can reach this activity.
		houseListView.setAdapter(new HousTypeListAdapter(this, houseList, mHandler));
		// Stores the rooms in the table that the HOUSE_TYPE_NUM_CODE case reads back. The table is
		// cleared here first, by back and after a successful order.
		DBManger db = new DBManger(this);
		db.clearTable();
		db.add(houseList);
		// Scrolls back to the top after the list has been populated.
		scrollview.smoothScrollTo(0, 0);
		// Prefills name and phone only when the stored login flag is set; otherwise both fields
		// stay as the layout left them.
		if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
			mName.setText(SharePreferenceUtils.getInstance(this).getUserName());
			mTelphone.setText(SharePreferenceUtils.getInstance(this).getTelPhone());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReservationActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReservationActivity");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.reservation_back:
			// Clearing before finish means the next booking screen starts from its own freshly
			// seeded table.
			db.clearTable();
			finish();
			break;
		case R.id.reservation_starttime:{
			calendarWindow = new SelectCalendarPopWindow(this,mHandler);
			calendarWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
			
			break;
		case R.id.reservation_finishtime:{
			calendarWindow = new SelectCalendarPopWindow(this,mHandler);
			calendarWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
			
			break;
		case R.id.reservation_home_clear:
			// The count never drops below 1.
			if (homeNumber == 1) {
				homeNumber = 1;
			} else {
				homeNumber = homeNumber - 1;
			}
			mHomeNum.setText("" + homeNumber);
			break;
		case R.id.reservation_home_add:{
			// Parses yardHomeNum on each tap; a non-numeric value throws NumberFormatException.
			// With "3", taps go 1, 2, 3 and then stay at 3.
			if (homeNumber == Integer.valueOf(yardHomeNum)) {
				
			}else{
				homeNumber = homeNumber + 1;
			}
			mHomeNum.setText("" + homeNumber);
		}
			break;
		case R.id.reservation_personal_clear:{
			if (personalNumber == 1) {
				personalNumber = 1;
			} else {
				personalNumber = personalNumber - 1;
			}
			mPersonalNum.setText("" + personalNumber);
		}
			break;
		case R.id.reservation_personal_add:{
			// The guest count has no upper bound.
			personalNumber = personalNumber + 1;
			mPersonalNum.setText("" + personalNumber);
		}
			break;
		case R.id.reservation_next: {
			// All four values are needed. Otherwise only the first missing one is toasted, checked
			// in the order start date, end date, name, phone.
			if (!TextUtils.isEmpty(startDate)&&!TextUtils.isEmpty(endDate)&&!TextUtils.isEmpty(mName.getText().toString())&&!TextUtils.isEmpty(mTelphone.getText().toString())
					) {
				
				if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
					saveOrder();
				} else {
					// onActivityResult has no REQUEST_LOGIN_CODE case, so after logging in the
					// user must tap next again to place the order.
					login();
				}
			}else{
				if (startDate.equals("")) {
					Toast.makeText(this, "请选择入住日期！", Toast.LENGTH_LONG).show();
					return;
				}
				if (endDate.equals("")) {
					Toast.makeText(this, "请选择离开日期！", Toast.LENGTH_LONG).show();
					return;
				}
				if (mName.getText().toString().equals("")) {
					Toast.makeText(this, "请填写联系人姓名！", Toast.LENGTH_LONG).show();
					return;
				}
				if (mTelphone.getText().toString().equals("")) {
					Toast.makeText(this, "请填写联系人电话！", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
			break;
		}
		super.onClick(v);
	}

	private void login() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN_CODE);
	}

	private void saveOrder() {
		dialog.show();
		// Dates are read from the button text rather than startDate/endDate. The people count is
		// sent as raw text, and room_id/room_num as last built by the handler.
		RequestMethondUtils.saveOrder(SharePreferenceUtils.getInstance(this).getUserId(), yardId, 
				mStartTime.getText().toString(),
				mFinishTime.getText().toString(), houseType, 
				mPeolpeNumnber.getText().toString(), 
				mName.getText().toString(),
				mTelphone.getText().toString(), 
				mOrther.getText().toString(), room_id, room_num,
				new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						Log.i("========",response.toString());
						switch (response.optInt("code", 0)) {
						case 1:
							// Only code 1 with a data object builds an Order. Missing keys become
							// "" or 0, and the room count gets a suffix appended.
							JSONObject data = response.optJSONObject("data");
							if (data != null) {
								order = new Order();
								order.setOrderCode(data.optString("ordercode", ""));
								order.setOrderPrice(data.optString("orderprice", ""));
								order.setOrderId(data.optLong("orderid", 0));
								order.setYardHomeNum(data.optString("roomcount", "") + "间");
								order.setTelphone(data.optString("phone", ""));
								order.setUserName(data.optString("linkname", ""));
								order.setYardId(data.optLong("yardid", 0));
								order.setYardName(data.optString("yardname", ""));
								order.setDate(data.optString("checkindate", ""));
								dialog.dismiss();
								// The room table is cleared only once the order is accepted. This
								// screen stays open beneath the payment screen.
								db.clearTable();
								Intent intent = new Intent();
								intent.putExtra("order", order);
								intent.setClass(ReservationActivity.this, PaymentActivity.class);
								startActivity(intent);
							}
							break;
						default:
							dialog.dismiss();
							Toast.makeText(ReservationActivity.this, response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							break;
						}
					}

					@Override
					public void onFailure() {
						dialog.dismiss();
						Toast.makeText(ReservationActivity.this, "请求网络失败！", Toast.LENGTH_LONG)
								.show();

					}
				});
	}

	public String getDate() {
		// mMonth is zero-based, so one is added. For example, mMonth 2 and mDay 5 give month 3,
		// reach the third branch and produce a "-03-05" suffix after the year.
		int month = mMonth + 1;
		String date = "";
		if (month >= 10 && mDay < 10) {
			date = mYear + "-" + month + "-" + "0" + mDay;
		} else if (month < 10 && mDay >= 10) {
			date = mYear + "-" + "0" + month + "-" + mDay;
		} else if (mMonth < 10 && mDay < 10) {
			date = mYear + "-" + "0" + month + "-" + "0" + mDay;
		} else {
			date = mYear + "-" + month + "-" + mDay;
		}
		return date;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super.onActivityResult is reached only in that
		// case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CALENDAR_CODE: {
				// Updates only the button text, not startDate/endDate, so the next button still
				// needs dates delivered through mHandler.
				mStartTime.setText(data.getStringExtra("startTime"));
				mFinishTime.setText(data.getStringExtra("finishTime"));
			}

				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

}
