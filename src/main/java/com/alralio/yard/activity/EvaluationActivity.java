/*
 * Lists the user's yard evaluations in a pull-to-refresh list that also loads more pages on
 * demand. A refresh fetches page 1 and rebuilds the adapter, while a load fetches pageNo + 1 and
 * appends. Both go through setData, which parses the JSON reply into Yard objects. pageNo is the
 * only state the two triggers share. The success and failure callbacks both clear the refresh and
 * load spinners. The back button and the back key return RESULT_OK to the caller.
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
import com.alralio.yard.adapter.EvaluationListAdapter;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener {
	private ImageButton mBack;
	private ListView mListview;
	private RefreshListviewLayout swipeLayout;
	private EvaluationListAdapter mAdapter;
	/**
	 * This is the last page appended to the list, and it only moves when a page brings at least
	 * one item.
	 */
	private int pageNo = 1;
	private List<Yard> yardList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		initView();
		setListiner();
		// Posting runs setRefreshing(true) on a later pass of the UI thread rather than inside
		// onCreate; onRefresh then queues the first page fetch.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
		onRefresh();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.evaluation_back);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.evaluation_swipelayout);
		mListview = (ListView) findViewById(R.id.evaluation_listview);
		swipeLayout.setColorSchemeResources(
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
	}

	private void setListiner() {
		mBack.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onLoad() {
		// This asks for the page after the last one appended, so pageNo 3 requests page 4; pageNo
		// itself only advances once that page returns items.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData(pageNo + 1);
			}
		}, 100);
	}

	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				setData(1);
			}
		}, 100);

	}

	/**
	 * Fetches one page for the stored user id and, on code 1, turns each entry of data into a
	 * Yard. Page 1 replaces the adapter and resets pageNo; later pages append and bump it.
	 */
	private void setData(final int page) {
		SharePreferenceUtils shareInstance = SharePreferenceUtils
				.getInstance(EvaluationActivity.this);
		RequestMethondUtils.evaluationList(shareInstance.getUserId(), page,
				new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						// A reply without code reads as 0 and falls to the default branch, which
						// toasts the server's message, or an empty string if there is none.
						switch (response.optInt("code", 0)) {
						case 1:
							try {
								JSONArray data = response.optJSONArray("data");
								if (data != null) {
									// yardList is rebuilt for every reply. A parse exception
									// inside the loop skips the adapter update below, so a single
									// malformed entry drops the whole page.
									yardList = new ArrayList<Yard>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject yardObj = (JSONObject) data
												.get(i);
										Yard yard = new Yard();
										yard.setYardId(yardObj.optLong(
												"yardid", 0));
										yard.setYardName(yardObj.optString(
												"yardname", ""));
										yard.setYardFeature(yardObj.optString(
												"yardeva", ""));
										JSONArray imageArray = yardObj
												.optJSONArray("imglist");
										// Entries without imglist keep whatever image list a new
										// Yard starts with.
										if (imageArray != null) {
											List<String> imageList = new ArrayList<String>();
											for (int j = 0; j < imageArray
													.length(); j++) {
												imageList
														.add(((JSONObject) imageArray
																.get(j))
																.optString(
																		"imageurl",
																		""));
											}
											yard.setYardImageList(imageList);
										}
										yard.setDate(yardObj.optString(
												"evadate", ""));
										// A missing rating defaults to 5.
										yard.setYardStar(yardObj.optInt(
												"evalevel", 5));
										yardList.add(yard);
									}
									// An empty reply, even for page 1, leaves the current rows and
									// pageNo untouched, so a refresh that returns nothing keeps
									// the old list on screen.
									if (yardList.size() > 0) {
										if (page == 1) {
											mAdapter = new EvaluationListAdapter(
													EvaluationActivity.this,
													yardList);
											mListview.setAdapter(mAdapter);
											mAdapter.add(yardList);
											pageNo = 1;
										} else {
											mAdapter.addAll(yardList);
											pageNo++;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							Toast.makeText(EvaluationActivity.this,
									response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							break;
						}
						// This is reached after success and error codes alike, and after a caught
						// parse exception, so the spinners stop in every case.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure() {
						Toast.makeText(EvaluationActivity.this, "请求网络失败！",
								Toast.LENGTH_LONG).show();
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EvaluationActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EvaluationActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluation_back:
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
