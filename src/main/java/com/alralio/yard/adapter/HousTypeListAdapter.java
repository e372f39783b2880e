/*
 * Shows house types with a name, a per-room price and a room count that minus and plus buttons
 * change. Each change writes the new count back to the House object, saves it through
 * DBManger.update and sends what = 5 to the handler supplied by the owner, then redraws the list.
 * On rebind the count is always read from the bound House, so the model, not the view, holds the
 * value.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alralio.yard.R;
import com.alralio.yard.db.DBManger;
import com.alralio.yard.entity.House;

import java.util.ArrayList;
import java.util.List;

public class HousTypeListAdapter extends BaseAdapter {

	
	/**
	 * Backing list; sendMessage changes its House entries in place.
	 */
	private List<House> mList;
	private Context context;
	/**
	 * Owner's handler, which receives what = 5 after every count change.
	 */
	private Handler mHandler;
	private List<House> houseList = new ArrayList<House>();

	private LayoutInflater mInflater;// 动态布局映射
	
	public HousTypeListAdapter(Context context, List<House> mlist,
			Handler mHandler) {
		super();
		this.context = context;
		this.mList = mlist;
		this.mHandler = mHandler;
		mInflater = LayoutInflater.from(context);
		this.houseList = mlist;
	}

	@Override
	public int getCount() {
		return mList.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.house_type_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.house_type_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.house_type_price);
			
			holder.clearNum = (ImageButton) convertView
					.findViewById(R.id.house_type_clear_num);
			holder.num = (TextView) convertView
					.findViewById(R.id.house_type_num);
			holder.addNum = (ImageButton) convertView
					.findViewById(R.id.house_type_add_num);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(mList.get(position).getHouseName());
		// The price carries a per-room suffix, e.g. a price of 120 shows as 120元/间.
		holder.price.setText(mList.get(position).getHousePrice() + "元/间");
		holder.num.setText(String.valueOf(mList.get(position).getHouseNum()));

		// Final copy so the click listeners can read and update this row's count view.
		final ViewHolder holder1 = holder;
		holder.clearNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read back from the view text, which was set from getHouseNum and so
				// parses as an int; it never drops below zero, so 0 stays 0 and 3 becomes 2.
				int num = Integer.valueOf(holder1.num.getText().toString());
				if (num == 0) {
					num = 0;
				} else {
					num--;
				}
				holder1.num.setText(String.valueOf(num));
				// sendMessage updates the House before notifyDataSetChanged runs, so the rebind
				// shows the new count.
				sendMessage(position, Integer.valueOf(holder1.num.getText()
						.toString()));
				HousTypeListAdapter.this.notifyDataSetChanged();
			}
		});

		holder.addNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int homeNum = Integer.valueOf(holder1.num.getText().toString());
				// There is no upper limit; each tap adds one.
				homeNum++;
				holder1.num.setText(String.valueOf(homeNum));
				sendMessage(position, Integer.valueOf(holder1.num.getText()
						.toString()));
				HousTypeListAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}
	

	static class ViewHolder {
		private TextView name;
		private TextView price;
		
		private ImageButton clearNum;
		private TextView num;
		private ImageButton addNum;
		
	}
	
	
	/**
	 * Keeps the new count on the row's house, passes the house id and count to DBManger.update,
	 * then posts what = 5 to the handler on the calling thread.
	 */
	private void sendMessage(int position,int number){
			mList.get(position).setHouseNum(number);
			DBManger db = new DBManger(context);
			db.update(mList.get(position).getHouseId(),number);
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
	}
}
