/*
 * Binds each Yard to a footprint row that shows its name and feature, a grid of its images, and a
 * month label and two-digit day taken from the yard's date string. Rows are recycled through a
 * ViewHolder kept in the view tag, so every bind resets text and listeners on views that may have
 * shown an earlier position. Tapping a grid image opens ImagePagerActivity at that image. Tapping
 * the title or the row opens YardDetailActivity for the yard id, and the share button opens a
 * one-key share sheet.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.ImagePagerActivity;
import com.alralio.yard.activity.YardDetailActivity;
import com.alralio.yard.custom.MyGridView;
import com.alralio.yard.entity.Yard;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FootprintListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list read by every getView; add swaps it for another list, while addAll appends to
	 * it in place.
	 */
	private List<Yard> yardList;
	private LayoutInflater mInflater;
	

	public FootprintListAdapter(Context context, List<Yard> yardList) {
		super();
		this.context = context;
		this.yardList = yardList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return yardList.size();
	}

	/**
	 * Replaces the backing list with mList instead of appending to it, so later addAll calls
	 * modify mList itself.
	 */
	public void add(List<Yard> mList) {
    	this.yardList = mList;
    	notifyDataSetChanged();
    }
  

    /**
     * Appends in place, so the current list must support addAll or the List contract lets it throw
     * UnsupportedOperationException.
     */
    public void addAll(Collection c) {
        yardList.addAll(c);
        notifyDataSetChanged();
    }

	@Override
	public Object getItem(int position) {
		return yardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list changes.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a fresh row; recycled rows reuse the
		// holder saved in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listivew_footprint,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_title);
			holder.message = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_message);
			holder.mGridview = (MyGridView) convertView
					.findViewById(R.id.footprint_listview_item_gridview);
			holder.share = (ImageButton) convertView
					.findViewById(R.id.footprint_listview_item_share);
			holder.mMonth = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_month);
			holder.mDay = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_day);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.share.setVisibility(View.VISIBLE);
		holder.title.setText(yardList.get(position).getYardName());
		holder.message.setText(yardList.get(position).getYardFeature());
		// A new grid adapter is created on every bind so that a recycled grid shows this row's
		// images.
		holder.mGridview.setAdapter(new PicGridAdapter(context, yardList
				.get(position).getYardImageList(), 0));

		// The listener captures position, so a tap sends this row's whole image list plus the
		// tapped index arg2 to the pager; the list is cast to Serializable so it can go in as an
		// extra.
		holder.mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("position", arg2);
				intent.putExtra("imageList", (Serializable) yardList
						.get(position).getYardImageList());
				intent.setClass(context, ImagePagerActivity.class);
				context.startActivity(intent);
			}
		});
		
		try {
			// Dates must match yyyy-MM-dd HH:mm:ss; a parse failure only prints its stack trace,
			// and the month and day are not set for this bind.
			SimpleDateFormat sd = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			date = sd.parse(yardList.get(position).getDate());
			String month = "";
			// Date.getMonth is zero-based, so 0 maps to the first month's label and 11 to the
			// twelfth.
			switch (date.getMonth()) {
			case 0:
				month = "一月";
				break;
			case 1:
				month = "二月";
				break;
			case 2:
				month = "三月";
				break;
			case 3:
				month = "四月";
				break;
			case 4:
				month = "五月";
				break;
			case 5:
				month = "六月";
				break;
			case 6:
				month = "七月";
				break;
			case 7:
				month = "八月";
				break;
			case 8:
				month = "九月";
				break;
			case 9:
				month = "十月";
				break;
			case 10:
				month = "十一月";
				break;
			case 11:
				month = "十二月";
				break;
			}
			holder.mMonth.setText(month);
			// Pads single-digit days: the 5th shows as 05 and the 12th as 12.
			if(date.getDate()>9){
				holder.mDay.setText(date.getDate()+"");
			}else {
				holder.mDay.setText("0"+date.getDate());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Sharing does not use the row, so every row shares the same fixed content.
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		
		holder.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("yardId", yardList.get(position).getYardId());
				intent.setClass(context, YardDetailActivity.class);
				context.startActivity(intent);
			}
		});
		
		// Tapping the row or the title opens the same detail screen with the same yardId extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("yardId", yardList.get(position).getYardId());
				intent.setClass(context, YardDetailActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	
	
	static class ViewHolder {
		TextView title; 
		TextView message;
		MyGridView mGridview;
		ImageButton share;
		TextView mMonth;
		TextView mDay;
	}
	

	/**
	 * Initialises ShareSDK, then builds a OnekeyShare sheet whose title, text, comment and site
	 * come from the app name and fixed strings, with the title URL, URL and site URL all pointing
	 * at the same page under Constant.HTTP_URL and a local image file path.
	 */
	private void showShare() {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(context.getString(R.string.app_name));
		oks.setTitleUrl(Constant.HTTP_URL + "/gd/web/index");
		oks.setText("一院一世界");
		oks.setImagePath("/sdcard/yard.jpg");
		oks.setUrl(Constant.HTTP_URL + "/gd/web/index");
		oks.setComment("一院一世界");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(Constant.HTTP_URL + "/gd/web/index");
		oks.show(context);
	}
	
}
