/*
 * Shows a list of server images full screen. The adapter makes one ImageView per page from
 * imageList and the root address. The indicator text is set once at start and then by the
 * page-change listener.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Full-screen pager of the images in the "imageList" extra (paths under Constant.HTTP_URL),
 * opened at the "position" extra, with an "n/total" indicator.
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager mPager;
	private TextView mIndicator;//页码指示
	private ImageButton mBack;
	private List<String> imageList;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// The extra must be a serializable List of path strings; the cast is unchecked.
		imageList = (List<String>) getIntent().getSerializableExtra("imageList");
		// The launcher icon stands in while loading, for an empty path and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// initView sets the adapter, which must exist before setCurrentItem below.
		initView();
		setListener();
		int position = getIntent().getIntExtra("position", 0);
		mPager.setCurrentItem(position);
		// Called directly because the pager does not report selecting the page it already shows,
		// such as position 0.
		showIndicator(position);
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mBack = (ImageButton) findViewById(R.id.detail_pager_back);
		mPager.setAdapter(new ImagePagerAdapter());
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	//显示“当前页/总页数”
	private void showIndicator(int position) {
		// Positions start at 0, so the first of five images reads "1/5".
		mIndicator.setText((position + 1) + "/" + imageList.size());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImagePagerActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImagePagerActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_pager_back://返回
			finish();
			break;
		}
		super.onClick(v);
	}

	/**
	 * One ImageView per image, loaded by the image loader.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built for every page the pager asks for; destroyItem removes it when
			// the pager drops that page.
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each stored path is appended to the root address as it is, so it must start with a
			// slash.
			ImageLoader.getInstance().displayImage(Constant.HTTP_URL + imageList.get(position), image, options);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
