/*
 * Gives the pager the fragments of a caller-owned list in order, with one page per element.
 * FragmentPagerAdapter calls getItem only for pages whose fragment it does not already hold.
 */
package com.alralio.yard.adapter;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 首页 ViewPager 的适配器：按顺序显示给定的几个 Fragment，页数就是列表的长度。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;   //各页的Fragment

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
