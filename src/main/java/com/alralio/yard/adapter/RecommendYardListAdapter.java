/*
 * Lists recommended yards with a cover image, name, a type | feature | facility line and a
 * starting price, and opens YardDetailActivity with the yard id when a row is tapped. The cover is
 * the first image path appended to Constant.HTTP_URL and loaded through Universal Image Loader,
 * with one default drawable used as the stub, the empty-URI image and the failure image.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.YardDetailActivity;
import com.alralio.yard.entity.Yard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendYardListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list read by every bind and row click.
	 */
	private List<Yard> mList;
	private LayoutInflater mInflater;

	public RecommendYardListAdapter(Context context, List<Yard> mList) {
		super();
		this.context = context;
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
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
		// Child views are looked up only for a fresh row; recycled rows reuse the holder in their
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_listview_recoment_yard, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.recoment_yard_listivew_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.recoment_yard_listivew_item_name);
			holder.message = (TextView) convertView
					.findViewById(R.id.recoment_yard_listivew_item_message);
			holder.price = (TextView) convertView
					.findViewById(R.id.recoment_yard_listivew_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Built on every bind; the same placeholder shows while loading, for an empty URI and on
		// failure, and loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren_3)
				.showImageForEmptyUri(R.drawable.moren_3)
				.showImageOnFail(R.drawable.moren_3).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Only the first image is shown. A null or empty list shows the placeholder.
		if (mList.get(position).getYardImageList() != null && !mList.get(position).getYardImageList().isEmpty()) {
			ImageLoader.getInstance().displayImage(
					Constant.HTTP_URL
							+ mList.get(position).getYardImageList().get(0),
					holder.image, options);
		} else {
			// Set directly so that a recycled row does not keep an earlier yard's image.
			holder.image.setImageResource(R.drawable.moren_3);
		}

		holder.name.setText(mList.get(position).getYardName());
		// Joined with " | ", e.g. type A, feature B and facility C give A | B | C.
		holder.message.setText(mList.get(position).getYardType() + " | "
				+ mList.get(position).getYardFeature() + " | "
				+ mList.get(position).getYardFacility());
		// Starting price, e.g. 200 shows as ¥200起.
		holder.price.setText("¥" + mList.get(position).getYardHomePrice() + "起");

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only the yard id is passed to the detail screen.
				intent.putExtra("yardId", mList.get(position).getYardId());
				intent.setClass(context, YardDetailActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView message;
		TextView price;
	}
}
