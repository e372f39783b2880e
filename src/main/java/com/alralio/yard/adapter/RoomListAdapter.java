/*
 * List of room types for a given House list. Each row shows the name, the price with a per-room
 * suffix, and a room count that appears only when it is positive. The adapter only displays; it
 * handles no clicks.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralio.yard.R;
import com.alralio.yard.entity.House;

import java.util.List;

/**
 * 房型列表adapter：房型名、每间价格；间数大于0时（订单里预订的间数）显示"x间"，否则不显示。
 */
public class RoomListAdapter extends BaseAdapter {

	private List<House> houseList;
	private LayoutInflater mInflater;

	public RoomListAdapter(Context context, List<House> houseList) {
		this.houseList = houseList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return houseList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_room_listview, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.room_listview_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.room_listview_item_price);
			holder.number = (TextView) convertView.findViewById(R.id.room_listview_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		House house = houseList.get(position);
		holder.name.setText(house.getHouseName());
		// A price of 200 is shown as "200元/间".
		holder.price.setText(house.getHousePrice() + "元/间");
		// Both branches set visibility because recycled rows keep the last state. GONE rather than
		// INVISIBLE collapses the space, and a count of 2 shows "2间".
		if (house.getHouseNum() > 0) {
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(house.getHouseNum() + "间");
		} else {
			holder.number.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView price;
		TextView number;
	}
}
