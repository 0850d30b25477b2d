/*
 * Both gestures are read in onTouchEvent from raw Y. Moves at the top resize the header through
 * setHeaderHeight, which also updates its hint, and upward moves at the bottom add to mPullUp. On
 * release, the header either locks at mTriggerHeight and calls onRefresh, or collapses. Otherwise,
 * enough pull-up calls startLoadMore, the same path as tapping the footer. The listener must later
 * call stopRefresh or stopLoadMore to reset the header and footer.
 */
package com.pritevo.anycam.views.refreshlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 在顶部下拉超过 mTriggerHeight 松手即 onRefresh，直到 stopRefresh；
 * 在底部上拉超过 mTriggerHeight 松手、或点击底部“加载更多”即 onLoadMore，直到 stopLoadMore。
 */
public class XListView extends ListView {

	/**
	 * Both callbacks run synchronously on whatever thread delivers the touch or click.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private final LinearLayout mHeaderView;
	private final TextView mHeaderHint, mHeaderTime;
	private final LinearLayout mFooterView;
	private final TextView mFooterHint;
	/**
	 * 60 dp in pixels, 180 px at density 3. Both the pull-down height and the pull-up distance are
	 * compared with it.
	 */
	private final int mTriggerHeight;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	/**
	 * True from a release past the trigger until stopRefresh. While it is set, moves do not resize
	 * the header.
	 */
	private boolean mRefreshing;
	/**
	 * Raw Y of the previous event, or -1 between gestures.
	 */
	private float mLastY = -1;
	/**
	 * Upward travel added up in the current gesture while the last row is visible.
	 */
	private float mPullUp;
	/**
	 * Set once a move has resized the header, so the release can be rewritten as a cancel.
	 */
	private boolean mPulling;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTriggerHeight = (int) (60 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		// A height of 0 hides the header until a pull, and setHeaderHeight only ever changes this
		// value.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the header never acts as a list item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		int pad = (int) (12 * density);
		mFooterHint.setPadding(pad, pad, pad, pad);
		mFooterView.addView(mFooterHint);
		// Tapping the footer loads more without a gesture. setPullLoadEnable makes the footer
		// unclickable when loading is disabled.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Sets the first hint: height 0 is below the trigger and mRefreshing is false, so it shows
		// the normal text.
		setHeaderState();
		setPullLoadEnable(true);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// Disabling also collapses the header and ends any refresh in progress, without calling
		// the listener.
		if (!enable) {
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		// Only the hint text is hidden; the footer view stays attached to the list.
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
	}

	public void startLoadMore() {
		// Both the footer tap and the pull-up release come here, so disabling loading blocks both.
		// Each accepted call invokes onLoadMore, even while a load is still running.
		if (!mPullLoadEnable) {
			return;
		}
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		// Only resets the text; mPullLoadEnable is unchanged.
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		// The flag is cleared before resizing, so setHeaderState shows the normal hint rather than
		// the loading one.
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Upward drags can produce negative heights, which are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		// Every height change updates the hint, so the text follows the drag.
		setHeaderState();
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderState() {
		// Priority: the loading text while refreshing, otherwise the ready text once the header
		// reaches the trigger, otherwise the normal text.
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: getHeaderHeight() >= mTriggerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates stay fixed on screen while the list moves under the finger.
			mLastY = ev.getRawY();
			mPullUp = 0;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive dy means the finger moved down since the last event.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is pulled only at the top and only when not refreshing, and only when
			// moving down or already open, so moving back up shrinks an open header before the
			// list scrolls. A 90 px move adds 50 px of height.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || getHeaderHeight() > 0)) {
				// 下拉时头部跟着手指（减半）展开
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				// Keeps the header pinned to the top as it grows. Returning true stops ListView
				// from scrolling on this move.
				setSelection(0);
				mPulling = true;
				return true;
			}
			// getCount includes the header and footer, so the last position is the footer row.
			if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative here, so subtracting it adds the distance.
				mPullUp -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// An open header decides the release: it either starts a refresh or collapses. Only
			// when the header is closed, or a refresh is already running, can a pull-up load more.
			if (!mRefreshing && getHeaderHeight() > 0) {
				// With a 180 px trigger, a 200 px header snaps back to 180 px and refreshes, while
				// a 120 px header collapses to 0.
				if (mPullRefreshEnable && getHeaderHeight() >= mTriggerHeight) {
					// Set before the resize so the hint switches to the loading text.
					mRefreshing = true;
					setHeaderHeight(mTriggerHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullUp >= mTriggerHeight && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mPullUp = 0;
			if (mPulling) {
				// 下拉过的手势不算点击列表项
				mPulling = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Every other move, and the rewritten release, still reaches ListView for normal scrolling
		// and clicks.
		return super.onTouchEvent(ev);
	}
}
