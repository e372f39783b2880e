/*
 * Shows a paged list of yards that match search filters passed in by the caller. initData reads
 * the filter extras and the user id, then onCreate shows the spinner and calls onRefresh.
 * Pull-to-refresh and load-more both go through setData, which asks RequestMethondUtils.yardList
 * for one page and parses the response into Yard objects. Page 1 replaces the adapter and later
 * pages are appended, while pageNo records the last page that actually returned rows. Leaving by
 * the button or the back key returns RESULT_OK to the caller.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.YardListAdapter;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果列表
 *
 */
public class SearchResultActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener {

	private ImageButton mBack;
	private ListView mListview;
	private RefreshListviewLayout swipeLayout;
	private YardListAdapter mAdapter;
	private List<Yard> mList;
	/**
	 * Last page shown. onLoad asks for pageNo + 1, and setData advances it only when a later page
	 * yields rows; a page 1 response resets it.
	 */
	private int pageNo = 1;
	/**
	 * The filter fields may be null when the caller leaves out an extra. They are passed to
	 * yardList unchanged on every page, so paging keeps the same filters.
	 */
	private String privace;
	private String custom;
	private String area;
	private String trait;
	private String recomend;
	private String feature;
	/**
	 * Read once in initData and 0 when not logged in, so logging in while this screen is open does
	 * not change it.
	 */
	private long userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seatch_result);
		initData();
		initView();
		setListener();

		// 下拉刷新
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));

		onRefresh();
	}

	private void initData() {
		privace = getIntent().getStringExtra("privace");
		custom = getIntent().getStringExtra("custom");
		area = getIntent().getStringExtra("area");
		trait = getIntent().getStringExtra("trait");
		feature = getIntent().getStringExtra("feature");
		recomend = getIntent().getStringExtra("recomend");
		if (SharePreferenceUtils.getInstance(SearchResultActivity.this)
				.getLoginStaus()) {
			userId = SharePreferenceUtils.getInstance(
					SearchResultActivity.this).getUserId();
		} else {
			userId = 0;
		}
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.search_result_back);
		mListview = (ListView) findViewById(R.id.search_result_listview);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.search_result_swipelayout);

		swipeLayout.setColorSchemeResources(
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);

	}

	@Override
	public void onLoad() {

		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: after pages 1 and 2 have loaded, pageNo is 2, so this requests page 3.
				setData(pageNo + 1, userId);
			}
		}, 100);

	}

	@Override
	public void onRefresh() {
		// Always starts again from page 1, and setData then builds a new adapter instead of
		// appending.
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {

				setData(1, userId);

			}
		}, 100);
	}

	/**
	 * The userId parameter hides the field of the same name, and callers pass that field. The page
	 * number is sent as a string, and its value decides whether the result replaces the list (1)
	 * or extends it.
	 */
	private void setData(final int page, long userId) {
		RequestMethondUtils.yardList(userId, "", custom, privace, area,
				feature, trait, recomend, String.valueOf(page),
				new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						switch (response.optInt("code", 0)) {
						case 1:
							JSONArray jsonArray = response.optJSONArray("data");
							
							// An empty array still shows the toast and is then processed below. On
							// page 1 this leaves an empty list. On a later page pageNo stays, so
							// the next load asks for the same page again.
							if (jsonArray != null && jsonArray.length()==0) {
								Toast.makeText(SearchResultActivity.this,
										"没有数据！", Toast.LENGTH_LONG).show();
							}
							
							if (jsonArray != null) {
								try {
									// A fresh list for each response holds only this page's rows.
									// If any element fails to parse, the catch below drops the
									// whole page and the adapter keeps what it showed before.
									mList = new ArrayList<Yard>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject yardObj = (JSONObject) jsonArray
												.get(i);
										Yard yard = new Yard();
										yard.setYardId(yardObj.optLong("id",
												0));
										yard.setYardName(yardObj.optString(
												"yardname", ""));
										yard.setYardAddress(yardObj.optString(
												"yardaddress", ""));
										yard.setYardType(yardObj.optString(
												"yardconstype", ""));
										yard.setYardFeature(yardObj.optString(
												"yardfeature", ""));
										yard.setYardFacility(yardObj.optString(
												"yardtrait", ""));
										yard.setYardRate(yardObj.optInt(
												"yardfavorablerate", 0));
										yard.setYardReview(yardObj.optInt(
												"yardevanum", 0));
										// A missing attentionstate defaults to "0" and a missing
										// yardauthflag defaults to 1, unlike the other fields,
										// which default to empty or 0.
										yard.setFocusOn(yardObj.optString(
												"attentionstate", "0"));
										yard.setYardHomePrice(yardObj
												.optString("yardroompreprice",
														""));
										yard.setYardFlag(yardObj.optInt("yardauthflag", 1));
										yard.setYardSelfFlag(yardObj.optInt("yardselfflag", 0));
										JSONArray imageArray = yardObj
												.optJSONArray("gdyardimageList");
										// setYardImageList is skipped when the array is missing.
										// Each image entry adds its yardimageurl, or an empty
										// string if that key is absent.
										if (imageArray != null) {
											List<String> imageList = new ArrayList<String>();
											for (int k = 0; k < imageArray
													.length(); k++) {
												imageList
														.add(((JSONObject) imageArray
																.get(k))
																.optString(
																		"yardimageurl",
																		""));
											}
											yard.setYardImageList(imageList);
										}
										mList.add(yard);
									}

									// Page 1 builds a new adapter and resets pageNo, so a refresh
									// drops every page appended earlier.
									if (page == 1) {
										mAdapter = new YardListAdapter(
												SearchResultActivity.this, mList);
										mListview.setAdapter(mAdapter);
										mAdapter.add(mList);
										pageNo = 1;
									} else if (mList.size() > 0) {
										mAdapter.addAll(mList);
										pageNo++;
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(SearchResultActivity.this,
										"已经到底了！", Toast.LENGTH_LONG).show();

							}

							break;
						default:
							Toast.makeText(SearchResultActivity.this,
									response.optString("message", ""), Toast.LENGTH_LONG)
									.show();
							break;
						}
						// Both indicators are cleared after every response, error codes included,
						// so neither the pull spinner nor the load-more footer stays stuck;
						// onFailure does the same.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure() {
						Toast.makeText(SearchResultActivity.this, "请求网络失败！",
								Toast.LENGTH_LONG).show();
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}
				});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchResultActivity");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchResultActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result_back:
			back();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * The back key goes through back(), so the caller gets RESULT_OK just as with the on-screen
	 * button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
}
