/*
 * Pager adapter for the yard detail header that seems endless. The page count is huge when there
 * are views, and each page takes the ImageView at position modulo the list size. A click on any
 * page opens PhotoAlbumActivity with the full path list, not just the tapped image.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alralio.yard.activity.PhotoAlbumActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 院子详情顶部图片adapter：无限循环（页数很大，position对图片数取模，调用者从第300页开始）。
 * 点任意一张打开相册PhotoAlbumActivity，extra imageList是全部图片路径（ArrayList&lt;String&gt;）。
 */
public class ImageBannerAdapter extends PagerAdapter {

	private Context context;
	private List<ImageView> imageViewList;
	private List<String> imageList;

	public ImageBannerAdapter(Context context, List<ImageView> imageViewList, List<String> imageList) {
		this.context = context;
		this.imageViewList = imageViewList;
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		// Zero when there are no views, so the pager never calls instantiateItem, where the modulo
		// would divide by zero.
		return imageViewList.size() == 0 ? 0 : Integer.MAX_VALUE / 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 4 views, page 302 shows view 2 and page 304 wraps back to view 0.
		ImageView imageView = imageViewList.get(position % imageViewList.size());
		// 图片少时同一个ImageView会被相邻的页复用，先从原来的父控件移除
		ViewGroup parent = (ViewGroup) imageView.getParent();
		if (parent != null) {
			parent.removeView(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The list is copied into a new ArrayList so it can go into the Intent as an
				// ArrayList extra. Every page sends the same full list, in the same order.
				intent.putExtra("imageList", new ArrayList<String>(imageList));
				intent.setClass(context, PhotoAlbumActivity.class);
				context.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：ImageView会被循环复用，在instantiateItem里移动
	}
}
