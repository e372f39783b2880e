/*
 * Shows a paged list of yards, with pull-to-refresh and load-more through RefreshListviewLayout. A
 * refresh asks setData for page 1, and a load asks for the page after pageNo; both calls go
 * through a 100 ms post. setData sends the page, sort and userId to RequestMethondUtils.yardList.
 * A page-1 reply builds a new YardListAdapter, while later pages are appended to it. The three
 * sort buttons each switch between two sort codes and then refresh. The callback drops replies
 * whose sort no longer matches, so results from an earlier sort cannot reach the list after the
 * user switches.
 */
package com.alralio.yard.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 小院界面
 */
public class YardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RefreshListviewLayout.OnLoadListener {

	private ListView mListview; // 列表
	private RadioButton  radioEvaluation,radioHot,radioPrice;
	private Button mEvaluation;  //同评价
	private Button mHot;  // 同热度
	private Button mPrice; // 同价格
	private RadioGroup mRadiogroup;
	private RefreshListviewLayout swipeLayout;
	
	private YardListAdapter	mAdapter; //小院列表适配器
	/**
	 * This is the last page shown. A page-1 reply with items sets it to 1, and each later reply
	 * with items adds one.
	 */
	private int pageNo = 1; //加载页数
	
	private List<Yard> mList; 
	/**
	 * It stays 0 unless the stored login state is true when initView runs. Logging in later is not
	 * picked up until the view is built again.
	 */
	private long userId = 0;
	
	/**
	 * The code is passed as-is to yardList and is compared with each reply's sort in the callback.
	 */
	private String sort = "4"; //条件筛选
	/**
	 * Each flag chooses which of its button's two codes the next press sends. Because eFlag starts
	 * at 0, the first evaluation press sends "4", which is the same as the default.
	 */
	private int eFlag = 0, hFlag = 0, pFlag = 0; //评价、热度、价格标记
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_yard, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setListener();
		// This only shows the refresh spinner once the layout is ready. The first request comes
		// from setUserVisibleHint.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Every time the page becomes visible, page 1 is requested again with the current sort.
		if(isVisibleToUser)
		{
			onRefresh();
		}	
		super.setUserVisibleHint(isVisibleToUser);
	}


	//初始化控件
	private void initView(){
		mListview = (ListView) getView().findViewById(R.id.fragment_yard_listview);
		mEvaluation = (Button) getView().findViewById(R.id.yard_pingjia);
		mHot = (Button) getView().findViewById(R.id.yard_redu);
		mPrice = (Button) getView().findViewById(R.id.yard_jiage);
		
		swipeLayout 		  = (RefreshListviewLayout) getView().findViewById(R.id.fragment_yard_swipelayout);
		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed, R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
		
		if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus())
			userId = SharePreferenceUtils.getInstance(getActivity()).getUserId();
		else
			userId = 0;	
		
	}

	//设置点击事件
	private void setListener(){
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		
		mEvaluation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, pressing it once sets "4" and eFlag to 1, and pressing it again
				// sets "3" and eFlag back to 0.
				if(eFlag == 0)
				{
					sort = "4";
					eFlag = 1;
				}
				else{
					sort = "3";
					eFlag = 0;
				}
				myRefresh();
			}
		});
		
		
		mHot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hFlag == 0)
				{
					sort = "6";
					hFlag = 1;
				}
				else{
					sort = "5";
					hFlag = 0;
				}
				myRefresh();
			}
		});
		
		mPrice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pFlag == 0)
				{
					sort = "1";
					pFlag = 1;
				}
				else{
					sort = "2";
					pFlag = 0;
				}
				myRefresh();
			}
		});
	}
	
	/**
	 * This shows the spinner and then requests page 1 with the sort code the button just set.
	 */
	private void myRefresh(){
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		onRefresh();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("YardFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YardFragment");
	}
	
	//添加list
		private void setData(int pageNo, String sort, long userId){
			
			// Only the user, the sort and the page are sent; every other filter goes as an empty
			// string.
			RequestMethondUtils.yardList(userId, sort,
   				     "", "", "", "",
   				     "", "", String.valueOf(pageNo), new RequestMethondUtils.CallBack() {
			   
					@Override
					public void onSuccess(JSONObject response) {
						// A reply for a sort that has since been changed is dropped.
						if(!sort.equals(YardFragment.this.sort))
							return;
						int code = response.optInt("code", 0);
						// Codes other than 1 show the server's message.
						switch(code){
						case 1:
							
							JSONArray jsonArray = response.optJSONArray("data");
							
							// A missing data array keeps the list and shows the end-of-list toast.
							if(jsonArray!=null)
								try{							
									// The list is created fresh for each reply, so it holds only
									// this page's yards.
									mList = new ArrayList<Yard>();
									for(int i=0;i<jsonArray.length();i++){
										JSONObject jsonObject = (JSONObject) jsonArray.get(i);
										Yard y = new Yard();
										y.setYardId(jsonObject.optLong("id",0));
										y.setYardName(jsonObject.optString("yardname",""));
										y.setYardAddress(jsonObject.optString("yardaddress",""));
										y.setYardType(jsonObject.optString("yardconstype",""));
										y.setYardFeature(jsonObject.optString("yardfeature",""));
										y.setYardFacility(jsonObject.optString("yardtrait",""));
										y.setYardRate(jsonObject.optInt("yardfavorablerate",0));
										y.setYardReview(jsonObject.optInt("yardevanum",0));
							
										y.setFocusOn(jsonObject.optString("attentionstate","0"));
										y.setYardHomePrice(jsonObject.optString("yardroompreprice", ""));
										
										// A missing auth flag defaults to 1, while a missing self
										// flag and the other numbers default to 0.
										y.setYardFlag(jsonObject.optInt("yardauthflag", 1));
										
										y.setYardSelfFlag(jsonObject.optInt("yardselfflag", 0));
										
										JSONArray imgJsonArray = jsonObject.optJSONArray("gdyardimageList");
										// A yard without an image array never has setYardImageList
										// called.
										if(imgJsonArray!=null)
										{
											List<String> list = new ArrayList<String>();
											for(int j=0;j<imgJsonArray.length();j++)
											{
												JSONObject imgJsonObject = (JSONObject) imgJsonArray.get(j);
												list.add(imgJsonObject.optString("yardimageurl", ""));
												
											}
											y.setYardImageList(list);
										}
										
										mList.add(y);
									}
									
									// An empty array changes neither the adapter nor pageNo, so
									// the next load asks for the same page again.
									if(mList.size()>0)
									{										
										// This checks the page that was requested, not the field.
										// A page-1 reply therefore replaces the whole list and
										// resets paging.
										if(pageNo==1){
											mAdapter = new YardListAdapter(getActivity(), mList);
											mListview.setAdapter(mAdapter);
											mAdapter.add(mList);
											YardFragment.this.pageNo = 1;
										}
										else
										{
											mAdapter.addAll(mList);
											// For example, with the field at 2, a load requests
											// page 3 and a non-empty reply moves the field to 3.
											YardFragment.this.pageNo++;
										}	
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							else
							{
								Toast.makeText(getActivity(), "已经到底了！",2).show();
							}	
							
							break;
							default:
								Toast.makeText(getActivity(), response.optString("message", ""),2).show();
								break;							
						}									
						// Both indicators are cleared after any reply that passes the sort check,
						// whether it succeeded or not.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure() {
						Toast.makeText(getActivity(), "请求网络失败！",2).show();
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}		
					
				});
	
		}

		@Override
		public void onRefresh() {
			// The 100 ms delay is applied before the request starts. Sort and userId are read when
			// the runnable runs, not when it is posted.
			swipeLayout.postDelayed(new Runnable() {
				
				public void run() {
					setData(1, sort, userId);
				}
			}, 100);
		}

		@Override
		public void onLoad() {
			swipeLayout.postDelayed(new Runnable() {
				
				public void run() {
					setData(pageNo + 1, sort, userId);
				}
			}, 100);
		}
}
