/*
 * Grid of images whose paths are appended to Constant.HTTP_URL and loaded with Universal Image
 * Loader. type is fixed per adapter. Only type 1 attaches its own click handler, which passes the
 * whole list and the tapped index to ImagePagerActivity.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片表格adapter，图片地址是Constant.HTTP_URL + 路径。
 * type 1（相册）：点一张图打开ImagePagerActivity（extra imageList为ArrayList&lt;String&gt;，position为这张的下标）。
 * type 0（评论、评价、足迹、关注列表里的小图）：自己不处理点击，由调用者给表格设置OnItemClickListener。
 */
public class PicGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> imageList;
	private int type;
	private LayoutInflater mInflater;

	public PicGridAdapter(Context context, List<String> imageList, int type) {
		this.context = context;
		this.imageList = imageList;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_pic, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.pic_gridview_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The options are rebuilt on each getView. moren_2 shows while loading, for an empty uri
		// and on failure, and results are cached in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren_2)
				.showImageForEmptyUri(R.drawable.moren_2)
				.showImageOnFail(R.drawable.moren_2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(Constant.HTTP_URL + imageList.get(position),
				holder.image, options);

		// Since type is fixed per instance, recycled views in a type 0 grid never carry a
		// listener, so the grid's own OnItemClickListener still sees the taps.
		if (type == 1) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("imageList", new ArrayList<String>(imageList));
					// The tapped index is passed so the pager can open on that image rather than
					// on the first.
					intent.putExtra("position", position);
					intent.setClass(context, ImagePagerActivity.class);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
	}
}
