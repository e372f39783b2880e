/*
 * Binds Yard objects to the footprint row layout for an evaluation list: star rating, name,
 * feature text, image grid, and a month and day badge parsed from the yard's date. Rows reuse
 * views through a ViewHolder kept in the tag. Tapping a grid image opens ImagePagerActivity at
 * that index. Tapping the title or the row opens YardDetailActivity with the yard id. add swaps
 * the backing list; addAll appends to it.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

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

/** 
 * 评价列表适配器
 */
public class EvaluationListAdapter extends BaseAdapter {
	private Context context;
	private List<Yard> yardList;

	private LayoutInflater mInflater;

	/**
	 * Uses the same footprint layout ids as FocusListAdapter; this adapter shows the rating bar
	 * where that one shows the focus icon.
	 */
	static class ViewHolder {
		TextView title;
		TextView message;
		MyGridView gridview;
		TextView mMonth;//月
		TextView mDay;//日
		RatingBar mbar;

	}

	public EvaluationListAdapter(Context context, List<Yard> yardList) {
		this.context = context;
		this.yardList = yardList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return yardList.size();
	}

	/**
	 * Swaps in the given list; later addAll calls append to that list.
	 */
	public void add(List<Yard> mList) {
		yardList = mList;
		notifyDataSetChanged();
	}

	public void addAll(Collection mList) {
		yardList.addAll(mList);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return yardList.get(position);
	}

	/**
	 * The position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listivew_footprint,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_title);
			holder.message = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_message);
			holder.gridview = (MyGridView) convertView
					.findViewById(R.id.footprint_listview_item_gridview);
			holder.mMonth = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_month);
			holder.mDay = (TextView) convertView
					.findViewById(R.id.footprint_listview_item_day);
			holder.mbar = (RatingBar) convertView
					.findViewById(R.id.footprint_listview_item_ratingbar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made visible on every bind; this adapter never hides it.
		holder.mbar.setVisibility(View.VISIBLE);
		holder.mbar.setRating(yardList.get(position).getYardStar());
		
		holder.title.setText(yardList.get(position).getYardName());
		holder.message.setText(yardList.get(position).getYardFeature());

		// A new grid adapter is built on each bind, with 0 as the third argument, as in the
		// comment list.
		holder.gridview.setAdapter(new PicGridAdapter(context, yardList.get(
				position).getYardImageList(), 0));

		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Intent it = new Intent();
				it.putExtra("position", index);
				it.putExtra("imageList", (Serializable) yardList.get(position)
						.getYardImageList());// 将图片列表转为Serializable以便Intent传输
				it.setClass(context, ImagePagerActivity.class);
				context.startActivity(it);
			}
		});
		try {
			  // The date must read "yyyy-MM-dd HH:mm:ss". If it fails to parse or is null, control
			  // goes to the catch, which only logs, and month and day keep whatever text they had.
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  Date date = new Date();
			  date = sdf.parse(yardList.get(position).getDate());
			  String month="";
			  // Date.getMonth counts from zero, so 0 maps to 一月 and 11 maps to 十二月.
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

					default:
						break;
					}
			holder.mMonth.setText(month);
			
			// Days below 10 get a leading zero: the 5th shows 05, and the 15th shows 15. getDate
			// gives the day of the month in the default time zone.
			if (date.getDate() > 9) {
				holder.mDay.setText(date.getDate() + "");
			} else {
				holder.mDay.setText("0" + date.getDate());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The title and the whole row both open the detail screen for the yard at the position
		// captured when this row was bound.
		holder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("yardId", yardList.get(position).getYardId() );
				intent.setClass(context, YardDetailActivity.class);
				context.startActivity(intent);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("yardId", yardList.get(position).getYardId() );
				intent.setClass(context, YardDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
