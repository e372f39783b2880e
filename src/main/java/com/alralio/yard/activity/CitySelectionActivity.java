/*
 * Lets the user pick a city. onCreate binds an adapter to cityList, then one server request fills
 * that list in place and refreshes the adapter. A row tap hands the chosen name back to the
 * caller; back returns without a result.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.utils.RequestMethondUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City list from the server. A tap returns the city name as the "pravice" extra with RESULT_OK.
 */
public class CitySelectionActivity extends BaseActivity {
	private ImageButton mBack;
	private ListView mListview;
	/**
	 * Shared with mAdapter; entries added here become visible only after notifyDataSetChanged.
	 */
	private List<String> cityList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_selection);
		initView();
		setListener();
		// Runs last, after the adapter exists, because its answer writes into mAdapter.
		setData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.city_selection_back);
		mListview = (ListView) findViewById(R.id.city_selection_listview);
		mAdapter = new ArrayAdapter<String>(this, R.layout.item_listview_city,
				R.id.city_listview_item_title, cityList);
		mListview.setAdapter(mAdapter);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//返回选中的城市
				Intent intent = new Intent();
				// Callers must read the same key, spelled exactly "pravice".
				intent.putExtra("pravice", cityList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	//获取城市列表
	private void setData() {
		RequestMethondUtils.cityList(new RequestMethondUtils.CallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				// A missing code reads as 0 and falls to the message branch, like any value other
				// than 1.
				switch (response.optInt("code", 0)) {
				case 1:
					JSONArray data = response.optJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// A row without cityname becomes an empty entry, so list positions still
						// match the server order.
						cityList.add(data.optJSONObject(i).optString("cityname", ""));
					}
					mAdapter.notifyDataSetChanged();
					break;
				default:
					Toast.makeText(CitySelectionActivity.this, response.optString("message", ""),
							Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure() {
				// After a network failure the list stays empty; nothing here asks again.
				Toast.makeText(CitySelectionActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CitySelectionActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CitySelectionActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_selection_back://返回，不改变城市
			// No setResult here, so the caller receives RESULT_CANCELED and no extra.
			finish();
			break;
		}
		super.onClick(v);
	}
}
