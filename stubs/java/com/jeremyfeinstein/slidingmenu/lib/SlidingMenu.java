// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a menu view lying behind the
// activity's content on the left. Opening slides the content right until only the behind offset of
// it shows; a drag from the left margin opens it, a drag or tap on the shown content closes it.
// attachToActivity moves the activity's content views into it, so findViewById keeps finding them.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** The menu is on the left (the only side this stand-in has). */
    public static final int LEFT = 0;
    /** Only a drag starting at the content's left margin opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** The menu slides the activity's content view (below the title bar). */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mMenuFrame;
    private final FrameLayout mContentFrame;
    private final int mTouchSlop;
    private final int mMargin;
    private float mFadeDegree;
    private int mBehindOffset;
    private boolean mShowing;
    private boolean mDragging;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        mMenuFrame = new FrameLayout(context);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenuFrame.setVisibility(INVISIBLE);
    }

    /** Only LEFT exists here. */
    public void setMode(int mode) {
    }

    /** Only TOUCHMODE_MARGIN exists here. */
    public void setTouchModeAbove(int mode) {
    }

    /** How much the menu fades out (0..1) as it closes during a drag. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setMenu(View menu) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Width in pixels of the content left showing when the menu is open. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            mContentFrame.addView(child);
        }
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void toggle() {
        show(!mShowing);
    }

    private void show(boolean menu) {
        mShowing = menu;
        setOpenAmount(menu ? menuWidth() : 0);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void setOpenAmount(float x) {
        mContentFrame.setTranslationX(x);
        mMenuFrame.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        mMenuFrame.setAlpha(1 - mFadeDegree * (1 - x / Math.max(1, menuWidth())));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        mMenuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthSpec) - mBehindOffset);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mDragging) {
            setOpenAmount(mShowing ? menuWidth() : 0);
        }
    }

    /** Whether a touch going down at x may drag the menu. */
    private boolean grabs(float x) {
        return mShowing ? x >= menuWidth() : x <= mMargin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                // While open, the content beside the menu only serves to close it.
                return mShowing && grabs(mDownX);
            case MotionEvent.ACTION_MOVE:
                if (grabs(mDownX) && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return grabs(mDownX);
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    float base = mShowing ? menuWidth() : 0;
                    setOpenAmount(Math.max(0, Math.min(menuWidth(), base + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    show(mContentFrame.getTranslationX() > menuWidth() / 2f);
                } else if (mShowing) {
                    show(false);
                }
                return true;
            default:
                return true;
        }
    }
}
