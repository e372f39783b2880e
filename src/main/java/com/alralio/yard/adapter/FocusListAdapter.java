/*
 * Binds Yard objects to the footprint row layout for followed yards: name, feature text, image
 * grid, a month and day badge from the yard's date, and a focus icon. Tapping the icon sends
 * addFocus with the stored user id and the yard id; a code-1 reply removes that yard from the list
 * and redraws. Tapping the title or the row opens YardDetailActivity. Rows reuse views through a
 * ViewHolder kept in the tag. add swaps the backing list; addAll appends to it.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.activity.YardDetailActivity;
import com.alralio.yard.custom.MyGridView;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** 
 * 关注列表适配器
 */
public class FocusListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list by reference, so a successful focus tap also removes the yard from
	 * the caller's list.
	 */
	private List<Yard> yardList;

	private LayoutInflater mInflater;

	static class ViewHolder {
		TextView title;
		TextView message;
		MyGridView gridview;
		TextView mMonth;
		TextView mDay;
		ImageView mFocus;

	}

	public FocusListAdapter(Context context, List<Yard> yardList) {
		this.context = context;
		this.yardList = yardList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return yardList.size();
	}

	/**
	 * Swaps in the given list; later addAll calls and removals act on it.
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
	 * The position doubles as the id, so ids shift when a yard is removed.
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
			holder.mFocus = (ImageView) convertView
					.findViewById(R.id.footprint_listview_item_focus);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made visible on every bind; this adapter never hides it.
		holder.mFocus.setVisibility(View.VISIBLE);
		
		holder.title.setText(yardList.get(position).getYardName());
		holder.message.setText(yardList.get(position).getYardFeature());

		// A new grid adapter is built on each bind; taps on grid images are not handled in this
		// adapter.
		holder.gridview.setAdapter(new PicGridAdapter(context, yardList.get(
				position).getYardImageList(), 0));
		
		try {
			  // Needs a "yyyy-MM-dd HH:mm:ss" string. A bad or null date lands in the catch, which
			  // only logs and leaves the badge text as it was.
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  Date date = new Date();
			  date = sdf.parse(yardList.get(position).getDate());
			  String month="";
			  // Months count from zero: 0 becomes 一月, and 11 becomes 十二月.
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
			
			// The day is padded to two digits: 3 shows 03, and 23 shows 23.
			if (date.getDate() > 9) {
				holder.mDay.setText(date.getDate() + "");
			} else {
				holder.mDay.setText("0" + date.getDate());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.mFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at tap time from the position bound with this row. The same object is later
				// passed to remove.
				final Yard yard = yardList.get(position);
				// Nothing changes on screen until the reply arrives. A network failure only shows
				// a toast, and the yard stays in the list.
				RequestMethondUtils.addFocus(SharePreferenceUtils.getInstance(context).getUserId(), yard.getYardId(), new RequestMethondUtils.CallBack() {
					
					@Override
					public void onSuccess(JSONObject response) {
						// Logs the whole reply before its code is checked.
						Log.i("关注：=", response.toString());
						switch (response.optInt("code", 0)) {
						case 1:
							// Code 1 drops the tapped yard wherever it now stands, as an earlier
							// answer may have moved it. notifyDataSetChanged then rebinds the rows
							// that follow with new positions.
							yardList.remove(yard);
							notifyDataSetChanged();
							break;

						default:
							// Any code other than 1, including a missing one read as 0, shows the
							// server message, which may be empty.
							Toast.makeText(context, response.optString("message", ""), Toast.LENGTH_LONG).show();
							break;
						}
					}
					
					@Override
					public void onFailure() {
						Toast.makeText(context, "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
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

	private void addFocus(long yardId) {
		
	}

}
