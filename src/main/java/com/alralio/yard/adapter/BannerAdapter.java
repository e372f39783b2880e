/*
 * Pager adapter that makes the home banner seem endless. The page count is huge when there are
 * images, and each page takes the ImageView at position modulo the list size. The same index picks
 * the Banner whose url a click opens with ACTION_VIEW, so imageList and bannerList are read in
 * parallel.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alralio.yard.entity.Banner;

import java.util.List;

/**
 * 首页轮播图adapter：无限循环（页数很大，position对图片数取模，调用者从第300页开始）。
 * 点一张轮播图用浏览器打开它的url（ACTION_VIEW）。
 */
public class BannerAdapter extends PagerAdapter {

	private Context context;
	private List<ImageView> imageList;
	private List<Banner> bannerList;

	public BannerAdapter(Context context, List<ImageView> imageList, List<Banner> bannerList) {
		this.context = context;
		this.imageList = imageList;
		this.bannerList = bannerList;
	}

	@Override
	public int getCount() {
		// 没有图时为0，否则足够大以便一直往后翻
		return imageList.size() == 0 ? 0 : Integer.MAX_VALUE / 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, page 300 gives index 0 and page 301 gives index 1. When the list is
		// empty, getCount returns 0, so the pager never reaches this modulo.
		final int index = position % imageList.size();
		ImageView imageView = imageList.get(index);
		// 图片少时同一个ImageView会被相邻的页复用，先从原来的父控件移除
		ViewGroup parent = (ViewGroup) imageView.getParent();
		if (parent != null) {
			parent.removeView(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// index is captured as final, so each click opens the url of the banner at that
				// index.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerList.get(index).getUrl())));
			}
		});
		// The view is added only after it has been detached from any earlier parent, because a
		// view may have just one parent.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：ImageView会被循环复用，在instantiateItem里移动
	}
}
