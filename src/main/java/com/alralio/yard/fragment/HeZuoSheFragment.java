/*
 * Shows a paged list of cooperatives with pull-to-refresh and load-more. Both refresh and load
 * post a call to setData 100 ms later. setData parses one page of teams, replaces the adapter for
 * page 1 or appends for later pages, and stops both indicators whatever the outcome. pageNo holds
 * the last page added, so the next load asks for pageNo + 1.
 */
package com.alralio.yard.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.TeamWorkListAdapter;
import com.alralio.yard.entity.Team;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合作社列表界面
 */
public class HeZuoSheFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		RefreshListviewLayout.OnLoadListener {

	private RefreshListviewLayout swipeLayout;
	private ListView mListview;

	/**
	 * Example: after a refresh pageNo is 1; a load requests page 2 and sets pageNo to 2 if the
	 * answer has items. An empty page leaves pageNo unchanged, so the next load asks for the same
	 * page again.
	 */
	private int pageNo = 1;
	
	private TeamWorkListAdapter mAdapter;
	private List<Team> mList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hezuoshe, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setListener();
		//手动刷新
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		onRefresh();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		swipeLayout = (RefreshListviewLayout) getView().findViewById(R.id.hezuoshe_swipelayout);
		mListview = (ListView) getView().findViewById(R.id.hezuoshe_listview);
		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed, R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed, R.color.main_bottom_lable_color_pressed);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// umeng统计手动模式
		MobclickAgent.onPageStart("HezuoSheFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// umeng统计手动模式
		MobclickAgent.onPageEnd("HezuoSheFragment");
	}
	
	private void setData(final int page) {
		RequestMethondUtils.coopList(String.valueOf(page), new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				switch (response.optInt("code", 0)) {
				case 1:
					JSONArray data = response.optJSONArray("data");
					if (data != null) {
						try {
							// Each response builds a new list that holds only the teams of this
							// page.
							mList = new ArrayList<Team>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject coopObj = (JSONObject) data.get(i);
								Team team = new Team();
								team.setId(coopObj.optLong("id", 0));
								team.setTitle(coopObj.optString("cooptitle", ""));
								team.setMessage(coopObj.optString("coopinfo", ""));
								team.setImageUrl(coopObj.optString("coopimage", ""));
								mList.add(team);
							}
							// An empty page changes neither the adapter nor pageNo.
							if (mList.size() > 0) {
								// Page 1 builds a new adapter, so a refresh drops every earlier
								// page and resets pageNo.
								if (page == 1) {
									//将新数据添加，刷新页面数据
									mAdapter = new TeamWorkListAdapter(getActivity(), mList);
									mListview.setAdapter(mAdapter);
									
									mAdapter.add(mList);
									pageNo = 1;
								} else {
									//将新数据添加，刷新页面数据
									mAdapter.addAll(mList);
									pageNo += 1;
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					
				default:
					Toast.makeText(getActivity(),
							response.optString("message", ""),
							Toast.LENGTH_LONG).show();
					break;
				}
				// These run after the switch, so both indicators stop for every code, for a
				// missing data array and after a parse exception.
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(getActivity(),"请求网络失败！",Toast.LENGTH_LONG).show();
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}
		});
	}
	

	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh always starts again from page 1.
				setData(1);
			}
		}, 100);
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setData(pageNo+1);
			}
		}, 100);
	}

}
