/*
 * Shows each order as a "充值" row with a "+ ¥" price and its date, reusing recycled rows through a
 * ViewHolder kept in the view tag. Tapping a row compares the order price with the balance stored
 * through SharePreferenceUtils. If the balance covers it, a MessageRemindDialog opens, and its
 * submit button calls RequestMethondUtils.withDraw with the order id. On a code of 1 the callback
 * removes that order from the shared list and refreshes the view. If the balance is too low, a
 * PayMessageDialog reports it instead.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.dialog.MessageRemindDialog;
import com.alralio.yard.dialog.PayMessageDialog;
import com.alralio.yard.entity.Order;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.RequestMethondUtils.CallBack;
import com.alralio.yard.utils.SharePreferenceUtils;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class TopUpListAdapter extends BaseAdapter{
	private Context context;
	private List<Order> orderList;
	private LayoutInflater mInflater;
	
	public TopUpListAdapter(Context context, List<Order> orderList) {
		this.context = context;
		this.orderList = orderList;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return orderList.size();
	}
	/**
	 * Swaps in the caller's list rather than copying it, so later addAll calls and removals act on
	 * that same list object.
	 */
	public void add(List<Order> mList) {
		this.orderList = mList;
		notifyDataSetChanged();
	}
	/**
	 * Appends into whatever list is current, so the list given to the constructor or to add must
	 * allow addAll; the raw Collection is not type-checked.
	 */
	public void addAll(Collection mCollection) {
		this.orderList.addAll(mCollection);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the TextViews cached in
		// its tag are reused.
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
		holder.time.setText(orderList.get(position).getDate());
		holder.title.setText("充值");
		holder.price.setText("+ ¥"+orderList.get(position).getOrderPrice());
		// A fresh listener is set on every bind, so a recycled view never keeps the click target
		// of the row it showed before.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Price and balance are both compared as Double; a missing one (stored as "") only
				// shows a notice. A price equal to the balance is accepted.
				if(TextUtils.isEmpty(orderList.get(position).getOrderPrice()) || TextUtils.isEmpty(SharePreferenceUtils.getInstance(context).getBalance())) {
					Toast.makeText(context, "金额有误，无法提现！", Toast.LENGTH_LONG).show();
					return;
				}
				// Both strings are parsed at tap time; for example, price "50" and balance "50.0"
				// give 50.0 <= 50.0, so the confirm dialog opens.
				if(Double.valueOf(orderList.get(position).getOrderPrice()) <= Double.valueOf(SharePreferenceUtils.getInstance(context).getBalance())) {
					final MessageRemindDialog payDialog = new MessageRemindDialog(context, R.style.CustomDialogStyle);
					payDialog.showDialog();
					payDialog.setTitle("提现提示");
					payDialog.setMessage("您的提现金额是 ¥"+orderList.get(position).getOrderPrice());
					payDialog.submit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The order is fetched when submit is tapped, and the callback keeps
							// this reference to find it in the list later.
							final Order order = orderList.get(position);
							RequestMethondUtils.withDraw(order.getOrderId(), new CallBack() {
								
								@Override
								public void onSuccess(JSONObject response) {
									// A response without "code" reads as 0 and falls to default,
									// which shows the server's "message", or an empty toast if
									// that is missing too.
									switch (response.optInt("code", 0)) {
									case 1:
										Toast.makeText(context, "提现成功！请您注意查收！", Toast.LENGTH_LONG).show();
										// Removes the tapped record wherever it now stands, as an
										// earlier answer may have moved it, then redraws.
										orderList.remove(order);
										notifyDataSetChanged();
										break;

									default:
										Toast.makeText(context, response.optString("message", ""), Toast.LENGTH_LONG).show();
										break;
									}
								}	
								@Override
								public void onFailure() {
									Toast.makeText(context, "请求网络失败！", Toast.LENGTH_LONG).show();
								}
							});
							// The dialog closes as soon as the request is sent; the outcome only
							// surfaces through the callback's toasts.
							payDialog.cancel();
						}
					});
					showPayDialog("您的提现金额是  ¥"+orderList.get(position).getOrderPrice(),orderList.get(position).getOrderId(),1);
				}
				
				else {
					PayMessageDialog payDialog = new PayMessageDialog(context, R.style.CustomDialogStyle);
					payDialog.showDialog();
					payDialog.setTitle("提现提示");
					payDialog.setMessage("您的账户金额不足,无法提现");
				}
			}
		});
		return convertView;
	}

	private void showPayDialog(String message, long orderId, int type) {
		
	}

	/**
	 * Caches the three row TextViews so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		TextView title;
		TextView price;
		TextView time;
	}
}
