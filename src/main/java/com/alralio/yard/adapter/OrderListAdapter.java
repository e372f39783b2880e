/*
 * Binds each Order to a row showing its codes, yard, start date, address, price and a status
 * label, and shows the pay, cancel and evaluate buttons according to the numeric order state. Pay
 * opens PaymentActivity with the Order object. Cancel asks for confirmation, then requests state 7
 * from the server and removes the row on success. Evaluate hands the order id and yard name to the
 * owner's handler as what = 1, and tapping the row opens OrderDetailsActivity for the order id.
 * Rows are recycled through a ViewHolder tag, so every visibility and listener is set again on
 * each bind.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.activity.OrderDetailsActivity;
import com.alralio.yard.activity.PaymentActivity;
import com.alralio.yard.dialog.MessageRemindDialog;
import com.alralio.yard.entity.Order;
import com.alralio.yard.utils.RequestMethondUtils;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read by every bind and click; add replaces it, addAll appends to it, and a successful cancel
	 * removes from it.
	 */
	private List<Order> orderList;
	private LayoutInflater mInfalter;
	/**
	 * Owner's handler, which receives what = 1 with orderId and yardname when evaluate is tapped.
	 */
	private Handler mHandler;

	public OrderListAdapter(Context context, List<Order> orderList,
			Handler mHandler) {
		super();
		this.context = context;
		this.orderList = orderList;
		this.mHandler = mHandler;
		mInfalter = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	/**
	 * Replaces the list instead of appending, so from then on the adapter works on mList itself.
	 */
	public void add(List<Order> mList) {
		this.orderList = mList;
		notifyDataSetChanged();
	}

	public void addAll(Collection c) {
		orderList.addAll(c);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.item_lisrview_order, null);
			holder = new ViewHolder();
			holder.orderCode = (TextView) convertView
					.findViewById(R.id.order_listview_item_ordercode);
			holder.consumerCode = (TextView) convertView
					.findViewById(R.id.order_listview_item_consumercode);
			holder.yardName = (TextView) convertView
					.findViewById(R.id.order_listview_item_yardname);
			holder.time = (TextView) convertView
					.findViewById(R.id.order_listview_item_time);
			holder.address = (TextView) convertView
					.findViewById(R.id.order_listview_item_address);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_listview_item_price);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.order_listview_item_orderstate);
			holder.mCancle = (Button) convertView
					.findViewById(R.id.order_listview_item_cancle);
			holder.mPay = (Button) convertView
					.findViewById(R.id.order_listview_item_pay);
			holder.mEvaluation = (Button) convertView
					.findViewById(R.id.order_listview_item_evaluation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.orderCode.setText(orderList.get(position).getOrderCode());
		holder.consumerCode.setText(orderList.get(position).getConsumerCode());
		holder.yardName.setText(orderList.get(position).getYardName());
		// Example: a price of 300 shows as ￥300元.
		holder.price.setText("￥" + orderList.get(position).getOrderPrice()+"元");
		holder.address.setText(orderList.get(position).getYardAddress());
		holder.time.setText(orderList.get(position).getStartDate());
		// Labels states 1 through 9, and 7 and 8 share one label; any other value leaves the
		// view's text as it was.
		switch (orderList.get(position).getOrderState()) {
		case 1:
			holder.orderState.setText("待支付");
			break;
		case 2:
			holder.orderState.setText("待确认");
			break;
		case 3:
			holder.orderState.setText("待入住");
			break;
		case 4:
			holder.orderState.setText("已入住");
			break;
		case 5:
			holder.orderState.setText("待评价");
			break;
		case 6:
			holder.orderState.setText("超时未支付取消");
			break;
		case 7:
			holder.orderState.setText("已取消");
			break;
		case 8:
			holder.orderState.setText("已取消");
			break;
		case 9:
			holder.orderState.setText("已完成");
			break;
		}
		// Pay shows only for state 1, cancel only below 2, and evaluate only for state 5; each
		// branch sets both the visible and the gone case because the row may be recycled.
		if (orderList.get(position).getOrderState() == 1) {
			holder.mPay.setVisibility(View.VISIBLE);
		} else {
			holder.mPay.setVisibility(View.GONE);
		}
		if (orderList.get(position).getOrderState() >= 2) {
			holder.mCancle.setVisibility(View.GONE);
		} else {
			holder.mCancle.setVisibility(View.VISIBLE);
		}
		if (orderList.get(position).getOrderState() == 5) {
			holder.mEvaluation.setVisibility(View.VISIBLE);
		} else {
			holder.mEvaluation.setVisibility(View.GONE);
		}
		holder.mPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The whole Order goes in as an extra, so Order has to be a type putExtra accepts,
				// such as Serializable or Parcelable.
				intent.putExtra("order", orderList.get(position));
				intent.setClass(context, PaymentActivity.class);
				context.startActivity(intent);
			}
		});

		holder.mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before its title and message are set, and only its submit
				// button sends the cancel request.
				final MessageRemindDialog messageDialog = new MessageRemindDialog(
						context, R.style.CustomDialogStyle);
				messageDialog.showDialog();
				messageDialog.setTitle("提示：");
				messageDialog.setMessage("您确定要取消订单吗？");
				messageDialog.submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Requests state 7 for this order; the response code decides what happens
						// next.
						RequestMethondUtils.changeOrderState(orderList.get(position)
								.getOrderId(), 7,
								new RequestMethondUtils.CallBack() {

									@Override
									public void onSuccess(JSONObject response) {
										// A missing code counts as 0, so only an explicit code 1
										// removes the row; any other code shows the server message
										// and leaves the dialog open.
										int code = response.optInt("code", 0);
										switch (code) {
										case 1:
											// Removes by the position captured at bind time, then
											// redraws the list and closes the dialog.
											orderList.remove(position);
											OrderListAdapter.this
													.notifyDataSetChanged();
											messageDialog.cancel();				
											break;
										default:
											Toast.makeText(
													context,
													response.optString(
															"message", ""),
													Toast.LENGTH_LONG).show();
											break;
										}
									}

									@Override
									public void onFailure() {
										// A network failure only shows a toast, and the dialog
										// stays open.
										Toast.makeText(context, "请求网络失败！",
												Toast.LENGTH_LONG).show();
									}
								});
					}
				});
			}
		});

		holder.mEvaluation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Evaluation is not handled here: the owner's handler gets what = 1 with the order
				// id as a long and the yard name as a string.
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putLong("orderId", orderList.get(position).getOrderId());
				bundle.putString("yardname", orderList.get(position)
						.getYardName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row tap passes only the order id, unlike pay, which passes the whole Order.
				Intent intent = new Intent();
				intent.putExtra("orderId", orderList.get(position).getOrderId());
				intent.setClass(context, OrderDetailsActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView orderCode;
		TextView consumerCode;
		TextView yardName;
		TextView time;
		TextView address;
		TextView price;
		TextView orderState;
		Button mCancle;
		Button mPay;
		Button mEvaluation;
	}
}
