/*
 * Shows one yard's detail page, built from a single server request. onCreate reads the yard id
 * from the intent and the user id from stored preferences, then setData asks the server for the
 * yard; its success callback turns the JSON into a Yard, which fills the image banner, texts, room
 * and comment lists, and the map marker. Until that callback runs, yard is null, so onClick
 * ignores every button but back and follow. A Handler and a Runnable advance the banner every few
 * seconds, sharing currentItem with the page listener. Following needs a login, and a successful
 * login reloads the page; tapping the marker offers to open an installed external map app at the
 * yard.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.adapter.CommentListAdapter;
import com.alralio.yard.adapter.ImageBannerAdapter;
import com.alralio.yard.adapter.RoomListAdapter;
import com.alralio.yard.custom.MyListView;
import com.alralio.yard.dialog.IntroduceDialog;
import com.alralio.yard.entity.Comment;
import com.alralio.yard.entity.House;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.pop.SelectMapPopwidow;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the AMap marker listener so that setUpMap can register this activity and
 * onMarkerClick opens the map-app chooser.
 */
public class YardDetailActivity extends BaseActivity implements AMap.OnMarkerClickListener{
	/**
	 * Ties the login launched by getLogin to the reload in onActivityResult; only this request
	 * code with RESULT_OK triggers it.
	 */
	private static final int REQUEST_LOGIN_CODE = 1;
	private ScrollView mScrollview;
	private ImageButton mBack;
	private TextView mTitle;
	private RatingBar mBar;
	private TextView mScore;
	private ViewPager mViewPager;
	private TextView mImageNum;
	
	private TextView mYardName;
	private TextView mAddress;
	private TextView mTelphone;
	private Button mMoreComment;
	private MyListView mListview;
	private LinearLayout mCommentLayout;
	private Button mReservation;
	
	private TextView mMapAddress;
	private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOption;
	private LatLng latLng;
	/**
	 * Stays 0 while nobody is logged in, and is sent with the detail request, so the follow state
	 * in the response matches this user.
	 */
	private long userId;
	/**
	 * Comes from the "yardId" extra, or 0 when the extra is missing, and is reused for the follow
	 * request and the comment and reservation pages.
	 */
	private long yardId;
	
	private TextView mPrice;
	
	private TextView mYardData;
	private TextView mYardFeature;
	private TextView mYardFacility;
	
	private TextView mYardDataTitle;
	private TextView mYardFeatureTitle;
	private TextView mYardFacilityTitle;
	
	private Button mOrderIntroduce;
	private Button mPayIntroduce;
	private Button mPriceIntroduce;
	private Button mExitIntroduce;
	
	/**
	 * Stays null until setData's callback has parsed a response with a data object; if parsing
	 * throws, it may be set but only partly filled.
	 */
	private Yard yard ;
	private TextView mGuanzhu;
	private TextView roomWhole;
	private TextView roomWholePrice;
	private TextView mroomTitle;
	private MyListView roomListview;
	/**
	 * Order matters: the map view needs its bundle before initView reads its map, and the ids from
	 * initData and the views from initView must both exist before setData's callback fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yard_details);
		mapView = (MapView) findViewById(R.id.yard_details_mapview);  
		// The map view must get its lifecycle calls from the activity, starting here with the
		// saved state; the later onResume, onPause, onSaveInstanceState and onDestroy forward the
		// rest.
		mapView.onCreate(savedInstanceState);  
		initData();
		initView();
		setListener();
		setData();
		
	}

	private void initData() {
		yardId = getIntent().getLongExtra("yardId", 0);
		// A logged-out user is sent as id 0, so the detail request still goes out without a login.
		if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
			userId = SharePreferenceUtils.getInstance(this).getUserId();
		}else{
			userId = 0;
		}
	}
	private void initView() {
		mScrollview =(ScrollView) findViewById(R.id.yard_details_scrollview);
		mBack = (ImageButton) findViewById(R.id.yard_details_back);
		mTitle = (TextView) findViewById(R.id.yard_details_title);
		mBar = (RatingBar) findViewById(R.id.yard_details_ratingBar);
		mScore = (TextView) findViewById(R.id.yard_details_score);
		mViewPager = (ViewPager) findViewById(R.id.yard_details_viewpager);
		mImageNum = (TextView) findViewById(R.id.yard_details_image_num);
		
		mYardName  = (TextView) findViewById(R.id.yard_details_yard_name);
		mAddress = (TextView) findViewById(R.id.yard_details_address);
		mTelphone = (TextView) findViewById(R.id.yard_details_telphone);
		mMoreComment = (Button) findViewById(R.id.yard_details_yard_more_comment);
		mReservation = (Button) findViewById(R.id.yard_details_reservation);
		
		mMapAddress = (TextView) findViewById(R.id.yard_details_map_address);
		mPrice = (TextView) findViewById(R.id.yard_details_price);
		
		mYardData = (TextView) findViewById(R.id.yard_detail_data);
		mYardFeature = (TextView) findViewById(R.id.yard_detail_feature);
		mYardFacility = (TextView) findViewById(R.id.yard_detail_facility);
		
		mYardDataTitle = (TextView) findViewById(R.id.yard_detail_data_title);
		mYardFeatureTitle = (TextView) findViewById(R.id.yard_detail_feature_title);
		mYardFacilityTitle = (TextView) findViewById(R.id.yard_detail_facility_title);
		
		mOrderIntroduce = (Button) findViewById(R.id.yard_detail_order_introduce);
		mPayIntroduce = (Button) findViewById(R.id.yard_detail_payment_introduce);
		mPriceIntroduce = (Button) findViewById(R.id.yard_detail_price_introduce);
		mExitIntroduce = (Button) findViewById(R.id.yard_detail_exit_introduce);

		mListview = (MyListView) findViewById(R.id.yard_details_comment_listview);
		mCommentLayout= (LinearLayout) findViewById(R.id.yard_details_comment_layout);
		mGuanzhu = (TextView) findViewById(R.id.yard_details_guanzhu);
		
		roomWhole = (TextView) findViewById(R.id.yard_detail_room_whole);
		roomWholePrice = (TextView) findViewById(R.id.yard_detail_room_whole_price);
		mroomTitle = (TextView) findViewById(R.id.yard_detail_room_title);
		roomListview = (MyListView) findViewById(R.id.yard_detail_room_listview);
		
		// Gets the map once and keeps it; setUpMap, addMarkersToMap and the reload in
		// onActivityResult all work on this same instance.
		if (aMap==null) {
			aMap = mapView.getMap();
			
		}
	}
	
	private void changeFont() {
		Typeface face= Typeface.createFromAsset(getAssets(),"HWXiHeiJ_9ht.ttf"); 
		mTitle.setTypeface(face);
		mScore.setTypeface(face);
		mImageNum.setTypeface(face);
		
		mYardName.setTypeface(face);
		mAddress.setTypeface(face);
		mTelphone.setTypeface(face);
		mMoreComment.setTypeface(face);
		mReservation.setTypeface(face);
		
		mMapAddress.setTypeface(face);
		
		mYardData.setTypeface(face);
		mYardFeature.setTypeface(face);
		mYardFacility.setTypeface(face);
		
		mYardDataTitle.setTypeface(face);
		mYardFeatureTitle.setTypeface(face);
		mYardFacilityTitle.setTypeface(face);
		
		mOrderIntroduce.setTypeface(face);
		mPayIntroduce.setTypeface(face);
		mPriceIntroduce.setTypeface(face);
		mExitIntroduce.setTypeface(face);
		mGuanzhu.setTypeface(face);
	}
	
	/**
	 * Runs only after the yard has been parsed, because it reads the address and coordinates; a
	 * bad coordinate string throws here and reaches the catch in setData.
	 */
	private void setUpMap() {
		mMapAddress.setText(yard.getYardAddress());
		aMap.setOnMarkerClickListener(this);
		addMarkersToMap();// 往地图上添加marker
	}
	
	/**
	 * Every button goes to this activity's onClick, which sorts them by view id.
	 */
	private void setListener(){
		mBack.setOnClickListener(this);
		mMoreComment.setOnClickListener(this);
		mReservation.setOnClickListener(this);
		mOrderIntroduce.setOnClickListener(this);
		mPayIntroduce.setOnClickListener(this);
		mPriceIntroduce.setOnClickListener(this);
		mExitIntroduce.setOnClickListener(this);
		mGuanzhu.setOnClickListener(this);
	}
	
	/**
	 * Holds the banner's image views, and is cleared only on reload, so each call of
	 * setImageBanner adds to what is already there.
	 */
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Builds the banner from the parsed image URLs and fills every text field from the yard, then
	 * starts the auto-scroll timer. It expects the image, room and comment lists to be set on the
	 * yard.
	 */
	private void setImageBanner(){
		// Scrolls back to the top so the page opens on the banner.
		mScrollview.smoothScrollTo(0, 0);
		for (int i = 0; i < yard.getYardImageList().size(); i++) {
			ImageView imageview = new ImageView(this);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));// 设置ImageView的属性
			imageview.getScaleType();
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.moren_3)
					.showImageForEmptyUri(R.drawable.moren_3)
					.showImageOnFail(R.drawable.moren_3)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			// Each stored path is relative and gets Constant.HTTP_URL in front; the placeholder
			// drawable shows while loading, when the path is empty and when loading fails.
			ImageLoader.getInstance().displayImage(Constant.HTTP_URL+yard.getYardImageList().get(i), imageview,options);
			// Only indices 0 to 6 keep their views, so at most seven go to the adapter; with 10
			// URLs there are seven views, while the adapter still gets all 10 URLs.
			if (i<=6) {
				imageViewList.add(imageview);
			}
			
		}
		System.out.println("========"+yard.getYardImageList().toString());
		mViewPager.setAdapter(new ImageBannerAdapter(this, imageViewList,yard.getYardImageList()));
		// The banner opens at page 300, the same value currentItem starts with, so the timer's
		// first step goes to page 301.
		mViewPager.setCurrentItem(300);
		// The first automatic step comes after 2 seconds; after that, the Runnable reposts itself
		// every 3 seconds.
		mHandler.postDelayed(mRunable, 2000);
		// A manual swipe stores the new page in currentItem, so the next timer step carries on
		// from the page the user left.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				int pointNum = position % imageViewList.size();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mTitle.setText(yard.getYardName());
		// The count shows every URL, even when fewer views were kept.
		mImageNum.setText(yard.getYardImageList().size()+"张");
		
		mYardName.setText(yard.getYardName());
		mAddress.setText("地址:"+yard.getYardAddress());
		mTelphone.setText("电话:"+yard.getYardTelphone());
		
		// The starting price is shown as a string, exactly as the server sent it.
		mPrice.setText("¥"+yard.getYardHomePrice()+" 起");
		
		mYardDataTitle.setText(yard.getYardName()+"小院介绍");
		mYardData.setText(yard.getBasicIntroduce());
		mYardFeatureTitle.setText(yard.getYardName()+"特色");
		mYardFeature.setText(yard.getFeatureIntroduce());
		mYardFacilityTitle.setText(yard.getYardName()+"服务");
		mYardFacility.setText(yard.getYardFacility());
		
		roomWhole.setText("整租");
		roomWholePrice.setText(yard.getYardPrice()+"元");
		mroomTitle.setText(yard.getYardName()+"房型介绍");
		roomListview.setAdapter(new RoomListAdapter(this, yard.getHouseList()));
		
		// With no comments, no adapter is set and the button text says there are none; the button
		// still opens the comment list page.
		if (yard.getCommentList().size()>0) {
			mMoreComment.setText("查看全部"+yard.getYardReview()+"条评论 >>");
			mListview.setAdapter(new CommentListAdapter(this, yard.getCommentList()));
		}else{
			mMoreComment.setText("暂无任何评论");
		}
		// A follow state of 1 means followed; any other value, including the 0 default, shows the
		// unfollowed label.
		if (yard.getYardFocus()==1) {
			mGuanzhu.setText("已关注");
		}else{
			mGuanzhu.setText("关注");
		}
		
		
		// Maps a 0 to 100 rate to 1 to 5 stars in steps of 20: 45 gives 3 stars, 20 gives 1 star,
		// and anything above 80 gives 5.
		if (yard.getYardRate()<=20) {
			mBar.setRating(1);
		}else if (yard.getYardRate() > 20 && yard.getYardRate() <= 40) {
			mBar.setRating(2);
		}else if (yard.getYardRate() > 40 && yard.getYardRate() <= 60) {
			mBar.setRating(3);
		}else if (yard.getYardRate() > 60 && yard.getYardRate() <= 80) {
			mBar.setRating(4);
		}else{
			mBar.setRating(5);
		}
		// Turns the rate into a score with one decimal: 45 gives "4.5" and 20 gives "2.0", while
		// 100 gives 100/10 = 10, which is not below 10, so it shows "10".
		if (yard.getYardRate()/10 <10) {
			mScore.setText(yard.getYardRate()/10+"."+yard.getYardRate()%10);
		}else{
			mScore.setText(yard.getYardRate()/10+"");
		}
	}
/**
 * Requests the yard's details for this user and yard id and parses the reply into a new Yard. A
 * code of 1 with a data object leads to setImageBanner and then setUpMap; any other code shows the
 * server's message.
 */
private void setData() {
	RequestMethondUtils.yardDetail(userId,yardId,new RequestMethondUtils.CallBack() {
		
		@Override
		public void onSuccess(JSONObject response) {
			// A missing code is read as 0, which falls to the default branch and shows whatever
			// message the server sent.
			int resultCode = response.optInt("code", 0);
			switch (resultCode) {
			case 1:
				try {
					JSONObject data = response.optJSONObject("data");
					System.out.println("===="+data);
					// A code of 1 without a data object does nothing: no toast, and yard stays as
					// it was.
					if (data != null) {
						yard = new Yard();
						yard.setYardId(data.optLong("id", 0));
						yard.setYardName(data.optString("yardname", ""));
						yard.setYardAddress(data.optString("yardaddress", ""));
						yard.setYardTelphone(data.optString("yardphone", ""));
						// Missing coordinates default to "0.0", so addMarkersToMap can parse them.
						yard.setYardLatitude(data.optString("yardlatitude", "0.0"));
						yard.setYardLongitude(data.optString("yardlongitude", "0.0"));
						JSONArray imageArray = data
								.optJSONArray("gdyardimageList");
						if (imageArray != null) {
							// A bad image entry stops the image loop but not the rest of the
							// parsing; the yard is then left without the image list that
							// setImageBanner reads.
							try {
								List<String> imageList = new ArrayList<String>();
								for (int i = 0; i < imageArray.length(); i++) {
									JSONObject imageObj = (JSONObject) imageArray.get(i);
										imageList.add(imageObj.optString("yardimageurl", ""));
								}
								yard.setYardImageList(imageList);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
						JSONArray houseArray = data.optJSONArray("gdyardroomdList");
						System.out.println("======="+houseArray);
						if (houseArray != null) {
							try {
								List<House> houseList = new ArrayList<House>();
								for (int i = 0; i < houseArray.length(); i++) {
									JSONObject houseObj = (JSONObject) houseArray
											.get(i);
									House house = new House();
									house.setHouseId(houseObj.optLong("id", 0));
									house.setHouseName(houseObj.optString("roomname", "标间"));
									house.setHousePrice(houseObj.optInt("roomprice", 0));
									// Every room starts with a count of 0; the reservation page
									// gets this list through the intent extra.
									house.setHouseNum(0);
									houseList.add(house);
								}
								yard.setHouseList(houseList);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Also sets the follow label: setImageBanner checks this value for 1.
						yard.setYardFocus(data.optInt("attentionstate", 0));
						yard.setYardHomePrice(data.optString("yardroomprice", ""));
						
						yard.setPreferentailSinglePrice(data.optString("yardroompreprice", ""));
						yard.setYardPrice(data.optString("yardwholeprice", ""));
						yard.setPreferentailWholePrice(data.optString("yardwholepreprice", ""));
						yard.setYardFacility(data.optString("yarddeviceinfo", ""));
						yard.setYardStyle(data.optString("yardstyleinfo", ""));
						yard.setYardHomeNum(data.optString("yardroomcount", ""));
						// The review count only labels the "more comments" button and is passed on
						// to the comment list page.
						yard.setYardReview( data.optInt("yardevanum", 0));
						// The favorable rate is read as an int and drives both the stars and the
						// score text in setImageBanner.
						yard.setYardRate(data.optInt("yardfavorablerate", 0));
						
						yard.setOrderIntroduce(data.optString("yardbookinfo", ""));
						yard.setBasicIntroduce(data.optString("yardinfo", ""));
						yard.setFeatureIntroduce(data.optString("yardfeature", ""));
						yard.setPaymentInstroduce(data.optString("yardpayinfo", ""));
						yard.setPriceInstroduce(data.optString("yardpriceinfo", ""));
						yard.setExitInstroduce(data.optString("yardoutbookinfo", ""));
						
						JSONArray commentArray = data.optJSONArray("gdyardevalList");
						// Unlike the image and room lists, comment parsing has no inner try, so a
						// non-object entry throws to the outer catch, and neither banner nor map
						// is built.
						if (commentArray != null) {
							List<Comment> commentList = new ArrayList<Comment>();
							for (int i = 0; i < commentArray.length(); i++) {
								JSONObject commentObj = (JSONObject) commentArray
										.get(i);
								Comment comment = new Comment();
							
								comment.setCommentId(commentObj.optLong("id", 0));
								comment.setCommentMessage(commentObj.optString("evalcontext", ""));
								comment.setCommentDate(commentObj.optString("evaldate", ""));
								comment.setStarLevel(commentObj.optInt("evaltotal", 0));
								comment.setUserId(commentObj.optLong("userid", 0));
								comment.setUserName(commentObj.optString("username", ""));
								comment.setHeadUrl(commentObj.optString("userheadimage", ""));
								
								JSONArray commentImageArray = commentObj.optJSONArray("gdyardevalimageList");
								if (commentImageArray != null) {
									List<String> commentImageList = new ArrayList<String>();
									for (int g = 0; g < commentImageArray.length(); g++) {
										JSONObject commentImageObj = (JSONObject) commentImageArray.get(g);
										commentImageList.add(commentImageObj.optString("imageurl", ""));
									}
									comment.setImageList(commentImageList);
								}
								commentList.add(comment);
							}
							yard.setCommentList(commentList);
						}
						
						// The banner comes first: if it throws, setUpMap never runs, and the outer
						// catch shows the failure toast.
						setImageBanner();
						setUpMap();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Every exception from parsing, the banner or the map ends here as one generic
					// failure toast.
					Toast.makeText(YardDetailActivity.this, "获取小院详情失败！", Toast.LENGTH_LONG).show();
				}
				break;
			// Any non-1 code shows the server's message, or an empty toast if the message is
			// missing.
			default:
				Toast.makeText(YardDetailActivity.this, response.optString("message","") , Toast.LENGTH_LONG).show();
				break;
			}
		}
		
		@Override
		public void onFailure() {
			Toast.makeText(YardDetailActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
		}
	});
}

/**
 * 在地图上添加marker
 */
private void addMarkersToMap() {
	// Builds one marker at the yard's stored coordinates, then centers the camera on it at zoom
	// 14.
	markerOption = new MarkerOptions();
	// The value stored as the yard's longitude goes into LatLng's first (latitude) argument, and
	// the stored latitude into the second. Both navigation URIs use the same pairing, so keep all
	// three in step. A missing field defaults to "0.0", while a non-numeric string such as an
	// empty one makes Double.valueOf throw. The catch in setData then shows a failure toast, and no
	// marker is added.
	latLng = new LatLng(Double.valueOf(yard.getYardLongitude()),  
			Double.valueOf(yard.getYardLatitude()));
	markerOption.position(latLng);
	markerOption.draggable(true);// 设置marker可拖动
	markerOption.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.map_home_blue));

	aMap.addMarker(markerOption);
	// Centering and zooming are two separate camera moves: first the position changes, then the
	// zoom level.
	aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
}

@Override
public void onResume() {
	super.onResume();
	mapView.onResume();
	// Page statistics start and end in step with onResume and onPause under the activity's simple
	// name.
	MobclickAgent.onPageStart("YardDetailActivity"); 
}

@Override
public void onPause() {
	super.onPause();
	mapView.onPause();
	MobclickAgent.onPageEnd("YardDetailActivity"); 
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	mapView.onSaveInstanceState(outState);
}

@Override
protected void onDestroy() {
	super.onDestroy();
	mapView.onDestroy();
	// Stops the banner timer so the Runnable does not keep reposting itself after the activity is
	// gone.
	mHandler.removeCallbacks(mRunable);
}

/**
 * The banner page the timer moves from; it is shared by the Runnable, the Handler and the page
 * listener.
 */
private int currentItem = 300;
/**
 * Each message's what field carries the target page number that the Runnable sent.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		// Pages are changed here, on the main thread, from the number in the message.
		mViewPager.setCurrentItem(msg.what);
		super.handleMessage(msg);
	}
};

	/**
	 * Reposts itself first, so the 3-second cycle goes on, then raises currentItem and sends the
	 * Handler a message with it.
	 */
	private Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(mRunable, 3000);
			currentItem++;
			mHandler.sendEmptyMessage(currentItem);
		}
	};
	@Override
	public void onClick(View v) {
		// Until the details have loaded, yard is null and only back and follow act.
		if (yard == null && v.getId() != R.id.yard_details_back && v.getId() != R.id.yard_details_guanzhu) {
			return;
		}
		// One intent is shared by the branches that start another page; back, follow and the
		// dialogs never use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.yard_details_back:
			finish();
			break;
		case R.id.yard_details_guanzhu:
			  // Reads the login state at click time, so a user who logged in elsewhere can follow
			  // without being sent to the login page.
			  if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
				  addFocus();
				}else{
					 getLogin();
				}
			break;
		case R.id.yard_details_yard_more_comment:
			intent.putExtra("yardId", yardId);
			// Passes the review count, not the favorable rate, under the "rate" key.
			intent.putExtra("rate", yard.getYardReview());
			intent.setClass(this, CommentListActivity.class);
			startActivity(intent);
			break;
		case R.id.yard_details_reservation:
			// The reservation page gets the room count, both prices, the name and the parsed room
			// list; the list is passed as Serializable, so House must be serializable for this to
			// work.
			intent.putExtra("yardHomeNum", yard.getYardHomeNum());
			intent.putExtra("yardPrice", yard.getYardPrice());
			intent.putExtra("yardHomePrice", yard.getYardHomePrice());
			intent.putExtra("yardId", yardId);
			intent.putExtra("yardName", yard.getYardName());
			intent.putExtra("houseList",(Serializable)yard.getHouseList());
			intent.setClass(this, ReservationActivity.class);
			startActivity(intent);
			break;
		case R.id.yard_detail_order_introduce:
			showIntroduceDialog("预定介绍",yard.getOrderIntroduce());
			break;
		case R.id.yard_detail_payment_introduce:
			showIntroduceDialog("支付介绍",yard.getPaymentInstroduce());
			break;
		case R.id.yard_detail_price_introduce:
			showIntroduceDialog("价格介绍",yard.getPriceInstroduce());
			break;
		case R.id.yard_detail_exit_introduce:
			showIntroduceDialog("退订介绍",yard.getExitInstroduce());
			break;
		default:
			break;
		}
		// The base class also sees every click, after this switch has handled it.
		super.onClick(v);
	}
	
	/**
	 * Sends the stored user id rather than the userId field, so it works even if the field still
	 * holds 0 from before a login.
	 */
	private void addFocus() {
		RequestMethondUtils.addFocus(SharePreferenceUtils.getInstance(YardDetailActivity.this).getUserId(),yardId, new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("关注：=",response.toString());
				int resultCode = response.optInt("code", 0);
				switch (resultCode) {
				case 1:
					// The server returns the new state: 0 means now unfollowed and 1 means now
					// followed, so the same button toggles. Other values change nothing.
					int data = response.optInt("data", 0);
					switch (data) {
					case 0:
						mGuanzhu.setText("关注");
						Toast.makeText(YardDetailActivity.this, "取消关注！", Toast.LENGTH_LONG).show();
						break;
					case 1:
						mGuanzhu.setText("已关注");
						Toast.makeText(YardDetailActivity.this, "关注成功！", Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
					break;
				default:
					Toast.makeText(YardDetailActivity.this, response.optString("message","") , Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(YardDetailActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login the page reloads as that user, so the label shows its follow state. The
		// banner's views, its timer and the marker are dropped first, as setData builds them anew.
		if (requestCode == REQUEST_LOGIN_CODE && resultCode == RESULT_OK) {
			initData();
			imageViewList.clear();
			mHandler.removeCallbacks(mRunable);
			// Removes the old marker so the reload does not leave two on the map.
			aMap.clear();
			setData();
		}
	}

	/**
	 * Opens the login page for a result, so onActivityResult can reload the page afterwards.
	 */
	private void getLogin() {
		Intent intent = new Intent();
		intent.setClass(YardDetailActivity.this, LoginActivity.class);
		startActivityForResult(intent,REQUEST_LOGIN_CODE);
	}
	/**
	 * Opens a dialog with the given title and introduction text taken from the loaded yard.
	 */
	private void showIntroduceDialog(String title,String message) {
		IntroduceDialog introDialog = new IntroduceDialog(this, R.style.CustomDialogStyle);
		introDialog.showDialog();
		introDialog.setTitle(title);
		introDialog.setMessage(message);
	}
	
	private SelectMapPopwidow mapWindow;
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Opens a new chooser each time the marker is tapped; itemsOnClick dismisses it after any
		// choice.
		mapWindow = new SelectMapPopwidow(YardDetailActivity.this, itemsOnClick);
		mapWindow.showAtLocation(mapView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return false;
	}
	/**
	 * Handles the chooser's buttons: each map button checks whether its app package is installed,
	 * then either launches it with the yard's location or shows a toast.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent();
			switch (v.getId()) {
			case R.id.select_map_pop_gaode:
				if (isInstalled("com.autonavi.minimap")) {
					// The coordinates go in the same swapped order as the marker, and the address
					// is put into the URI as it is.
					i.setData(Uri.parse("androidamap://viewMap?sourceApplication=appname"+"&poiname="+yard.getYardAddress()+"&lat="+yard.getYardLongitude()+"&lon="+yard.getYardLatitude()+"&dev=0"));
						startActivity(i);
					} else {
						Toast.makeText(YardDetailActivity.this,
								"对不起！您还没有安装高德地图手机客户端\n请安装完重试！", Toast.LENGTH_LONG).show();
					}
				break;
			case R.id.select_map_pop_baidu:
				if (isInstalled("com.baidu.BaiduMap")) {
					try {
						// Builds a driving-route intent from the user's stored location to the
						// yard, with the destination in the same swapped order as the marker.
						Intent intent = Intent
								.getIntent("intent://map/direction"
										+ "?origin=latlng:"
										+ SharePreferenceUtils.getInstance(YardDetailActivity.this).getLatitude()  + ","
										+ SharePreferenceUtils.getInstance(YardDetailActivity.this).getLongitude()
										+ "|name:我的位置&destination=latlng:"
										+yard.getYardLongitude()+ ","
										+ yard.getYardLatitude()+ "|name:"+yard.getYardAddress()+"&mode=driving&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(YardDetailActivity.this,
							"对不起！您还没有安装百度地图手机客户端\n请安装完重试！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			// Dismissed after every choice, including a failed parse or a missing app, so the
			// chooser never stays open.
			mapWindow.dismiss();
		}

	};
	private boolean isInstalled(String packageName) {
		// An app counts as installed when the package manager knows it; the manifest's queries name both.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
