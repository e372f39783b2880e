/*
 * Lists the user's orders in two tabs, type 1 and type 2, chosen by a radio group. Pull-to-refresh
 * loads page 1, and the load-more gesture loads the page after pageNo. Both go through setData,
 * which requests one page for the saved user id and either replaces the adapter (page 1) or
 * appends to it. The adapter gets mHandler so a row can ask, with message 1, to open the
 * evaluation screen, and a successful evaluation reloads page 1. Leaving by the back button or
 * back key sets RESULT_OK first.
 */
package com.alralio.yard.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.OrderListAdapter;
import com.alralio.yard.entity.Order;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class OrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener{
	private ImageButton mBack;
	private RadioGroup mRadiogroup;
	private RadioButton mOngoing;
	private RadioButton mFinised;
	private RefreshListviewLayout swipeLayout;
	private ListView mListview;
	
	/**
	 * Current tab, 1 or 2. It is sent with every request and compared against each reply's
	 * snapshot.
	 */
	private int type=1;
	private List<Order> orderList;
	private OrderListAdapter mAdapter;
	/**
	 * Last page successfully shown. It starts at 1 and is reset to 1 whenever page 1 loads.
	 */
	private int pageNo=1;
	private static final int REQUEST_EVALUATION_CODE=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();
		setListiner();
		// Switching the indicator on in code does not call onRefresh. So the spinner is posted to
		// the UI queue, and the first load is started by the direct call below.
		swipeLayout.post(new Runnable() {
			     @Override
			     public void run() {
			         swipeLayout.setRefreshing(true);
			     }
			 });
		onRefresh();
	}

	private void initView() {
		mBack=(ImageButton) findViewById(R.id.order_back);
		mRadiogroup=(RadioGroup) findViewById(R.id.order_radiogroup);
		mOngoing=(RadioButton) findViewById(R.id.order_ongoing);
		mFinised=(RadioButton) findViewById(R.id.order_finised);
		swipeLayout=(RefreshListviewLayout) findViewById(R.id.order_swipelayout);
		mListview=(ListView) findViewById(R.id.order_listview);
		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed, R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
	}

	private void setListiner() {
		mBack.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.order_ongoing:
					type=1;
					break;
				case R.id.order_finised:
					type=2;
					break;

				default:
					break;
				}
				swipeLayout.post(new Runnable() {
					     @Override
					     public void run() {
					         swipeLayout.setRefreshing(true);
					     }
					 });
				onRefresh();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Both gestures wait 100 ms on the UI thread before the request is sent.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData(1);
			}
		}, 100);
	}
	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Asks for the page after the last one shown, e.g. page 2 when pageNo is 1.
				setData(pageNo+1);
			}
		}, 100);
	}
	private void setData(final int page){
		// A reply that comes back after the other tab was chosen is dropped.
		final int requestType=type;
		RequestMethondUtils.orderList(SharePreferenceUtils.getInstance(this).getUserId(), type, page, new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if(requestType!=type){
					return;
				}
				switch (response.optInt("code", 0)) {
				case 1:
					try {
						JSONArray array = response.optJSONArray("data");
						if(array!=null){
							orderList=new ArrayList<Order>();
							for(int i=0;i<array.length();i++){
								JSONObject obj=(JSONObject) array.get(i);
								Order order=new Order();
								order.setOrderId(obj.optLong("id", 0l));
								order.setOrderCode(obj.optString("ordercode", ""));
								order.setConsumerCode(obj.optString("orderconsumecode","暂无"));
								order.setYardAddress(obj.optString("yardaddress", ""));
								order.setYardName(obj.optString("yardname", ""));
								order.setOrderPrice(obj.optString("orderpreprice", ""));
								order.setOrderState(obj.optInt("orderstate", 0));
								order.setStartDate(obj.optString("ordercheckindate",""));
								order.setFinishDate(obj.optString("orderleavedate", ""));
								order.setDate(obj.optString("ordercheckindate", ""));
								order.setYardHomeNum(obj.optString("orderycount",""));
								orderList.add(order);
							}
							// Page 1 builds a new adapter, so the old tab's rows are dropped. A
							// later page is appended and counts only if it has orders: an empty
							// page 3 leaves pageNo at 2, so the next load asks for page 3 again.
							if(page==1){
								mAdapter=new OrderListAdapter(OrderListActivity.this, orderList,mHandler);
								mListview.setAdapter(mAdapter);
								mAdapter.add(orderList);
								pageNo=1;
							}else if(orderList.size()>0){
								mAdapter.addAll(orderList);
								pageNo++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					Toast.makeText(OrderListActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
				// Both indicators are cleared after any reply not dropped as stale, even one whose
				// parsing threw. A dropped reply leaves them to the newer request.
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(OrderListActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}
		});
	}
	/**
	 * Message 1 carries the order id and yard name in its data bundle and starts the evaluation
	 * screen for a result.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://待评价跳转评价界面
				Intent intent=new Intent();
				intent.putExtra("orderId", msg.getData().getLong("orderId", 0l));
				intent.putExtra("yardname",msg.getData().getString("yardname",""));
				intent.setClass(OrderListActivity.this, PostEvaluationActivity.class);
				startActivityForResult(intent, REQUEST_EVALUATION_CODE);
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderListActivity"); //统计页面
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("OrderListActivity");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the evaluation screen reloads page 1 of the current tab.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_EVALUATION_CODE:
				setData(1);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_back:
			back();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 * Sets RESULT_OK for whichever screen started this one, then closes.
	 */
	private void back() {
		Intent intent=new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through back() as well, and the key is then still passed on to
		// the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
