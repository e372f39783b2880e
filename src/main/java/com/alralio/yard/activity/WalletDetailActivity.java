/*
 * Lists the user's wallet records page by page, filtered by the record type chosen in a radio
 * group. A refresh fetches page 1 and replaces the list adapter, while load-more fetches the page
 * after pageNo and appends it. The radio group sets type and starts a refresh, and the type in use
 * when a request is made is checked when its reply arrives. Every reply that is not dropped clears
 * both the refresh and the load-more indicators.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.WallerListAdapter;
import com.alralio.yard.entity.Wallet;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener{
	private ImageButton mBack;
	private RadioGroup mRadiogroup;
	private RadioButton mRadio1;
	private RadioButton mRadio2;
	private RadioButton mRadio3;
	private RadioButton mRadio4;
	private RefreshListviewLayout swipeLayout;
	private ListView mListview;
	
	private WallerListAdapter mAdapter;
	private List<Wallet> walletList;
	/**
	 * Filter value sent to the server; the radio listener maps radio1 to 1, radio2 to 3, radio3 to
	 * 4 and radio4 to 2.
	 */
	private int type = 1;
	/**
	 * Number of the last page successfully shown; reset to 1 by a refresh and increased only when
	 * load-more returns records.
	 */
	private int pageNo = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_wallet_detail);
    	initView();
    	setListener();
    	// Posted so the indicator is set on the laid-out view.
    	swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
		// Called directly because setting the refreshing state in code does not call the refresh
		// listener.
		onRefresh();
    }
    private void initView() {
		mBack = (ImageButton) findViewById(R.id.wallet_detail_back);
		mRadiogroup = (RadioGroup) findViewById(R.id.wallet_detail_radiogroup);
		mRadio1 = (RadioButton) findViewById(R.id.wallet_detail_radio1);
		mRadio2 = (RadioButton) findViewById(R.id.wallet_detail_radio2);
		mRadio3 = (RadioButton) findViewById(R.id.wallet_detail_radio3);
		mRadio4 = (RadioButton) findViewById(R.id.wallet_detail_radio4);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.wallet_detail_swipelayout);
		mListview = (ListView) findViewById(R.id.wallet_detail_listview);
		
		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed, 
				R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed);
    }
    private void setListener() {
    	mBack.setOnClickListener(this);
    	swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
    	mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.wallet_detail_radio1:
					type = 1;
					break;
				case R.id.wallet_detail_radio2:
					type = 3;
					break;
				case R.id.wallet_detail_radio3:
					type = 4;
					break;
				case R.id.wallet_detail_radio4:
					type = 2;
					break;

				default:
					break;
				}
				// Changing the filter always reloads from page 1, so records of different types
				// never share the list.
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
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pageNo is read when the delayed runnable runs; with pageNo at 2 this asks for
				// page 3.
				setData(pageNo+1);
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
    private void setData(final int page) {
    	// A reply that comes back after another filter was chosen is dropped.
    	final int requestType = type;
    	RequestMethondUtils.wallerDeatil(SharePreferenceUtils.getInstance(WalletDetailActivity.this).getUserId(), type, page, new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if (requestType != type) {
					return;
				}
				switch (response.optInt("code", 0)) {
				case 1:
					try {
						JSONArray data = response.optJSONArray("data");
						if (data != null) {
							Wallet wallet = null;
							// A fresh list is built for each reply and holds only that page's
							// records.
							walletList = new ArrayList<Wallet>();
							JSONObject walletObj = null;
							for (int i = 0; i < data.length(); i++) {
								walletObj = (JSONObject) data.get(i);
								wallet = new Wallet();
								wallet.setWalletName(walletObj.optString("conlistcardno", ""));
								wallet.setWalletPrice(walletObj.optString("conlistcount", ""));
								wallet.setWalletDate(walletObj.optString("conlistdealdate", ""));
								wallet.setWallerType(walletObj.optInt("conlistcardtype", 0));
								walletList.add(wallet);
							}
							// Page 1 replaces the adapter and list contents, so a refresh after
							// loading page 3 shows only page 1 again and sets pageNo back to 1.
							if (page == 1) {
								mAdapter = new WallerListAdapter(WalletDetailActivity.this, walletList, type);
								mListview.setAdapter(mAdapter);
								mAdapter.add(walletList);
								pageNo = 1;
								
							} else if (walletList.size() > 0) {
								mAdapter.addAll(walletList);
								pageNo ++;
							} 
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					Toast.makeText(WalletDetailActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
				// A dropped stale reply returns before this point, leaving the indicators to be
				// cleared by the newer request's reply.
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
				
				
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(WalletDetailActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}
		});
    }
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WalletDetailActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WalletDetailActivity");
	}
    
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.wallet_detail_back:
			finish();
			break;

		default:
			break;
		}
    	super.onClick(v);
    }
}
