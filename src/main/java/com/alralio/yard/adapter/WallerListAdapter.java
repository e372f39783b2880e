/*
 * Lists wallet records on the same row layout as the top-up list. One type, fixed in the
 * constructor, sets the label and the sign for every row, while each row's price and date come
 * from its own Wallet. add swaps in a new list, addAll appends to the current one, and both
 * refresh the view.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralio.yard.R;
import com.alralio.yard.entity.Wallet;

import java.util.Collection;
import java.util.List;

public class WallerListAdapter extends BaseAdapter{
	private Context context;
	private List<Wallet> walletList;
	/**1：消费，2：获赠，3：充值，4：提现*/
	private int type;
	private LayoutInflater mInflater;
	
	public WallerListAdapter(Context context, List<Wallet> walletList, int type) {
		this.context = context;
		this.walletList = walletList;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return walletList.size();
	}
	/**
	 * Replaces the list reference without copying, so the caller's list becomes the adapter's
	 * backing list.
	 */
	public void add(List<Wallet> mList) {
		this.walletList = mList;
		notifyDataSetChanged();
	}
	/**
	 * Needs a mutable current list; the raw Collection's elements are not type-checked.
	 */
	public void addAll(Collection mCollection) {
		this.walletList.addAll(mCollection);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return walletList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_listview_wallet, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.wallet_listview_item_title);
			holder.price = (TextView) convertView.findViewById(R.id.wallet_listview_item_prices);
			holder.time = (TextView) convertView.findViewById(R.id.wallet_listview_item_time);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row gets the same label; for example, type 4 with a price of 12.5 shows "提现" and
		// "-  ¥ 12.5". Any other type sets neither field, so a recycled row keeps its old text.
		switch (type) {
		case 1:
			holder.title.setText("消费");
			holder.price.setText("-  ¥ "+walletList.get(position).getWalletPrice());
			break;
		case 2:
			holder.title.setText("获赠");
			holder.price.setText("+  ¥ "+walletList.get(position).getWalletPrice());
			break;

		case 3: 
			holder.title.setText("充值");
			holder.price.setText("+  ¥ "+walletList.get(position).getWalletPrice());
			break;

		case 4:
			holder.title.setText("提现");
			holder.price.setText("-  ¥ "+walletList.get(position).getWalletPrice());
			break;

		default:
			break;
		}
		// The date is set for every type, including unknown ones.
		holder.time.setText(walletList.get(position).getWalletDate());
		return convertView;
	}

	static class ViewHolder{
		TextView title;
		TextView price;
		TextView time;
	}
}
