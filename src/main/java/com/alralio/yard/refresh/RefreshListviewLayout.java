/*
 * Adds pull-up loading to the swipe-to-refresh container for a single ListView child, which is
 * found lazily after layout. Two paths share state: the touch path records whether the last
 * gesture moved upward, and the scroll listener rechecks when a fling comes to rest. Both go
 * through canLoad and then loadData. Every onLoad must be paired with setLoading(false); otherwise
 * isLoading stays true and no further load can start.
 */
package com.alralio.yard.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alralio.yard.R;

/**
 * 下拉刷新 + 上拉加载更多。下拉刷新沿用SwipeRefreshLayout；上拉加载规则：
 * 用户一次向上拖动（超过touchSlop）之后，列表的最后一项可见时（手指抬起时，或者惯性滑动停下时），
 * 如果设置了OnLoadListener、当前没有在加载也没有在刷新，就调用一次onLoad，并在列表底部显示
 * view_footer，直到调用setLoading(false)。每次上拉手势最多触发一次加载。
 */
public class RefreshListviewLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	/**
	 * 上拉加载监听
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Minimum finger travel in pixels before a move counts as a pull, scaled to the device.
	 */
	private final int mTouchSlop;
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private final View mFooterView;
	/**
	 * Tracks whether the footer is attached, so that repeated setLoading calls with the same value
	 * do not add or remove it a second time.
	 */
	private boolean footerAdded = false;
	private boolean isLoading = false;

	private float mDownY;
	// 最近一次手势是上拉，并且还没有因它触发过加载
	private boolean mPulledUp = false;

	public RefreshListviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated once with no parent; the same view is attached and detached each time loading
		// starts and stops.
		mFooterView = LayoutInflater.from(context).inflate(R.layout.view_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout pass, but the loop in findListView stops once mListView is set, so
		// the scroll listener is attached only once.
		findListView();
	}

	/**
	 * 找到作为直接子控件的ListView，并监听它的滚动
	 */
	private ListView findListView() {
		// Only direct children are checked and the first ListView wins; a ListView nested inside
		// another layout is never found, so loading never triggers for it.
		for (int i = 0; i < getChildCount() && mListView == null; i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
				mListView.setOnScrollListener(this);
			}
		}
		return mListView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the distance correct even while the list scrolls under
			// the finger.
			mDownY = event.getRawY();
			mPulledUp = false;
			break;
		case MotionEvent.ACTION_UP:
			// 手指向上移动超过touchSlop算一次上拉
			mPulledUp = mDownY - event.getRawY() >= mTouchSlop;
			// With a touchSlop of 24 px, a touch down at y 1200 and up at 1170 moves 30 px and
			// counts as a pull; up at 1190 moves only 10 px, so nothing loads.
			if (canLoad()) {
				loadData();
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so refresh and list scrolling keep working; this override
		// only watches the gesture.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * If the list was not yet at the bottom when the finger lifted, mPulledUp is still true, so
	 * the load fires here once the fling stops at the last row.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 惯性滑动停下时再检查一次是否到底
		if (scrollState == SCROLL_STATE_IDLE && canLoad()) {
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private boolean canLoad() {
		// isRefreshing blocks a load during a pull-down refresh, and loadData clears mPulledUp, so
		// one gesture starts at most one load.
		return mOnLoadListener != null && !isLoading && !isRefreshing() && mPulledUp && isBottom();
	}

	/**
	 * 列表不为空且最后一项可见
	 */
	private boolean isBottom() {
		ListView list = findListView();
		// With 20 rows, a last visible position of 19 equals count − 1 and counts as the bottom;
		// getCount includes any header and footer views.
		return list != null && list.getAdapter() != null && list.getCount() > 0
				&& list.getLastVisiblePosition() == list.getCount() - 1;
	}

	private void loadData() {
		// Cleared first, so the scroll-idle check that follows the same gesture cannot start a
		// second load.
		mPulledUp = false;
		// The footer is added before onLoad runs, so a listener that finishes at once and calls
		// setLoading(false) removes it again right away.
		setLoading(true);
		mOnLoadListener.onLoad();
	}

	/**
	 * 设置加载状态：true时在列表底部显示加载中的footer，false时去掉footer
	 */
	public void setLoading(boolean loading) {
		// isLoading changes even when no ListView has been found yet, so loading can be blocked
		// while no footer is shown.
		isLoading = loading;
		ListView list = findListView();
		if (list == null) {
			return;
		}
		if (loading) {
			if (!footerAdded) {
				// Null data and isSelectable false keep the footer from acting as a clickable list
				// item.
				list.addFooterView(mFooterView, null, false);
				footerAdded = true;
			}
		} else {
			if (footerAdded) {
				list.removeFooterView(mFooterView);
				footerAdded = false;
			}
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}
}
