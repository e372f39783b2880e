/*
 * Shows the user's footprint list of visited yards in a pull-to-refresh list with paging.
 * onRefresh asks setData for page 1 and onLoad asks for pageNo + 1, each after a 100 ms post on
 * the layout. setData maps each entry to a Yard carrying three flat image URLs and a trip date. It
 * replaces the adapter for page 1 or appends for later pages, but only when the reply holds items.
 * Both callbacks clear the refresh and load spinners, and back returns RESULT_OK to the caller.
 */
package com.alralio.yard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.FootprintListAdapter;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FootPrightActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener {
	private ImageButton mBack;
	private ListView mListview;
	private FootprintListAdapter mAdapter;
	private List<Yard> yardList;
	private RefreshListviewLayout swipeLayout;
	/**
	 * This is the last page that returned items; a refresh with items resets it to 1.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint);
		initView();
		setListner();
		// Posting shows the refresh spinner on a later pass of the UI thread, while onRefresh
		// queues the page 1 request.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
		onRefresh();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.footprint_back);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.footprint_swipelayout);
		mListview = (ListView) findViewById(R.id.footprint_listview);
		swipeLayout.setColorSchemeResources(
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
	}

	private void setListner() {
		mBack.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onRefresh() {
		// This always restarts from page 1, whatever pageNo currently holds.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData(1);
			}
		}, 100);
	}

	@Override
	public void onLoad() {
		// With pageNo at 1 this requests page 2, and pageNo becomes 2 only if that page brings
		// rows.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData(pageNo + 1);
			}
		}, 100);
	}

	/**
	 * Fetches one page for the stored user id and merges its Yards into the list according to
	 * page.
	 */
	private void setData(final int page) {
		SharePreferenceUtils shareInstance = SharePreferenceUtils
				.getInstance(FootPrightActivity.this);
		RequestMethondUtils.footPrightList(shareInstance.getUserId(), page,
				new RequestMethondUtils.CallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						switch (response.optInt("code", 0)) {
						case 1:
							// data is checked before the try, so a reply without it changes
							// nothing but still stops the spinners below.
							JSONArray data = response.optJSONArray("data");
							if (data != null) {
								try {
									yardList = new ArrayList<Yard>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject yardObj = (JSONObject) data
												.get(i);
										Yard yard = new Yard();
										// This always holds exactly three entries, in imageurl1 to
										// imageurl3 order, with an empty string for each missing
										// key; unlike the other lists there is no nested image
										// array.
										List<String> imageList = new ArrayList<String>();
										imageList.add(yardObj.optString(
												"imageurl1", ""));
										imageList.add(yardObj.optString(
												"imageurl2", ""));
										imageList.add(yardObj.optString(
												"imageurl3", ""));
										yard.setYardImageList(imageList);
										yard.setYardId(yardObj.optLong(
												"yardid", 0));
										yard.setYardName(yardObj.optString(
												"yardname", ""));
										yard.setYardFeature(yardObj.optString(
												"yardfeature", ""));
										// The row date here comes from tripdate.
										yard.setDate(yardObj.optString(
												"tripdate", ""));
										yardList.add(yard);
									}
									// An empty reply, page 1 included, leaves the adapter and
									// pageNo as they were, so the old rows stay on screen.
									if (yardList.size() > 0) {
										if (page == 1) {
											mAdapter = new FootprintListAdapter(
													FootPrightActivity.this,
													yardList);
											mListview.setAdapter(mAdapter);
											mAdapter.add(yardList);
											pageNo = 1;
										} else {
											mAdapter.addAll(yardList);
											pageNo++;
										}
									}
								} catch (Exception e) {
									// A failure on any entry lands here before the adapter update,
									// so the whole page is dropped.
									e.printStackTrace();
								}
							}
							break;
						default:
							Toast.makeText(FootPrightActivity.this,
									response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							break;
						}
						// This runs for every reply, whether code 1, an error code or after a
						// caught exception, so neither spinner is left showing.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure() {
						Toast.makeText(FootPrightActivity.this, "请求网络失败！",
								Toast.LENGTH_LONG).show();
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FootPrightActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FootPrightActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footprint_back:
			back();
			break;
		}
		super.onClick(v);
	}

	private void back() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key goes through back() first, reporting RESULT_OK; every key still
		// reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
