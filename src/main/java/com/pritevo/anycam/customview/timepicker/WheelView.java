/*
 * A vertical wheel that draws items from an ArrayWheelAdapter around a centre band and moves
 * through them by touch. Drags and flings both pass pixel amounts to scrollBy, which keeps a
 * leftover offset and steps currentItem once per half row crossed. Each step goes through
 * setCurrentItem, which fires the listeners. Releasing the finger either flings or snaps the
 * offset back to zero with the Scroller. computeScroll feeds the Scroller's progress back into
 * scrollBy and snaps once more when a fling ends.
 */
package com.pritevo.anycam.customview.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示 visibleItems 行，中间一行为当前项；上下拖动或甩动换项，松手后对齐到整行。
 * 每换一项都通知 OnWheelChangedListener。cyclic 时首尾相接。
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	/**
	 * Index of the item drawn in the centre band. It stays within 0 to count-1.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private int textSize;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	/** 拖动中未满一行的偏移（像素，向下为正） */
	private float offset;
	private float lastY;
	private int lastScrollY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default text size is 18 sp, converted to pixels.
		textSize = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 字号，像素 */
	public void setTextSize(int size) {
		textSize = size;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Resets to the first item without notifying listeners.
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps the index into range. With 10 items, -1 becomes 9 and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		// Listeners fire only when the index actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// Each row is twice the text height, so a 36 px font gives a 72 px row.
		return textSize * 2;
	}

	/** 按像素移动：每满一行换一项；不循环时到头即停 */
	private void scrollBy(float dy) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		offset += dy;
		// Moving down past half a row shows the previous item. With a row of 72, an offset of 40
		// becomes -32 and currentItem drops by one.
		while (offset >= h / 2f) {
			// Without cycling, the first item is a hard stop, and the partial offset is dropped.
			if (!isCyclic && currentItem == 0) {
				offset = 0;
				break;
			}
			offset -= h;
			setCurrentItem(currentItem - 1);
		}
		while (offset <= -h / 2f) {
			if (!isCyclic && currentItem == adapter.getItemsCount() - 1) {
				offset = 0;
				break;
			}
			offset += h;
			setCurrentItem(currentItem + 1);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			// Stops parent containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is measured in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			// Faster than 300 px/s starts a fling with very wide bounds. scrollBy still stops at
			// the ends when the wheel does not cycle.
			if (Math.abs(velocity) > 300) {
				scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
			} else {
				// 对齐到整行
				scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller reports absolute positions, so only the change since the previous frame
			// is applied.
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				lastScrollY = 0;
				// A finished fling or snap can leave part of a row. If at least a pixel remains, a
				// 200 ms snap starts. Anything smaller is cleared.
				if (Math.abs(offset) >= 1) {
					scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
				} else {
					offset = 0;
				}
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		// Width fits four zero digits plus padding, unless the parent's spec sets it.
		int width = (int) paint.measureText("0000") + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		float centreY = getHeight() / 2f;
		float centreX = getWidth() / 2f;
		paint.setTextSize(textSize);
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, centreY - h / 2f, getWidth(), centreY - h / 2f, paint);
		canvas.drawLine(0, centreY + h / 2f, getWidth(), centreY + h / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Draws one row more than half the visible count on each side, so rows partly scrolled
		// into view still appear.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row i sits i rows from the centre, shifted by the current drag offset.
			float y = centreY + i * h + offset;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Shifts the baseline by half of ascent plus descent, which centres the text
			// vertically on y.
			canvas.drawText(adapter.getItem(index), centreX, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
