/*
 * Shows the village front page as a pull-to-refresh list: its header holds an auto-rotating image
 * banner and its footer holds an AMap map of yards. onActivityCreated inflates the header and
 * footer, wires the listeners, requests the banners once and then starts a refresh. Each refresh
 * waits one second and then requests two things: the recommended list, which rebuilds the adapter
 * and stops the indicators, and the map list, which redraws the markers. A marker click finds its
 * yard in mapYardList through the marker's period value. The MapView gets the fragment's lifecycle
 * calls passed on to it.
 */
package com.alralio.yard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.YardDetailActivity;
import com.alralio.yard.adapter.BannerAdapter;
import com.alralio.yard.adapter.RecommendYardListAdapter;
import com.alralio.yard.entity.Banner;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 村口界面：轮播图、推荐院子列表和院子地图
 */
public class CunKouFragment extends BaseFragment implements AMap.OnMarkerClickListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener {

	private RefreshListviewLayout swipeLayout;
	private ListView mListView;
	/**
	 * A new list is made on each successful recommended-list parse and on each failure, and it is
	 * then handed to a new adapter.
	 */
	private List<Yard> recommendList;
	private RecommendYardListAdapter mAdapter;
	
	private LinearLayout headLayout;
	private LinearLayout footLayout;
	private LayoutInflater mInflater;
	private ViewPager mBannerView;
	private LinearLayout mDotLayout;//banner下面的点
	/**
	 * Banner page views, added to in setBannerView and passed to BannerAdapter; its size is the
	 * modulus that turns a pager position into a dot index.
	 */
	private List<ImageView> imageList = new ArrayList<ImageView>();//banner图
	//banner下面的点图标
	private List<View> dotList = new ArrayList<View>();
	//轮播计数
	private int  currentItem = 300;
	//定时器是否暂停
	private boolean isStop = false;
	
	private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOption;
	private LinearLayout mapLayout;
	private LatLng latLng;
	
	//所有的院子列表
	private List<Yard> mapYardList;
	
	//banner列表
	private List<Banner> bannerList = new ArrayList<Banner>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cunkou, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initInfo must run first: it assigns swipeLayout and aMap, which setListener and the
		// refresh below use, and it calls getView(), which only returns a view after onCreateView
		// has returned.
		initInfo(savedInstanceState);
		setListener();
		setBannerData();
		//手动刷新
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
		onRefresh();
	}

	/**
	 * 初始化视图和数据
	 * 
	 * @param savedInstanceState
	 */
	private void initInfo(Bundle savedInstanceState) {
		mInflater = LayoutInflater.from(getActivity());
		headLayout  = (LinearLayout) mInflater.inflate(R.layout.view_head, null);
		mBannerView = (ViewPager)headLayout.findViewById(R.id.cunkou_banner_viewpager);
		mDotLayout = (LinearLayout) headLayout.findViewById(R.id.cunkou_banner_dotlayout);
		footLayout  = (LinearLayout) mInflater.inflate(R.layout.view_foot, null);
		mapView = (MapView) footLayout.findViewById(R.id.cunkou_mapview);

		// The MapView must get onCreate with the saved state before getMap. It also needs the
		// later calls passed on in onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		mListView = (ListView) getView().findViewById(R.id.cunkou_listview);
		swipeLayout = (RefreshListviewLayout) getView().findViewById(R.id.cunkou_swipelayout);
		// Header and footer are added here, before any adapter is set in the list callbacks, so
		// the banner sits above the yard rows and the map sits below them.
		mListView.addHeaderView(headLayout);
		mListView.addFooterView(footLayout);
		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed, R.color.main_bottom_lable_color_pressed,
				R.color.main_bottom_lable_color_pressed, R.color.main_bottom_lable_color_pressed);
		mapLayout = (LinearLayout) footLayout.findViewById(R.id.cunkou_map_layout);
		if (aMap == null) {//初始化地图
			aMap = mapView.getMap();
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		aMap.setOnMarkerClickListener(this);
		swipeLayout.setOnRefreshListener(this);
	}
	
	/**
	 * 院子推荐列表
	 */
	private void setYardData() {
		RequestMethondUtils.recommendYardList(new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("推荐的院子" + response.toString());
				// Code 1 means there is a list to parse. A missing code defaults to 0 and falls to
				// default, which only stops the indicators.
				switch (response.optInt("code", 0)) {
				case 1:
					JSONArray data = response.optJSONArray("data");
					if (data != null) {
						try {
							// A new list is built each time, so a refresh replaces the rows
							// instead of adding to them.
							recommendList = new ArrayList<Yard>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject yardObj = (JSONObject) data.get(i);
								Yard yard = new Yard();
								yard.setYardId(yardObj.optLong("id", 0));
								yard.setYardName(yardObj.optString("yardname", ""));
								yard.setYardType(yardObj.optString("yardconstype", ""));
								yard.setYardFeature(yardObj.optString("yardfeature", ""));
								yard.setYardFacility(yardObj.optString("yardtrait", ""));
								yard.setYardLongitude(yardObj.optString("yardlongitude", ""));
								yard.setYardLatitude(yardObj.optString("yardlatitude", ""));
								yard.setYardHomePrice(yardObj.optString("yardroomprice", ""));
								yard.setYardPrice(yardObj.optString("yardroompreprice", ""));
								
								yard.setYardFlag(yardObj.optInt("yardauthflag", 0));
								yard.setYardSelfFlag(yardObj.optInt("yardselfflag", 0));
								
								// A yard without gdyardimageList never has setYardImageList
								// called. Each image entry adds its yardimageurl, or "" when that
								// key is absent.
								JSONArray imageArray = yardObj.optJSONArray("gdyardimageList");
								if (imageArray != null) {
									List<String> imageList = new ArrayList<String>();
									for (int k = 0; k < imageArray.length(); k++) {
										JSONObject image  = (JSONObject) imageArray.get(k);
										imageList.add(image.optString("yardimageurl", ""));
									}
									yard.setYardImageList(imageList);
								}
								
								recommendList.add(yard);
							}
							//更新数据
							mAdapter = new RecommendYardListAdapter(getActivity(),recommendList);
							mListView.setAdapter(mAdapter);
							// On success the indicators stop only after the whole array has
							// parsed. A success without data stops them in the else branch, and a
							// code other than 1 in the default branch.
							swipeLayout.setRefreshing(false);
							swipeLayout.setLoading(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoading(false);
					}
					break;
				default:
					swipeLayout.setRefreshing(false);
					swipeLayout.setLoading(false);
					break;
				}
			}
			
			@Override
			public void onFailure() {
				// A fragment left before the answer has no activity, so the answer is dropped.
				if (getActivity() == null) {
					return;
				}
				// On failure the list is shown empty rather than keeping the previous rows.
				recommendList = new ArrayList<Yard>();
				//更新数据
				mAdapter = new RecommendYardListAdapter(getActivity(),recommendList);
				mListView.setAdapter(mAdapter);
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}
		});
	}
	
	/**
	 * 地图上院子列表
	 */
	private void setMapData() {
		RequestMethondUtils.mapYardList(new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Returns early when the fragment has no activity, because the Toast below needs a
				// context.
				if (getActivity() == null) {
					return;
				}
				switch (response.optInt("code", 0)) {
				case 1:
					try {
						// Here data is an object that holds yardlist. If data is missing, object
						// is null and the next line throws; the catch below takes it and the
						// markers stay as they were.
						JSONObject object = response.optJSONObject("data");
						JSONArray jsonArray = object.optJSONArray("yardlist");
						if (jsonArray != null) {
							// Only the fields that addMarkersToMap and onMarkerClick read are
							// copied.
							mapYardList = new ArrayList<Yard>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								Yard yard = new Yard();
								yard.setYardId(jsonObject.optLong("id", 0));
								yard.setYardLatitude(jsonObject.optString("yardlatitude", ""));
								yard.setYardLongitude(jsonObject.optString("yardlongitude", ""));
								yard.setYardSelfFlag(jsonObject.optInt("yardselfflag", 0));
								yard.setYardFlag(jsonObject.optInt("yardauthflag", 0));
								mapYardList.add(yard);
							}
							// Markers are redrawn only when yardlist is present; the refresh
							// indicators are left to setYardData's callbacks.
							addMarkersToMap();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				default:
					Toast.makeText(getActivity(),
							response.optString("message", ""),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			@Override
			public void onFailure() {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "获取地图数据失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 添加标记
	 */
	private void addMarkersToMap() {
		aMap.clear();//刷新时先去掉上次的标记
		for (int i = 0; i < mapYardList.size(); i++) {
			MarkerOptions markerOption = new MarkerOptions();
			
			// Double.valueOf throws NumberFormatException for a blank or non-numeric coordinate,
			// and the parsers default these to "". Such a yard gets no marker; the others still do.
			LatLng latLng;
			try {
				latLng = new LatLng(Double.valueOf(mapYardList.get(i).getYardLongitude()), Double.valueOf(mapYardList.get(i).getYardLatitude()));
			} catch (NumberFormatException e) {
				continue;
			}
			markerOption.position(latLng);
			markerOption.draggable(true);
			// The own-yard flag is checked first, so a yard with yardselfflag 1 and yardauthflag 1
			// gets the blue icon. Only yards that are not the user's own can get red
			// (authenticated) or green.
			if (mapYardList.get(i).getYardSelfFlag() == 1) {//如果是自己的院子，显示成不同颜色的
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_home_blue));
			} else {
				if (mapYardList.get(i).getYardFlag() == 1) {//如果是认证的院子，显示成红色标记
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_home_red));
				} else {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_home_green));
				}
			}
			// These settings run once per marker with the same effect each time; with an empty
			// list nothing runs, so neither the location button nor the zoom is set.
			UiSettings mUiSetting = aMap.getUiSettings();//实例化UiSettings类对象
			mUiSetting.setMyLocationButtonEnabled(true);
			//period保存列表下标+1，点击标记时据此找回院子
			markerOption.period(i+1);
			aMap.addMarker(markerOption);
			// Only the zoom level is set to 10; the camera centre is left where it is.
			aMap.moveCamera(CameraUpdateFactory.zoomTo( 10 ));
		}
	}
	
	/**
	 * 轮播图
	 */
	private void setBannerData() {
		RequestMethondUtils.bannerList(new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Only code 1 with a data array builds the banner. Any other answer, and any
				// failure, leaves the pager without an adapter and the rotation timer not started.
				switch (response.optInt("code", 0)) {
				case 1:
					JSONArray data = response.optJSONArray("data");
					if (data != null) {
						try {
							bannerList = new ArrayList<Banner>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject bannerObj = (JSONObject) data.get(i);
								Banner banner = new Banner();
								banner.setId(bannerObj.optLong("id", 0));
								banner.setImage(bannerObj.optString("adimageurl", ""));
								banner.setUrl(bannerObj.optString("adurl", ""));
								
								bannerList.add(banner);
							}
							//设置banner
							setBannerView();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		});
	}
	
	
	
	/**
	 * 设置广告Banner
	 */
	private void setBannerView(){
		//设置显示
		mDotLayout.removeAllViews();
		for(int x=0;x<bannerList .size();x++){
			ImageView imageview = new ImageView(getActivity() );
			imageview .setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams .FILL_PARENT,ViewGroup.LayoutParams .FILL_PARENT));//每个巨幕平铺整个屏幕
			imageview.getScaleType();
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.moren_3)
					.showImageForEmptyUri(R.drawable.moren_3)
					.showImageOnFail(R.drawable.moren_3)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			// Image paths are relative and get Constant.HTTP_URL in front. moren_3 shows while
			// loading, for an empty URI and on error, and images are cached in memory and on disk.
			ImageLoader.getInstance().displayImage(Constant.HTTP_URL + bannerList.get(x).getImage(), imageview, options);
			
			imageList .add(imageview );
			
			//设置下面的点
			ImageView dotview = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, not dp.
			params.leftMargin = 4;//两点之间的间隔
			params.rightMargin = 4;
			params.bottomMargin = 15;
			mDotLayout.addView(dotview, params);
			dotList .add(dotview);
		}
		mBannerView .setAdapter(new BannerAdapter(getActivity(), imageList,
				bannerList));
		
		mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				// Example: with 4 banners, position 301 gives 301 % 4 = 1, so dot 1 gets the
				// pressed background and the rest get the normal one.
				int curPosition = position % imageList.size();
				for (int i = 0; i < dotList.size(); i++) {
					if (i == curPosition) {
						dotList.get(curPosition).setBackgroundResource(R.drawable.dot_icon_pressed);
					} else {
						dotList.get(i).setBackgroundResource(R.drawable.dot_icon_normal);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Matches the starting value of currentItem, so the first timer tick moves to page 301.
		mBannerView.setCurrentItem(300);
		// The first switch comes after 2 seconds; after that mRunable posts itself again every 3
		// seconds.
		mHandler.postDelayed(mRunable, 2000);
	}
	

	
	/**
	 * msg.what carries the target pager position, not a message type.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			mBannerView.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	//每3秒切换到下一张轮播图
	private Runnable mRunable = new Runnable() {
		
		@Override
		public void run() {
			// Posting itself again before anything else keeps the 3-second cycle going; only
			// removeCallbacks in onDestroy stops it.
			mHandler.postDelayed(mRunable, 3000);
			// Counts on from the last page onPageSelected reported, so after a manual swipe the
			// rotation carries on from there.
			currentItem += 1;
			mHandler.sendEmptyMessage(currentItem);
		}
	};

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd in onPause so Umeng can pair the
		// two calls.
		MobclickAgent.onPageStart("CunKouFragment");
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CunKouFragment");
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops the banner timer so it no longer reposts itself after the fragment is destroyed.
		mHandler.removeCallbacks(mRunable);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Intent intent = new Intent();
		// Example: the marker for mapYardList index 2 carries period 3, and 3 - 1 = 2 finds that
		// yard again. Its id goes to YardDetailActivity under "yardId".
		intent.putExtra("yardId", mapYardList.get(marker.getPeriod()-1).getYardId());
		intent.setClass(getActivity(), YardDetailActivity.class);
		startActivity(intent);
		return false;
	}

	@Override
	public void onLoad() {
		
	}


	@Override
	public void onRefresh() {
		// The one-second delay applies to both requests; the spinner keeps turning until a
		// recommended-list callback stops it.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				setYardData();
				setMapData();
			}
		}, 1000);
	}
	
	
}
