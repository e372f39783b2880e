/*
 * Shows the user's focused yards as a pull-to-refresh list with paging. A refresh requests page 1
 * and a load requests pageNo + 1, both after a 100 ms post. Both reach setData, which maps each
 * JSON entry to a Yard with its follow date and image list. Page 1 always rebuilds the adapter;
 * later pages append only when they carry items, and only then advance pageNo. Every reply or
 * failure clears both spinners, and the back button and back key return RESULT_OK to the caller.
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
import com.alralio.yard.adapter.FocusListAdapter;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,RefreshListviewLayout.OnLoadListener {
	private RefreshListviewLayout swipeLayout;
	private ImageButton mBack;
	private ListView mListview;
	private FocusListAdapter mAdapter;
	private List<Yard> yardList;
	/**
	 * This is the highest page already shown; a refresh sets it to 1, and each non-empty later
	 * page adds one.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_listview);
		initView();
		setListener();
		// The Thread is never started; post only calls its run(), which forwards to the inner
		// Runnable on the UI thread.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		onRefresh();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.focus_back);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.focus_swipelayout);
		mListview = (ListView) findViewById(R.id.focus_listview);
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

	/**
	 * Requests one page of the stored user's list and rebuilds or extends the adapter depending on
	 * whether page is 1.
	 */
	private void setData(final int page) {
		SharePreferenceUtils shareInstance = SharePreferenceUtils
				.getInstance(FocusListActivity.this);
		RequestMethondUtils.focusList(shareInstance.getUserId(), page,
				new RequestMethondUtils.CallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						// A missing code reads as 0 and takes the default branch, which toasts the
						// server's message.
						switch (response.optInt("code", 0)) {
						case 1:
							try {
								JSONArray data = response.optJSONArray("data");
								if (data != null) {
									// If data.get or a cast fails part-way, the catch below skips
									// the adapter update, so the whole page is dropped rather than
									// shown partially.
									yardList = new ArrayList<Yard>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject yardObj = (JSONObject) data
												.get(i);
										Yard yard = new Yard();
										yard.setYardId(yardObj.optLong(
												"yardid", 0));
										yard.setYardName(yardObj.optString(
												"yardname", ""));
										// The row date here comes from attentiondate, and the
										// feature text from yardfeature.
										yard.setDate(yardObj.optString(
												"attentiondate", ""));
										yard.setYardFeature(yardObj.optString(
												"yardfeature", ""));
										JSONArray imageArray = yardObj
												.optJSONArray("imglist");
										if (imageArray != null) {
											List<String> imageList = new ArrayList<String>();
											for (int j = 0; j < imageArray
													.length(); j++) {
												// Each nested image object is read under
												// yardimageurl; an entry with no imglist keeps the
												// Yard's own default list.
												imageList
														.add(((JSONObject) imageArray.get(j)).optString(
																		"yardimageurl",
																		""));
											}
											yard.setYardImageList(imageList);
										}
										yardList.add(yard);
									}
									// An empty later page leaves pageNo alone, so the next load
									// asks for the same page again.
									if (page == 1) {
										// Page 1 rebuilds the adapter even when the reply is
										// empty, so a refresh that returns nothing clears the
										// list.
										mAdapter = new FocusListAdapter(FocusListActivity.this, yardList);
										mListview.setAdapter(mAdapter);
										mAdapter.add(yardList);
										pageNo = 1;
									} else if (yardList.size() > 0) {
										mAdapter.addAll(yardList);
										pageNo++;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							Toast.makeText(FocusListActivity.this,
									response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							break;
						}
						// Both indicators are cleared whatever the code was, and also after a
						// caught parse exception.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure() {
						Toast.makeText(FocusListActivity.this,
								"请求网络失败！",
								Toast.LENGTH_LONG).show();
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}
				});
	}

	@Override
	public void onLoad() {
		// With pageNo at 2 this requests page 3; if page 3 comes back empty, pageNo stays 2.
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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FocusListActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FocusListActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.focus_back:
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
