/*
 * Shows five fragment pages in a ViewPager, with a bottom bar of five tabs and a sliding
 * underline. setUpView builds the fragment list, sizes the underline to one fifth of the screen
 * width and attaches the page listener. Tapping a tab moves the pager, and each page change, from
 * a tap or a swipe, reaches changeState to highlight that tab's title, while onPageScrolled moves
 * the underline on every scroll step. A back press first shows a toast and only exits when
 * repeated within two seconds.
 */
package com.alralio.yard.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.ServicesActivity;
import com.alralio.yard.adapter.MyFragmentPagerAdapter;
import com.alralio.yard.fragment.AnDeFragment;
import com.alralio.yard.fragment.CunKouFragment;
import com.alralio.yard.fragment.HeZuoSheFragment;
import com.alralio.yard.fragment.SouSuoFragment;
import com.alralio.yard.fragment.YardFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The deprecation suppression covers calls such as Display.getWidth, Resources.getColor and
 * ViewPager.setOnPageChangeListener.
 */
@SuppressLint("ResourceAsColor")
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity 
{
	
	private ImageView mCunkouImage;//村口标签图片
	private ImageView mYuanZiImage;//家园标签图片
	private ImageView mSouSuoImage;//搜索标签图片
	private ImageView mHeZuoSheImage;//合作社标签图片
	private ImageView mAnDeImage;//消息标签图片
	/**
	 * Title views recolored and rescaled by changeState; their index 0 to 4 follows the fragment
	 * order in setUpView.
	 */
	private TextView mCunkouTitle;//村口标签文字
	private TextView mYuanZiTitle;//家园标签文字
	private TextView mSouSuoTitle;//搜索标签文字
	private TextView mHeZuoSheTitle;//合作社标签文字
	private TextView mAnDeTitle;//消息标签文字
	/**
	 * Tap targets for the tabs; onClick maps each one to a pager index.
	 */
	private FrameLayout mCunkouLayout;//村口显示区域标题
	private FrameLayout mYuanZiLayout;//家园显示区域标题
	private FrameLayout mSouSuoLayout;//搜索显示区域标题
	private FrameLayout mHeZuoSheLayout;//合作社显示区域标题
	private FrameLayout mAnDeLayout;//消息显示区域标题
	
	/**
	 * Underline under the selected tab; its width is set to line_width and it is moved by
	 * translationX.
	 */
	private View line;
	private ViewPager mViewpager;
	/**
	 * Order fixes the tab indexes: 0 CunKou, 1 Yard, 2 SouSuo, 3 HeZuoShe, 4 AnDe, matching
	 * changeState and onClick.
	 */
	private ArrayList<Fragment> fragmentList;
	
	/**
	 * One tab's width in pixels: screen width divided by page count, with integer division
	 * dropping the remainder, e.g. 1080 / 5 = 216.
	 */
	private int line_width;
	
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long exitTime=0;//首页返回退出逻辑
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initInfo();
		setUpView();
	}
	
	//获取各控件id
	private void initInfo()
	{
		mViewpager=(ViewPager) findViewById(R.id.main_viewpager);
		line=(View) findViewById(R.id.main_bottom_line);
		mCunkouTitle=(TextView) findViewById(R.id.main_cunkou_title);
		mYuanZiTitle=(TextView) findViewById(R.id.main_yuanzi_title);
		mSouSuoTitle=(TextView) findViewById(R.id.main_sousuo_title);
		mHeZuoSheTitle=(TextView) findViewById(R.id.main_hezuoshe_title);
		mAnDeTitle=(TextView) findViewById(R.id.main_ande_title);
		mCunkouLayout=(FrameLayout) findViewById(R.id.main_cunkou_layout);
		mYuanZiLayout=(FrameLayout) findViewById(R.id.main_yuanzi_layout);
		mSouSuoLayout=(FrameLayout)  findViewById(R.id.main_sousuo_layout);
		mHeZuoSheLayout=(FrameLayout) findViewById(R.id.main_hezuoshe_layout);
		mAnDeLayout=(FrameLayout)  findViewById(R.id.main_ande_layout);
		
		//添加点击事件监听器
		mCunkouLayout.setOnClickListener(this);
		mYuanZiLayout.setOnClickListener(this);
		mSouSuoLayout.setOnClickListener(this);
		mHeZuoSheLayout.setOnClickListener(this);
		mAnDeLayout.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Group 1, id 1, order 1; the attached intent opens ServicesActivity when the item is
		// chosen.
		MenuItem menuItem1=menu.add(1,1, 1, "服务器设置");
		Intent intent=new Intent(this, ServicesActivity.class);
		menuItem1.setIntent(intent);
	
		// Returning true lets the menu be shown.
		return true;
	}

	//配置界面及参数
	private void setUpView() 
	{
		fragmentList=new ArrayList<Fragment>();
		fragmentList.add(new CunKouFragment());
		fragmentList.add(new YardFragment());
		fragmentList.add(new SouSuoFragment());
		fragmentList.add(new HeZuoSheFragment());
		fragmentList.add(new AnDeFragment());
		
		//获取下标签横线的长度
		line_width=getWindowManager().getDefaultDisplay().getWidth()/fragmentList.size();
		line.getLayoutParams().width=line_width;
		// Needed so the width written into the existing layout params takes effect.
		line.requestLayout();  //重新布局
		
		// The limit counts pages on each side of the current one, so with five pages all of them
		// stay loaded and none is torn down while swiping.
		mViewpager.setOffscreenPageLimit(5);//预加载的页面数
		mViewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mViewpager.setCurrentItem(0);//设置当前显示的界面
		// Called directly because the listener is attached only afterwards and would miss this
		// first selection.
		changeState(0);
		//给Viewpager设置滑动状态监听器
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{	
			@Override
			public void onPageSelected(int position) //当页面被选中
			{
				changeState(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) //页面滑动过程中
			{
				//线条移动的位置
				float tagerX=(line_width*position)+(positionOffsetPixels/fragmentList.size());
				// Duration 0 applies the position at once, so the line follows the finger without
				// lag.
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
		});
		
	}
	
	//改变文字颜色及大小
	private void changeState(int position)
	{
		// Gives the title at position the pressed color and a 1.2 scale over 200 ms, and returns
		// the other four to the normal color and scale 1.0; a position outside 0 to 4 changes
		// nothing.
		switch (position) 
		{
		// Every case sets all five titles, so the previous highlight is cleared without knowing
		// which tab it was on.
		case 0:
			
			mCunkouTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_pressed)); 
			mYuanZiTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mSouSuoTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mHeZuoSheTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mAnDeTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			
			// 1.2 enlarges the selected title by a fifth; the others go back to 1.0 from whatever
			// scale they had.
			ViewPropertyAnimator.animate(mCunkouTitle).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mCunkouTitle).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleY(1.0f).setDuration(200);
		
			break;
		case 1:
			
			mCunkouTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mYuanZiTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_pressed)); 
			mSouSuoTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mHeZuoSheTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mAnDeTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			
			ViewPropertyAnimator.animate(mCunkouTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mCunkouTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleY(1.0f).setDuration(200);
			
			break;
		case 2:
			
			mCunkouTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mYuanZiTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mSouSuoTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_pressed));
			mHeZuoSheTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mAnDeTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			
			ViewPropertyAnimator.animate(mCunkouTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mCunkouTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleY(1.0f).setDuration(200);
			
			break;
		case 3:
			
			mCunkouTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mYuanZiTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mSouSuoTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mHeZuoSheTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_pressed));
			mAnDeTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			
			ViewPropertyAnimator.animate(mCunkouTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mCunkouTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleY(1.0f).setDuration(200);
			
			break;
		case 4:
			
			mCunkouTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mYuanZiTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal)); 
			mSouSuoTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mHeZuoSheTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_normal));
			mAnDeTitle.setTextColor(getResources().getColor(R.color.main_bottom_lable_color_pressed)); 
			
			ViewPropertyAnimator.animate(mCunkouTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mCunkouTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mYuanZiTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mSouSuoTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mHeZuoSheTitle).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(mAnDeTitle).scaleY(1.2f).setDuration(200);
			
			break;

		default:
			break;
		}
	}
	
	
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so Umeng can time the visit.
		MobclickAgent.onPageStart("MainActivity");
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
	}
	
	
	@Override
	public void onClick(View v) 
	{
		// Only sets the pager index; the title colors and the underline update through the page
		// listener as the pager moves.
		switch (v.getId())
		{
		case R.id.main_cunkou_layout://村口界面
			
			mViewpager.setCurrentItem(0);
			
			break;
		
		case R.id.main_yuanzi_layout://家园界面
			
			mViewpager.setCurrentItem(1);
			
			break;
			
		case R.id.main_sousuo_layout://搜索界面
			
			mViewpager.setCurrentItem(2);
			
			break;
		case R.id.main_hezuoshe_layout://合作社
			
			mViewpager.setCurrentItem(3);
			
			break;
			
		case R.id.main_ande_layout://消息界面
			
			mViewpager.setCurrentItem(4);
			
			break;

		default:
			break;
		}
		// Every click also reaches BaseActivity.onClick after the switch.
		super.onClick(v);
	}
	
	
	//首页返回退出逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only key-down back presses are handled here; other keys go straight to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			// Example: a press at 10000 ms sets exitTime to 10000; a second press at 11500 is
			// within 2000 ms and exits, while one at 12500 only repeats the toast and resets the
			// time.
			if((System.currentTimeMillis()-exitTime)>2000)
			{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				exitTime=System.currentTimeMillis();
				// Consuming the event keeps the default back handling from closing the activity on
				// the first press.
				return true;
			}
			// Ends the Umeng profile sign-in before ActivityManager.restartPackage is called on
			// this app's package; the event then also goes on to super.onKeyDown.
			MobclickAgent.onProfileSignOff();
			ActivityManager am=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
		return super.onKeyDown(keyCode, event);
	}


}
