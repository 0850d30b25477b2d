/*
 * Shows a horizontally scrolling row of text tabs, one per page of a ViewPager, and paints an
 * underline, a sliding indicator and dividers under them. Nothing appears until setViewPager runs,
 * which attaches the inner page listener and rebuilds the tabs from the adapter. The listener's
 * scroll callbacks store the current page and fractional offset that onDraw reads to place the
 * indicator, and call scrollToChild to keep the active tab in view; onPageSelected marks the
 * selected tab. Every size is held in pixels, taken from dp/sp defaults or the styled attributes.
 */
package com.astuetz.viewpager.extensions.sample;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏: one tab per page of the ViewPager, titled with the adapter's page titles. The indicator
 * under the current tab follows the pager while it scrolls, and a tap on a tab selects its page.
 * Styled through the pstsXxx attributes of R.styleable.PagerSlidingTabStrip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Sole child of the scroll view, holding the tab TextViews in adapter order, so a child's
     * index is also its page index.
     */
    private final LinearLayout mTabsContainer;
    private final PageListener mPageListener = new PageListener();
    /**
     * Null until setViewPager; tab clicks and the idle-state handler dereference it.
     */
    private ViewPager mPager;

    /**
     * Page at the left of the current pager scroll; together with mCurrentOffset, the fraction
     * toward the next page, it lets onDraw interpolate the indicator.
     */
    private int mCurrentPosition = 0;
    private float mCurrentOffset = 0f;
    /**
     * Last x given to scrollTo, so the many scroll callbacks during a swipe do not repeat a scroll
     * to the same place.
     */
    private int mLastScrollX = 0;

    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private boolean mShouldExpand = false;
    private boolean mTextAllCaps = true;
    private int mScrollOffset;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    private int mTabBackgroundResId = 0;
    private final int mDividerWidth;
    private final int mTabTextSize;
    private int mTabTextColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the viewport width, so weighted tabs (mShouldExpand) fill
        // the strip even when their text is narrower.
        setFillViewport(true);
        // A scroll view skips onDraw by default; without this the underline, indicator and
        // dividers would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Defaults in dp converted to pixels, which the styled attributes below may override; at a
        // density of 2.0, dp(52) gives 104 px.
        mScrollOffset = dp(52);
        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mDividerPadding = dp(12);
        mTabPadding = dp(16);
        mDividerWidth = dp(1);
        // Given in sp so it follows the user's font scale; kept in pixels and applied with
        // COMPLEX_UNIT_PX in addTab.
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());

        // Each getter falls back to the field's current value when the attribute is absent, so the
        // defaults above survive an unstyled layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, mDividerPadding);
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
        mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, mTabBackgroundResId);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
        // The TypedArray is shared by the framework and must be recycled once read.
        a.recycle();

        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(true);
        // Divider thickness is fixed here; only its color is set per draw.
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * Truncates to int: 3 dp at density 1.5 is 4.5 px, giving 4.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        // Repaints so the indicator takes the new color at once.
        invalidate();
    }

    /** Builds the tabs from the pager's adapter; calling it again (new adapter) rebuilds them. */
    public void setViewPager(ViewPager pager) {
        // Throws before any listener is touched, so a failed call leaves the previous pager
        // attached.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaches from the previous pager so it no longer moves this strip and a repeated call
        // does not register the listener twice.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);

        // Tabs are rebuilt from scratch; the style fields read in addTab apply only to tabs built
        // from here on.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title gives an empty tab rather than a missing one, keeping child index
            // equal to page index.
            addTab(i, title == null ? "" : title.toString());
        }
        // Starts at the pager's current page with no offset, so the indicator sits under the right
        // tab before any scroll callback arrives.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentOffset = 0f;
        selectTab(mCurrentPosition);
        // Deferred to the message queue because the new tabs have no left positions until laid
        // out; scrolling right away would use 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    /**
     * position is both the child index the tab is inserted at and the page its click selects.
     */
    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setAllCaps(mTextAllCaps);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
        tab.setTextColor(mTabTextColor);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        // Zero means no background resource was styled; the tab keeps the TextView default.
        if (mTabBackgroundResId != 0) {
            tab.setBackgroundResource(mTabBackgroundResId);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        // With mShouldExpand each tab gets width 0 and weight 1, so all share the strip equally;
        // otherwise each is as wide as its text plus padding.
        mTabsContainer.addView(tab, position, mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Marks only the tab at position as selected, so a state-list tab background or text color can
     * show which page is current.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /** Keeps the tab at position (plus offset pixels) in sight, mScrollOffset from the left edge. */
    private void scrollToChild(int position, int offset) {
        // Ignores positions outside the tab range, such as a pager page with no tab.
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at zero offset is scrolled flush to the left edge; any other keeps
        // mScrollOffset of room, e.g. left 300 with offset 104 scrolls to 196.
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        // Skips scrollTo when the target has not changed since the last call.
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Nothing to draw in the layout editor, with no tabs, or when the stored page lies beyond
        // the tabs.
        if (isInEditMode() || count == 0 || mCurrentPosition >= count) {
            return;
        }
        int height = getHeight();

        // 底线
        mRectPaint.setColor(mUnderlineColor);
        // Underline runs across the whole tab container, not only the visible part.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        // 指示条: between the current tab and the next one while the pager scrolls
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Blends the two tabs' edges by the offset: at 0.25 with current left 100 and next left
        // 300, left becomes 0.25*300 + 0.75*100 = 150.
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

        // 分隔线
        mDividerPaint.setColor(mDividerColor);
        // One divider at the right edge of every tab but the last, inset by mDividerPadding at top
        // and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Pages beyond the last tab leave the stored state as it is.
            if (position >= mTabsContainer.getChildCount()) {
                return;
            }
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            // Scrolls by the same fraction of the current tab's width, e.g. offset 0.5 of a 200 px
            // tab adds 100 px, so the strip moves in step with the pager.
            scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, snaps to the resting page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the indicator sits fully under the newly selected tab until the
            // next scroll callback.
            mCurrentPosition = position;
            mCurrentOffset = 0f;
            selectTab(position);
            invalidate();
        }
    }
}
