/*
 * List of cooperatives. Each row shows an image loaded from Constant.HTTP_URL plus a path, a title
 * and a message, and a click opens CooperativeDetailActivity with the row's id as coopId. teamList
 * is swapped by add and grown by addAll, and getView and the click handlers always read whatever
 * list is current.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.CooperativeDetailActivity;
import com.alralio.yard.entity.Team;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

/**
 * 合作社列表adapter：图片、标题、简介。点一行打开合作社详情（extra coopId，long）。
 */
public class TeamWorkListAdapter extends BaseAdapter {

	private Context context;
	private List<Team> teamList;
	private LayoutInflater mInflater;

	public TeamWorkListAdapter(Context context, List<Team> teamList) {
		this.context = context;
		this.teamList = teamList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成调用者的列表，之后addAll追加到这个列表
	 */
	public void add(List<Team> mList) {
		// Keeps a reference to the caller's list rather than copying it, so later addAll calls
		// grow the caller's list as well.
		this.teamList = mList;
		notifyDataSetChanged();
	}

	/**
	 * 追加下一页
	 */
	public void addAll(Collection<Team> mList) {
		// Appends into the list currently held, which after add is the caller's list. Positions
		// already shown stay the same.
		this.teamList.addAll(mList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return teamList.size();
	}

	@Override
	public Object getItem(int position) {
		return teamList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_teamwork, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.teamwprk_listview_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.teamwprk_listview_item_title);
			holder.message = (TextView) convertView.findViewById(R.id.teamwprk_listview_item_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The options are rebuilt on every getView. moren_3 shows while loading, for an empty uri
		// and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren_3)
				.showImageForEmptyUri(R.drawable.moren_3)
				.showImageOnFail(R.drawable.moren_3)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// 图片路径拼在Constant.HTTP_URL后面
		ImageLoader.getInstance().displayImage(
				Constant.HTTP_URL + teamList.get(position).getImageUrl(), holder.image, options);
		holder.title.setText(teamList.get(position).getTitle());
		holder.message.setText(teamList.get(position).getMessage());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The id is read at click time, so after add or addAll it comes from the current
				// list at this position.
				intent.putExtra("coopId", teamList.get(position).getId());
				intent.setClass(context, CooperativeDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView message;
	}
}
