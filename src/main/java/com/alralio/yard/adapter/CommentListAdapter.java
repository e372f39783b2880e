/*
 * Binds Comment objects to rows of a comment list: avatar, name, star rating shown both as a bar
 * and as text, message, and an optional image grid. Rows reuse inflated views through a ViewHolder
 * kept in each view's tag. add swaps in the given list; addAll appends to the current one; both
 * redraw. Tapping a grid image opens ImagePagerActivity with the tapped index and that comment's
 * full image list.
 */
package com.alralio.yard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.ImagePagerActivity;
import com.alralio.yard.custom.CircleImageView;
import com.alralio.yard.custom.MyGridView;
import com.alralio.yard.entity.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 评论列表adapter
 */
public class CommentListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list by reference, so addAll changes that same list.
	 */
	private List<Comment> commenList;
	private LayoutInflater mInflater;
	
	static class ViewHolder {
		CircleImageView image;
		TextView name;
		RatingBar ratingbar;
		TextView star;
		TextView message;
		MyGridView gridview;
		
	}
	
	public CommentListAdapter(Context context, List<Comment> commentList) {
		this.context = context;
		this.commenList = commentList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return commenList.size();
	}
	/**
	 * Swaps in the given list as the backing list, so later addAll calls append into it.
	 */
	public void add(List<Comment> mList) {  
		commenList=mList;  
	    notifyDataSetChanged();
	}
	/**
	 * Takes a raw Collection and appends it in place. Any element that is not a Comment fails only
	 * later, when a row reads it.
	 */
	public void addAll(Collection mList) {  
		commenList.addAll(mList);  
	    notifyDataSetChanged();
	}
	public Object getItem(int position) {
		return commenList.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow the row's place, not the comment.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when none is recycled. Otherwise its holder is read back from
		// the tag set here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_comment, null);

			holder = new ViewHolder();
			holder.image = (CircleImageView) convertView.findViewById(R.id.comment_listview_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.comment_listview_item_name);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.comment_listview_item_ratingbar);
			holder.star = (TextView) convertView.findViewById(R.id.comment_listview_item_star);
			holder.message = (TextView) convertView.findViewById(R.id.comment_listview_item_message);
			holder.gridview = (MyGridView) convertView.findViewById(R.id.comment_listview_item_gridview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The options are rebuilt on every bind. One launcher icon covers loading, an empty
		// address and a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)          //加载开始默认的图片
				.showImageForEmptyUri(R.drawable.ic_launcher) //图片地址为空时的图片
				.showImageOnFail(R.drawable.ic_launcher)      //加载失败后的图片
				.cacheInMemory(true)                           //将图片缓存在内存里
				.cacheOnDisc(true)                         //将图片缓存在磁盘上
				.build();  
		// The avatar path is appended to Constant.HTTP_URL to form the full address.
		ImageLoader.getInstance().displayImage(Constant.HTTP_URL+commenList.get(position).getHeadUrl(), holder.image,options);
                     
		holder.name.setText(commenList.get(position).getUserName());
		holder.ratingbar.setRating(commenList.get(position).getStarLevel());
		holder.star.setText(commenList.get(position).getStarLevel()+"星");
		holder.message.setText(commenList.get(position).getCommentMessage());
		
		// Visibility is set both ways on every bind, because a recycled row may still show the
		// last comment's grid. getImageList must not return null, since size() is called on it.
		if (commenList.get(position).getImageList().size()>0) {
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview.setAdapter(new PicGridAdapter(context,commenList.get(position).getImageList(),0));
		}else{
			holder.gridview.setVisibility(View.GONE);
		}
		
		// Captures this row's position, so a tap sends the images of the comment bound here,
		// starting at the tapped index.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) 
			{
				Intent it = new Intent();
				it.putExtra("position", index);
		    	it.putExtra("imageList", (Serializable)commenList.get(position).getImageList());//将图片列表转为Serializable以便Intent传输
				it.setClass(context, ImagePagerActivity.class);
				context.startActivity(it);
			}
		});
		return convertView;
	}

}
