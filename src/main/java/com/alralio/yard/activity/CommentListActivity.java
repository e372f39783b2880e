/*
 * Pages through a yard's comments with two gestures that share one loader, setData:
 * pull-to-refresh asks for page 1 and load-more asks for pageNo + 1. Every answer clears both the
 * refresh and the load indicators. The fields pageNo, pageSize, noMore and answered carry the
 * paging state between requests.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.adapter.CommentListAdapter;
import com.alralio.yard.entity.Comment;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.utils.RequestMethondUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All comments of the yard in the "yardId" extra, page by page; the header shows the "rate"
 * extra (the yard's comment count). Pull-to-refresh reloads page 1; load-more asks for the next
 * page until a page comes back empty or shorter than the first one.
 */
public class CommentListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshListviewLayout.OnLoadListener {
	private ImageButton mBack;
	private TextView mTitle;
	private ListView mListview;
	private RefreshListviewLayout swipeLayout;
	private CommentListAdapter mAdapter;
	private List<Comment> commentList = new ArrayList<Comment>();
	private long yardId;
	private int pageNo = 1;
	/**
	 * A later page shorter than this is taken as the last one.
	 */
	private int pageSize = 0;//第一页的条数
	/**
	 * onLoad checks this so that no request is sent after the last page.
	 */
	private boolean noMore = false;//已加载到最后一页
	/**
	 * Set by every answer, success or failure, and read by the posted runnable.
	 */
	private boolean answered = false;//第一次请求已有回应

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Without the extra this is 0, and the request still goes out with that id.
		yardId = getIntent().getLongExtra("yardId", 0);
		initView();
		setListener();
		mTitle.setText("全部评论(" + getIntent().getIntExtra("rate", 0) + "条)");
		// post runs after the view is laid out; setData(1) below has already started by then.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				//界面显示出来之前第一页已回来时，不再转刷新圈（否则一直在刷新，无法上拉加载）
				if (!answered) {
					swipeLayout.setRefreshing(true);
				}
			}
		});
		setData(1);
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.comment_back);
		mTitle = (TextView) findViewById(R.id.comment_title);
		swipeLayout = (RefreshListviewLayout) findViewById(R.id.comment_swipelayout);
		mListview = (ListView) findViewById(R.id.comment_listview);
		swipeLayout.setColorSchemeResources(R.color.main_bottom_lable_color_pressed);
		mAdapter = new CommentListAdapter(this, commentList);
		mListview.setAdapter(mAdapter);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onRefresh() {
		setData(1);
	}

	@Override
	public void onLoad() {
		// Clears the load indicator right away, because no request will clear it.
		if (noMore) {
			swipeLayout.setLoading(false);
			Toast.makeText(this, "没有更多评论了", Toast.LENGTH_SHORT).show();
		} else {
			// pageNo moves on only when a page arrives, so after a failure the same page is
			// requested again.
			setData(pageNo + 1);
		}
	}

	/**
	 * Page 1 replaces the list, later pages are appended; pageNo moves on only for a non-empty page.
	 */
	private void setData(final int page) {
		RequestMethondUtils.commentList(yardId, page, new RequestMethondUtils.CallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				switch (response.optInt("code", 0)) {
				case 1:
					List<Comment> list = parse(response.optJSONArray("data"));
					// Example with a first page of 10 comments: pageSize becomes 10. A 10-item
					// page 2 is appended, pageNo becomes 2 and noMore stays false. A 4-item page 3
					// is appended and sets noMore. An empty page 1 sets noMore at once.
					if (page == 1) {
						pageNo = 1;
						pageSize = list.size();
						noMore = list.isEmpty();
						mAdapter.add(list);
					} else {
						noMore = list.isEmpty() || list.size() < pageSize;
						if (!list.isEmpty()) {
							mAdapter.addAll(list);
							pageNo = page;
						}
					}
					break;
				default:
					Toast.makeText(CommentListActivity.this, response.optString("message", ""),
							Toast.LENGTH_LONG).show();
					break;
				}
				// Both indicators are cleared because the same callback serves refresh and
				// load-more.
				answered = true;
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
			}

			@Override
			public void onFailure() {
				answered = true;
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
				Toast.makeText(CommentListActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

	//与小院详情相同的评论字段
	private List<Comment> parse(JSONArray data) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.optJSONObject(i);
			Comment comment = new Comment();
			// Missing fields fall back to 0 or an empty string; image paths keep the server's
			// order.
			comment.setCommentId(obj.optLong("id", 0));
			comment.setCommentMessage(obj.optString("evalcontext", ""));
			comment.setCommentDate(obj.optString("evaldate", ""));
			comment.setStarLevel(obj.optInt("evaltotal", 0));
			comment.setUserId(obj.optLong("userid", 0));
			comment.setUserName(obj.optString("username", ""));
			comment.setHeadUrl(obj.optString("userheadimage", ""));
			List<String> imageList = new ArrayList<String>();
			JSONArray imageArray = obj.optJSONArray("gdyardevalimageList");
			for (int j = 0; j < imageArray.length(); j++) {
				imageList.add(imageArray.optJSONObject(j).optString("imageurl", ""));
			}
			comment.setImageList(imageList);
			list.add(comment);
		}
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommentListActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentListActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;
		}
		super.onClick(v);
	}
}
