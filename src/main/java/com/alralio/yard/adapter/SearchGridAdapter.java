/*
 * Multi-select grid of search terms. Each click toggles one flag in selected, redraws the grid and
 * sends the full current selection to the handler. The message's what is the caller's type, and
 * its data holds the selected names in list order. Flags are indexed by the same positions as
 * conditionList.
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
import com.alralio.yard.entity.Condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索条件（热词）表格adapter：点一个词选中，再点取消，可多选。
 * 每次变化向handler发送what=type的消息，msg.getData()里"value"是选中的词名
 * （ArrayList&lt;String&gt;，Serializable，按列表顺序）。
 */
public class SearchGridAdapter extends BaseAdapter {

	private Context context;
	private List<Condition> conditionList;
	private Handler mHandler;
	/**
	 * Used as the message's what, so one handler can tell several grids apart.
	 */
	private int type;
	private LayoutInflater mInflater;
	// 每个词是否选中
	private boolean[] selected;

	public SearchGridAdapter(Context context, List<Condition> conditionList, Handler mHandler, int type) {
		this.context = context;
		this.conditionList = conditionList;
		this.mHandler = mHandler;
		this.type = type;
		// Holds one flag per condition, sized from the list length at construction. All flags
		// start false, so nothing is selected at first.
		this.selected = new boolean[conditionList.size()];
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return conditionList.size();
	}

	@Override
	public Object getItem(int position) {
		return conditionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_search, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.search_gridview_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(conditionList.get(position).getConditionName());
		// 选中：主题色底白字；未选中：白底深色字
		if (selected[position]) {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.main_bottom_lable_color_pressed));
			holder.name.setTextColor(Color.WHITE);
		} else {
			holder.name.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(0xFF333333);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before the redraw and before sending, so both see the new
				// state.
				selected[position] = !selected[position];
				notifyDataSetChanged();
				sendMessage();
			}
		});
		return convertView;
	}

	/**
	 * 把当前选中的词名发给handler
	 */
	private void sendMessage() {
		// Rebuilt from scratch on each change, so the message always carries the whole selection.
		// Flags [true, false, true] give the names at 0 and 2, and deselecting everything sends an
		// empty list.
		ArrayList<String> value = new ArrayList<String>();
		for (int i = 0; i < conditionList.size(); i++) {
			if (selected[i]) {
				value.add(conditionList.get(i).getConditionName());
			}
		}
		Message msg = mHandler.obtainMessage(type);
		Bundle bundle = new Bundle();
		// ArrayList is Serializable, which is why putSerializable can carry it.
		bundle.putSerializable("value", value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	static class ViewHolder {
		TextView name;
	}
}
