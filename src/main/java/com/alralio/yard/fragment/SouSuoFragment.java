/*
 * Builds the search-filter screen. It loads a city's areas and three keyword lists through
 * RequestMethondUtils.areaList and fills four grids with them, then keeps the user's grid choices
 * in the fields area, trait, feature and recomend, which mHandler updates. A click on search or
 * find packs those fields, the province text and the typed keyword into an Intent for
 * SearchResultActivity. When the search screen or the city picker returns RESULT_OK, the filters
 * are cleared and the grids reload for the city shown in mProvice. The views must be looked up
 * before listeners are set and before any reply reaches the grids.
 */
package com.alralio.yard.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.activity.CitySelectionActivity;
import com.alralio.yard.activity.SearchResultActivity;
import com.alralio.yard.adapter.AreaGridAdapter;
import com.alralio.yard.adapter.SearchGridAdapter;
import com.alralio.yard.custom.MyGridView;
import com.alralio.yard.entity.Address;
import com.alralio.yard.entity.Condition;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.Test;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class SouSuoFragment extends BaseFragment {
	private TextView mProvice; // 省份
	private TextView mSearch; // 搜索
	private EditText mSousuo; // 自定义搜索
	private Button mFind; // 查找小院
	private MyGridView mTrainGridView; // 培训特色
	private MyGridView mFeatureGridView; // 课程特色
	private MyGridView mCommendGridView; // 推荐
	private MyGridView mAreaGridView; // 区域

	private RelativeLayout traitLayout;
	private RelativeLayout featureLayout;
	private RelativeLayout recomentLayout;

	private TextView changeTrait;
	private TextView changeFeature;
	private TextView changeRecomend;

	private AreaGridAdapter mAreaAdapter;

	/**
	 * An empty string means no area filter; mHandler sets it from area-grid choices and maps the
	 * "全部" choice back to empty.
	 */
	private String area = ""; // 区县Id
	/**
	 * These three lists hold the chosen keywords for each grid; mHandler replaces them, onClick
	 * sends them and onActivityResult empties them.
	 */
	private List<String> trait = new ArrayList<String>();
	private List<String> feature = new ArrayList<String>();
	private List<String> recomend = new ArrayList<String>();

	/**
	 * The request codes let onActivityResult tell a return from the search screen apart from a
	 * return from the city picker.
	 */
	private static final int REQUEST_SEARCH_CODE = 1;
	private static final int REQUEST_CITY_CODE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view returned here is what getView() yields later in initView.
		View view = inflater.inflate(R.layout.fragment_sousuo, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView has to run first, because setListener and the reply callbacks of setAreaData
		// use the view fields it assigns.
		initView();
		setListener();
		// The first load uses this fixed city; later reloads use whatever text mProvice shows.
		setAreaData("北京");
	}

	// 初始化控件
	private void initView() {
		mProvice = (TextView) getView().findViewById(R.id.fragment_sousuo_prvice);
		mSearch = (TextView) getView().findViewById(R.id.fragment_sousuo_search);
		mSousuo = (EditText) getView().findViewById(R.id.fragment_sousuo_custom);
		mFind = (Button) getView().findViewById(R.id.fragment_sousuo_fingd_button);

		mAreaGridView = (MyGridView) getView().findViewById(R.id.search_privace);
		mTrainGridView = (MyGridView) getView().findViewById(R.id.search_trait);
		mFeatureGridView = (MyGridView) getView()
				.findViewById(R.id.search_feature);
		mCommendGridView = (MyGridView) getView()
				.findViewById(R.id.search_recomend);
		
		changeTrait = (TextView) getView().findViewById(R.id.search_trait_change);
		changeFeature = (TextView) getView().findViewById(R.id.search_feature_change);
		changeRecomend = (TextView) getView().findViewById(R.id.search_recomend_change);
		
		traitLayout=(RelativeLayout) getView().findViewById(R.id.search_trait_layout);
		featureLayout=(RelativeLayout) getView().findViewById(R.id.search_feature_layout);
		recomentLayout=(RelativeLayout) getView().findViewById(R.id.search_recomend_layout);

	}

	// 标题修改字体
	@SuppressWarnings("unused")
	private void changeFont() {
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "HWXiHeiJ_9ht.ttf");
		mProvice.setTypeface(typeFace);
		mSearch.setTypeface(typeFace);
		mSousuo.setTypeface(typeFace);
		changeTrait.setTypeface(typeFace);
		changeFeature.setTypeface(typeFace);
		changeRecomend.setTypeface(typeFace);
	}

	// 设置点击事件
	private void setListener() {
		// The fragment itself handles these clicks in onClick. Grid cells are not registered here;
		// their choices reach the fragment as messages to mHandler.
		mProvice.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mFind.setOnClickListener(this);
		changeTrait.setOnClickListener(this);
		changeFeature.setOnClickListener(this);
		changeRecomend.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SouSuoFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SouSuoFragment");
	}

	/**
	 * 区域数据
	 */
	private void setAreaData(String cityName) {
		// The callback fills the grids from the reply. Code 1 is success, and any other code shows
		// the server's message. A list that is absent from the data leaves its grid and section
		// visibility unchanged. A list that is present but empty hides its section.
		RequestMethondUtils.areaList(cityName, new RequestMethondUtils.CallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				// A reply without a code defaults to 0 and so takes the message-toast branch.
				int code = response.optInt("code", 0);
				switch (code) {
				case 1:
					// If an array element is not a JSON object, the cast throws and the catch ends
					// parsing. Grids filled before that point keep their new adapters, and later
					// ones keep their old content.
					try {
						JSONObject object = response.optJSONObject("data");
						if (object != null) {
							JSONArray trainJSONArray = null;
							JSONArray featureJSONArray = null;
							JSONArray commendJSONArray = null;
							trainJSONArray = object.optJSONArray("landmark");
							featureJSONArray = object.optJSONArray("feature");
							commendJSONArray = object.optJSONArray("consume");
							JSONArray areaJSONArray = object
									.optJSONArray("area");

							// The area grid has no section layout to hide, so an empty area array
							// just yields an empty grid.
							if (areaJSONArray != null) {
								List<Address> areaList = new ArrayList<Address>();
								for (int i = 0; i < areaJSONArray.length(); i++) {
									JSONObject address = (JSONObject) areaJSONArray
											.get(i);
									Address addr = new Address();
									// A missing areaid becomes 0 and a missing areaname becomes an
									// empty string.
									addr.setAreaId(address.optLong("areaid", 0));
									addr.setCity(address
											.optString("areaname", ""));
									areaList.add(addr);
								}
								mAreaGridView
										.setAdapter(new AreaGridAdapter(
												getActivity(), areaList, mHandler));
							}
							if (trainJSONArray != null) {
								List<Condition> trainList = new ArrayList<Condition>();
								for (int i = 0; i < trainJSONArray.length(); i++) {
									JSONObject trainObject = (JSONObject) trainJSONArray
											.get(i);
									Condition con = new Condition();
									con.setConditionId(trainObject.optLong(
											"id", 0));
									// Each of the three keyword lists reads its display name from
									// "hotwordlist" and its id from "id".
									con.setConditionName(trainObject.optString(
											"hotwordlist", ""));
									trainList.add(con);
								}
								// For example, an empty "landmark" array gives an empty trainList,
								// which hides the trait section.
								if(trainList.size()>0){
									traitLayout.setVisibility(View.VISIBLE);
								}else{
									traitLayout.setVisibility(View.GONE);
								}
								// The last argument, 1, matches handler case 1, which stores into
								// trait. Likewise, 2 is used for feature and 3 for recomend.
								mTrainGridView.setAdapter(new SearchGridAdapter(
										getActivity(), trainList, mHandler, 1));
							}
							if (featureJSONArray != null) {
								List<Condition> featureList = new ArrayList<Condition>();
								for (int i = 0; i < featureJSONArray.length(); i++) {
									JSONObject trainObject = (JSONObject) featureJSONArray
											.get(i);
									Condition con = new Condition();
									con.setConditionId(trainObject.optLong(
											"id", 0));
									con.setConditionName(trainObject.optString(
											"hotwordlist", ""));
									featureList.add(con);
								}
								if(featureList.size()>0){
									featureLayout.setVisibility(View.VISIBLE);
								}else{
									featureLayout.setVisibility(View.GONE);
								}
								mFeatureGridView
										.setAdapter(new SearchGridAdapter(
												getActivity(), featureList, mHandler,2));
							}
							if (commendJSONArray != null) {
								List<Condition> commendList = new ArrayList<Condition>();
								for (int i = 0; i < commendJSONArray.length(); i++) {
									JSONObject commendObject = (JSONObject) commendJSONArray
											.get(i);
									Condition con = new Condition();
									con.setConditionId(commendObject.optLong(
											"id", 0));
									con.setConditionName(commendObject
											.optString("hotwordlist", ""));
									commendList.add(con);
								}
								if(commendList.size()>0){
									recomentLayout.setVisibility(View.VISIBLE);
								}else{
									recomentLayout.setVisibility(View.GONE);
								}
								mCommendGridView
										.setAdapter(new SearchGridAdapter(
												getActivity(), commendList, mHandler,3));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					Toast.makeText(getActivity(),
							response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
				
			}

			@Override
			public void onFailure() {
				// A network failure only shows a toast, and the grids keep whatever they showed
				// before.
				Toast.makeText(getActivity(), "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Messages with what 1 to 3 replace the matching keyword list with the list stored under
	 * "value". A message with what 4 sets area from the "area" string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The field is reassigned rather than filled, so the list it held before is
				// dropped.
				trait = (List<String>) msg.getData().getSerializable("value");
				break;
			case 2:
				feature = (List<String>) msg.getData().getSerializable("value");
				break;
			case 3:
				recomend = (List<String>) msg.getData().getSerializable("value");
				break;
			case 4:
				String str = msg.getData().getString("area", "");
				// A missing "area" key reads as an empty string, which clears the filter just as
				// "全部" does.
				if(str.equals("全部"))
					area = "";
				else
					area = msg.getData().getString("area", "");

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Both branches use this one Intent. Ids not listed here leave it unused and only reach
		// super.onClick.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.fragment_sousuo_prvice:
			intent.setClass(getActivity(), CitySelectionActivity.class);
			startActivityForResult(intent, REQUEST_CITY_CODE);
			break;
		// The find button and the search label start the same search.
		case R.id.fragment_sousuo_fingd_button:
		case R.id.fragment_sousuo_search:
			intent.putExtra("privace", mProvice.getText().toString());
			intent.putExtra("area", area);
			intent.putExtra("custom", mSousuo.getText().toString());
			// Each keyword list is turned into one string by Test.listToString before it goes into
			// the extras.
			intent.putExtra("feature", Test.listToString(feature));
			intent.putExtra("trait", Test.listToString(trait));
			intent.putExtra("recomend", Test.listToString(recomend));
			intent.setClass(getActivity(), SearchResultActivity.class);
			startActivityForResult(intent, REQUEST_SEARCH_CODE);
			break;
		}
		super.onClick(v);
	}

	/**
	 * 动态改变条件
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results change anything, so a cancelled screen leaves all filters as they
		// were. super.onActivityResult is also reached only in this case.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SEARCH_CODE:
				// Calling removeAll with the list itself empties that list in place.
				trait.removeAll(trait);
				feature.removeAll(feature);
				recomend.removeAll(recomend);
				mSousuo.setText("");
				area = "";
				// After a search returns, the keyword, the area and the lists are cleared, and the
				// grids are rebuilt for the same city.
				setAreaData(mProvice.getText().toString());
				break;
			case REQUEST_CITY_CODE:
				// The picker returns the chosen name under "pravice"; the filters are then reset
				// and the grids reload for that city.
				mProvice.setText(data.getStringExtra("pravice"));
				trait.removeAll(trait);
				feature.removeAll(feature);
				recomend.removeAll(recomend);
				area = "";
				setAreaData(mProvice.getText().toString());
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
