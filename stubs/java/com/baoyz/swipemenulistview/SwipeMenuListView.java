// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows slide sideways
// to reveal the menu its SwipeMenuCreator built for them. A leftward drag or fling opens a row's menu,
// a rightward one (or touching another row) closes it; tapping a menu item reports
// onMenuItemClick(position, menu, index) and closes the row unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return true to keep the row's menu open */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownPosition;
    private int mStartOffset;
    private boolean mSwiping;
    private Row mTouchRow;
    private Row mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                View child = mDownPosition == INVALID_POSITION ? null
                        : getChildAt(mDownPosition - getFirstVisiblePosition());
                mTouchRow = child instanceof Row ? (Row) child : null;
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth() > 0 && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeStart(mDownPosition);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mTouchRow.setOffset(mStartOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    int width = mTouchRow.menuWidth();
                    // Only the distance at release decides, since no velocity is tracked; the
                    // library also opens the menu on a fling and otherwise needs a drag past half
                    // the menu width.
                    boolean toLeft = ev.getX() < mDownX;
                    // A short move in a direction is enough to settle the row that way.
                    boolean open = toLeft ? mTouchRow.getScrollX() > width / 4 : mTouchRow.getScrollX() > width * 3 / 4;
                    mTouchRow.setOffset(open ? width : 0);
                    mOpenRow = open ? mTouchRow : null;
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeEnd(mDownPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** A list row: the adapter's view with the menu laid out to its right, shown by scrolling. */
    private class Row extends ViewGroup {
        View mContent;
        LinearLayout mMenuView;
        SwipeMenu mMenu;
        int mPosition;

        Row(Context context) {
            super(context);
        }

        int menuWidth() {
            return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
        }

        void setOffset(int offset) {
            // Jumps straight to the clamped offset with no animation, whereas the library's rows
            // scroll open and shut smoothly.
            scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
        }

        void buildMenu() {
            mMenu = new SwipeMenu();
            mCreator.create(mMenu);
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < mMenu.mItems.size(); i++) {
                SwipeMenuItem item = mMenu.mItems.get(i);
                LinearLayout button = new LinearLayout(getContext());
                button.setOrientation(LinearLayout.VERTICAL);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.mBackground);
                if (item.mIcon != null) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageDrawable(item.mIcon);
                    button.addView(icon);
                }
                if (item.mTitle != null) {
                    TextView title = new TextView(getContext());
                    title.setText(item.mTitle);
                    title.setTextColor(item.mTitleColor);
                    title.setGravity(Gravity.CENTER);
                    button.addView(title);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keep = mMenuItemClickListener != null
                                && mMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        if (!keep) {
                            setOffset(0);
                            if (mOpenRow == Row.this) {
                                mOpenRow = null;
                            }
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.mWidth > 0 ? item.mWidth : dp(80),
                        LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            int height = 0;
            if (mContent != null) {
                LayoutParams lp = mContent.getLayoutParams();
                mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
                height = mContent.getMeasuredHeight();
            }
            if (mMenuView != null) {
                mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            if (mContent != null) {
                mContent.layout(0, 0, w, mContent.getMeasuredHeight());
            }
            if (mMenuView != null) {
                mMenuView.layout(w, 0, w + mMenuView.getMeasuredWidth(), b - t);
            }
        }
    }

    /** Hands everything to the app's adapter and wraps each of its views in a Row. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // The menu is built once per Row from a bare SwipeMenu and kept when the row is
            // reused, so every position shares it; the library builds a fresh menu for each new
            // row view and sets its view type first, which lets a creator vary the menu by view
            // type.
            if (row.mMenu == null && mCreator != null) {
                row.buildMenu();
            }
            View content = mInner.getView(position, row.mContent, parent);
            if (content != row.mContent) {
                if (row.mContent != null) {
                    row.removeView(row.mContent);
                }
                row.addView(content, 0);
                row.mContent = content;
            }
            // A reused row is closed only when it comes back for another position; the library
            // closes the menu on every reuse.
            if (row.mPosition != position || convertView == null) {
                row.setOffset(0);
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mInner;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mInner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mInner.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }
    }
}
