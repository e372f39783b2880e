/*
 * Single-choice grid of districts. Each cell shows an Address's city name, and the cell at
 * selectedPosition is highlighted. A click stores the new position, redraws the grid and posts a
 * message with what=4 to the caller's handler. selectedPosition is the only state that getView and
 * the click listeners share.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralio.yard.R;
import com.alralio.yard.entity.Address;

import java.util.List;

/**
 * 区县表格adapter：单选。点一个区县选中它（其他取消），向handler发送what=4的消息，
 * msg.getData()里"area"是区县名（"全部"表示不限区县）。
 */
public class AreaGridAdapter extends BaseAdapter {

	/**
	 * The what code the caller's handler must check to recognise an area choice.
	 */
	private static final int AREA_CODE = 4;

	private Context context;
	private List<Address> areaList;
	private Handler mHandler;
	private LayoutInflater mInflater;
	// 选中的位置，-1表示没有选
	private int selectedPosition = -1;

	public AreaGridAdapter(Context context, List<Address> areaList, Handler mHandler) {
		this.context = context;
		this.areaList = areaList;
		this.mHandler = mHandler;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is kept as the view's tag, so recycled cells skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_area, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.area_gridview_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(areaList.get(position).getCity());
		// Both branches set both colours because a recycled cell keeps the colours of the cell it
		// last showed, so a reused highlighted view would otherwise stay highlighted.
		if (position == selectedPosition) {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.main_bottom_lable_color_pressed));
			holder.name.setTextColor(Color.WHITE);
		} else {
			holder.name.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(0xFF333333);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is set before notifyDataSetChanged so the redraw moves the
				// highlight. For example, clicking 2 after 0 repaints 0 white and 2 in the pressed
				// colour.
				selectedPosition = position;
				notifyDataSetChanged();
				Message msg = mHandler.obtainMessage(AREA_CODE);
				Bundle bundle = new Bundle();
				bundle.putString("area", areaList.get(position).getCity());
				msg.setData(bundle);
				// The city text sent here is the same text the cell displays.
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
