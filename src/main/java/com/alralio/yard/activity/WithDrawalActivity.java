/*
 * Lists the user's withdrawable orders from the server and lets the user ask for a withdrawal on
 * one of them. Pull-to-refresh and load-more both call setData after a 100 ms delay. setData sends
 * topUpList with the stored user id, rebuilds orderList and a new adapter, and then stops both
 * spinners. Tapping a row checks the order price against the cached balance and opens a dialog.
 * Type 1 confirms and sends withDraw; type 2 is only a notice. The back button and the back key
 * both set RESULT_OK before finishing.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.TopUpListAdapter;
import com.alralio.yard.dialog.MessageRemindDialog;
import com.alralio.yard.entity.Order;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithDrawalActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener {

	private ImageButton mBack;
	private ListView mListview;
	private TopUpListAdapter mAdapter;
	/**
	 * Replaced by a new list on each successful load. Row clicks index into it by position, so it
	 * has to match the adapter that setData installs.
	 */
	private List<Order> orderList;
	private RefreshListviewLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);

		initView();
		setListener();

		// Posted, so the spinner is turned on in a later pass of the view's message queue, after
		// the layout is attached.
		swipeLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(true);

			}
		});
		// Called directly, as a pull gesture would call it, so the list loads as soon as the
		// screen opens.
		onRefresh();
	}

	/*
	 * 初始化布局
	 */
	private void initView() {
		mBack = (ImageButton) findViewById(R.id.withdrawal_back);
		mListview = (ListView) findViewById(R.id.withdrawal_listview);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.withdrawal_swipelayout);

		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
	}

	/**
	 * 绑定监听器
	 */
	private void setListener() {
		// The activity itself handles clicks; onClick picks out the back button by its id.
		mBack.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Both amounts are compared as Double; a missing price or balance (stored
			// as "") only shows a notice. Equal amounts pass: price 50 with balance 50 gives type 1.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (TextUtils.isEmpty(orderList.get(position).getOrderPrice())
						|| TextUtils.isEmpty(SharePreferenceUtils.getInstance(WithDrawalActivity.this).getBalance())) {
					Toast.makeText(WithDrawalActivity.this, "金额有误，无法提现！", Toast.LENGTH_LONG).show();
					return;
				}
				// 余额足够时确认提现，否则提示余额不足
				if (Double.valueOf(orderList.get(position)
						.getOrderPrice()) <= Double.valueOf(SharePreferenceUtils.getInstance(
								WithDrawalActivity.this).getBalance())) {
					showPayDialog("您的提现金额是  ¥"+ orderList.get(position).getOrderPrice(), orderList.get(position).getOrderId(),1);
				}else{
					showPayDialog("您的账户金额不足,无法提现", orderList.get(position).getOrderId(),2);
				}
			}
		});

	}

	/**
	 * 提现提示框
	 */
	private void showPayDialog(final String message, final long orderId,
			final int type) {
		// The dialog is shown before its title and message are set. Submit behaves by type: 1
		// sends withDraw for orderId and closes the dialog at once, without waiting for the reply;
		// 2 only closes it. Any other type leaves submit doing nothing.
		final MessageRemindDialog payDialog = new MessageRemindDialog(this, R.style.CustomDialogStyle);
		payDialog.showDialog();
		payDialog.setTitle("提现提示");
		payDialog.setMessage(message);
		payDialog.submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					RequestMethondUtils.withDraw(orderId, new RequestMethondUtils.CallBack() {
						@Override
						public void onSuccess(JSONObject response) {
							// Code 1 means success. Any other code, including a missing one (read
							// as 0), shows the server's message, which may be empty.
							switch (response.optInt("code", 0)) {
							case 1:
								Toast.makeText(WithDrawalActivity.this,
										"提现成功！请您注意查收！", Toast.LENGTH_LONG)
										.show();
								break;

							default:
								Toast.makeText(WithDrawalActivity.this,
										response.optString("message", ""),
										Toast.LENGTH_LONG).show();
								break;
							}
						}

						@Override
						public void onFailure() {
							Toast.makeText(WithDrawalActivity.this,
									"请求网络失败！", Toast.LENGTH_LONG).show();
						}
					});
					payDialog.cancel();
					break;
				case 2:
					payDialog.cancel();
					break;
				}
			}
		});

	}

	/**
	 * 点击事件调用
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.withdrawal_back:
			back();
			break;

		default:
			break;
		}
		// super.onClick runs for every view, after the local case has been handled.
		super.onClick(v);
	}

	/**
	 * 返回按钮功能
	 */
	private void back() {
		Intent it = new Intent();
		// Returns RESULT_OK with an empty intent, so the calling screen learns that this one
		// closed.
		this.setResult(RESULT_OK, it);
		finish();
	}

	// 重写返回键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity, and the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 上拉刷新 @see
	 * com.alralio.yard.refresh.RefreshListviewLayout.OnLoadListener#onLoad()
	 */
	@Override
	public void onLoad() {
		// Load-more does the same full reload as pull-to-refresh: setData replaces the whole list
		// instead of appending to it.
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				setData();
			}
		}, 100);
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Waits 100 ms after the gesture before loading. Both spinners are cleared only in
		// setData's callbacks.
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				setData();
			}
		}, 100);
	}

	/**
	 * 数据处理
	 */
	private void setData() {
		// On code 1 with a data array, each entry becomes an Order: id defaults to 0, and date and
		// price default to empty. A fresh adapter is then set. An empty array shows a notice and
		// installs an empty list. A missing array keeps the old list.
		RequestMethondUtils.topUpList(
				SharePreferenceUtils.getInstance(this).getUserId(),
				new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						switch (response.optInt("code", 0)) {
						case 1:
							try {
								JSONArray data = response.optJSONArray("data");
								if (data != null && data.length() == 0) {
									Toast.makeText(WithDrawalActivity.this,
											"没有可提现选项！", Toast.LENGTH_LONG)
											.show();
								}
								if (data != null) {
									orderList = new ArrayList<Order>();
									for (int i = 0; i < data.length(); i++) {
										// The cast throws if an entry is not a JSON object. The
										// catch below then skips setting a new adapter, so the old
										// one stays on screen.
										JSONObject jsonObject = (JSONObject) data
												.get(i);
										Order order = new Order();
										order.setOrderId(jsonObject.optLong("id",
												0));
										order.setDate(jsonObject.optString(
												"orderpaydate", ""));
										order.setOrderPrice(jsonObject
												.optString("orderpay", ""));
										orderList.add(order);

									}
									mAdapter = new TopUpListAdapter(
											WithDrawalActivity.this, orderList);
									mListview.setAdapter(mAdapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							Toast.makeText(WithDrawalActivity.this,
									response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							break;
						}
						// Reached for every reply code, and after a caught parse error too, so the
						// spinners always stop on success.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure() {
						Toast.makeText(WithDrawalActivity.this, "请求网络失败！",
								Toast.LENGTH_LONG).show();
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}
				});
	}

}
