/*
 * Lists yards with a cover image, a corner badge, name, address, a summary line, a star rating, a
 * numeric score and a home price. Rows are reused through a ViewHolder kept in the view tag. The
 * first image path is loaded through ImageLoader, and the badge and rating are worked out from
 * flags and the rate on each bind. Tapping a row starts YardDetailActivity with the yard's id as
 * the "yardId" extra. add replaces the list and addAll appends to it.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.YardDetailActivity;
import com.alralio.yard.entity.Yard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class YardListAdapter extends BaseAdapter{
	private Context context;
	private List<Yard> mList;
	private LayoutInflater mInflater;
	
	public YardListAdapter(Context context,List<Yard> mList) {
		this.context = context;
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	/**
	 * Holds the caller's list itself, so changes the caller makes later show up after the next
	 * refresh.
	 */
	public void add(List<Yard> list) {
		this.mList = list;
		notifyDataSetChanged();
	}
	/**
	 * Appends into the current list, which must therefore be mutable.
	 */
	public void addAll(Collection mCollection) {
		this.mList.addAll(mCollection);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_listview_yard, null);
			holder =new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.yard_listview_item_image);
			holder.address = (TextView) convertView.findViewById(R.id.yard_listview_item_address);
			holder.name = (TextView) convertView.findViewById(R.id.yard_listview_item_name);
			holder.type = (TextView) convertView.findViewById(R.id.yard_listview_item_type);
			holder.message = (TextView) convertView.findViewById(R.id.yard_listview_item_message);
			holder.focus = (ImageView) convertView.findViewById(R.id.yard_listview_item_focus);
			holder.bar = (RatingBar) convertView.findViewById(R.id.yard_listview_item_ratingbar);
			holder.score = (TextView) convertView.findViewById(R.id.yard_listview_item_score);
			holder.price = (TextView) convertView.findViewById(R.id.yard_listview_item_price);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Options are rebuilt on every bind; one placeholder covers loading, an empty URI and a
		// failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.moren_3)			//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.moren_3)	//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.moren_3)		//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)						//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)							//设置下载的图片是否缓存在SD卡中
		.build();
		// Only the first image path is used, appended to Constant.HTTP_URL. A yard with no images
		// passes no URI, which shows the placeholder.
		List<String> images = mList.get(position).getYardImageList();
		ImageLoader.getInstance().displayImage(images == null || images.isEmpty() ? null : Constant.HTTP_URL + images.get(0), holder.image,options);
		// The self flag outranks the general flag. The GONE branch is needed so that a recycled
		// view does not keep a badge from another yard.
		if(mList.get(position).getYardSelfFlag() == 1) {
			holder.focus.setVisibility(View.VISIBLE);
			holder.focus.setImageResource(R.drawable.left_coner_2);
		}
		else if(mList.get(position).getYardFlag() == 1){
			holder.focus.setVisibility(View.VISIBLE);
			holder.focus.setImageResource(R.drawable.left_coner_1);
		}
		else {
			holder.focus.setVisibility(View.GONE);
		}
		holder.address.setText(mList.get(position).getYardAddress());
		holder.name.setText(mList.get(position).getYardName());
		// Joins the three yard fields with " | "; null fields show as "null".
		holder.type.setText(mList.get(position).getYardType()+" | "+mList.get(position).getYardFeature()+" | "+mList.get(position).getYardFacility());
		holder.message.setText(mList.get(position).getYardRate()+"%好评 | "+mList.get(position).getYardReview()+"点评");
		int rate = mList.get(position).getYardRate();
		// Five buckets of 20: a rate of 20 or less, including 0, gives 1 star; 65 gives 4;
		// anything above 80 gives 5.
		if(rate <= 20) {
			holder.bar.setRating(1);
		}
		else if(rate > 20 && rate <= 40) {
			holder.bar.setRating(2);
		}
		else if(rate > 40 && rate <= 60) {
			holder.bar.setRating(3);
		}
		else if(rate > 60 && rate <= 80) {
			holder.bar.setRating(4);
		}
		else {
			holder.bar.setRating(5);
		}
		// Reads the rate as tenths: 87 gives "8.7" and 100 gives 100/10 = 10, so the else branch
		// shows "10" with no decimal.
		if(rate / 10 < 10){
			holder.score.setText(rate/10+"."+rate%10);
		}
		else {
			holder.score.setText(rate/10+"");
		}
		holder.price.setText("¥"+mList.get(position).getYardHomePrice());
		// The listener reads the list at click time, so it opens whichever yard sits at that
		// position then.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("yardId", mList.get(position).getYardId());
				intent.setClass(context, YardDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views so each bind skips findViewById; focus holds the corner badge and bar
	 * the star rating.
	 */
	static class ViewHolder{
		ImageView image;			// 场地图片
		TextView name, address;	// 场地名称和地址
		TextView type;				// 场地类型
		TextView message;
		ImageView focus;
		TextView score;
		RatingBar bar;
		TextView price;
	}
}
