/*
 * Lets the user reorder a DragAdapter's items by long press and drag: the long press snapshots the
 * item into a bitmap and has the adapter hide its cell, each move over another cell calls
 * exchange, and lifting or cancelling clears the drag. dispatchDraw paints the bitmap over the
 * children at the finger, keeping the finger's original offset inside the item. The adapter is
 * cast to DragAdapter at every step, and the grid measures itself tall enough for all rows.
 */
package com.example.topnewgrid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.topnewgrid.adapter.DragAdapter;

/**
 * 可拖动的频道网格: long-press an item, then move it; each time the finger is over another cell the
 * item is moved there in the DragAdapter, and lifting the finger drops it. As tall as all its rows.
 */
public class DragGrid extends GridView {

	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	/**
	 * Current index of the dragged item; updated after every exchange, so the next move is
	 * compared with where the item now is.
	 */
	private int mDragPosition = INVALID_POSITION;
	/** 手指在被拖动项中的位置 */
	private float mOffsetX, mOffsetY;
	/**
	 * Recorded on every touch event, before any long press fires, so startDrag reads the point
	 * where the finger is.
	 */
	private float mLastX, mLastY;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Large AT_MOST height makes the grid measure every row; shifted right by 2 because
		// MeasureSpec keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void startDrag(View item, int position) {
		mDragBitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()),
				Bitmap.Config.ARGB_8888);
		// Renders the item as it looks now, so the floating copy matches the cell that becomes
		// hidden.
		item.draw(new Canvas(mDragBitmap));
		mOffsetX = mLastX - item.getLeft();
		mOffsetY = mLastY - item.getTop();
		mDragPosition = position;
		((DragAdapter) getAdapter()).setHoldPosition(position);
		// 拖动期间父控件(ScrollView)不要拦截
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mLastX = ev.getX();
		mLastY = ev.getY();
		// No drag in progress: normal GridView handling, which includes detecting the long press.
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int over = pointToPosition((int) mLastX, (int) mLastY);
			// Dragging from 2 over cell 5 calls exchange(2, 5) and the drag continues from 5;
			// moving within the same cell or over no cell changes nothing.
			if (over != INVALID_POSITION && over != mDragPosition) {
				((DragAdapter) getAdapter()).exchange(mDragPosition, over);
				mDragPosition = over;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragBitmap = null;
			mDragPosition = INVALID_POSITION;
			((DragAdapter) getAdapter()).setHoldPosition(-1);
			invalidate();
			break;
		default:
			break;
		}
		// Every event is consumed while a drag is active, so the grid does not also scroll or
		// click.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mLastX - mOffsetX, mLastY - mOffsetY, mDragPaint);
		}
	}
}
