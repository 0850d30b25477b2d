/*
 * Everything is drawn relative to the centre line: a time t sits at centre + (t − mCalendar) ×
 * mPxPerHour / HOUR. Dragging changes mCalendar, pinching changes mPxPerHour, and onDraw rebuilds
 * the picture from those two plus mFiles, mCurrentFile and mPlaying. mFiles is kept sorted, and
 * fileAt and playNextVideoFile depend on that order. The setters call invalidate, so they belong
 * on the UI thread.
 */
package com.pritevo.anycam.views.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 回放时间轴：中间红线为 mCalendar 的时刻，当天的录像文件画成色条；横向拖动移动时间，双指缩放刻度。
 * 选中的文件（当前文件）以 onValueChangeAndGetFileName 通知调用者播放：setTimeData 第一次给出数据、
 * 或原来的当前文件不在新数据里时；拖动结束落到另一个文件上时；playNextVideoFile 时。
 */
public class ScalePanel extends View {

	/**
	 * Called synchronously inside touch handling and the public methods, on the caller's thread.
	 */
	public interface OnPannelValueChangeListener {
		/** 拖动中，红线时刻（当天的小时数，如 13.5 为 13:30） */
		void onValueChange(float value);

		/** 拖动结束，红线时刻（副本） */
		void onValueChangeEnd(Calendar mCalendar);

		/** 要播放的文件名（TVideoFile.fileName） */
		void onValueChangeAndGetFileName(String fileName);
	}

	private static final long HOUR = 3600 * 1000L;
	/**
	 * Tick spacings in ascending order, from 10 minutes to 4 hours; onDraw uses the first one that
	 * is wide enough.
	 */
	private static final long[] TICK_STEPS = { 10 * 60 * 1000L, 30 * 60 * 1000L, HOUR, 2 * HOUR, 4 * HOUR };

	/** 红线所指的时刻 */
	public Calendar mCalendar = Calendar.getInstance();

	/**
	 * A sorted copy that setTimeData replaces rather than changes.
	 */
	private ArrayList<TVideoFile> mFiles = new ArrayList<TVideoFile>();
	/**
	 * onDraw and the touch release compare this by reference. setTimeData rebinds it to the
	 * matching new element by file name.
	 */
	private TVideoFile mCurrentFile;
	private boolean mPlaying;
	private OnPannelValueChangeListener mListener;

	private final float mDensity;
	/** 每小时的像素数，双指缩放改变它 */
	private float mPxPerHour;
	/**
	 * Pinch limits of 12 dp and 3000 dp per hour.
	 */
	private final float mMinPxPerHour, mMaxPxPerHour;
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX;
	/**
	 * True once a move has actually shifted the time in this gesture. Only then does the release
	 * report the time and pick a file.
	 */
	private boolean mDragging;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Tick and cursor text follow the device locale and the default time zone.
	 */
	private final SimpleDateFormat mTickFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private final SimpleDateFormat mCursorFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public ScalePanel(Context context) {
		this(context, null);
	}

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		// Starts at 100 dp per hour, which is 300 px per hour at density 3.
		mPxPerHour = 100 * mDensity;
		mMinPxPerHour = 12 * mDensity;
		mMaxPxPerHour = 3000 * mDensity;
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the current scale and then clamps it: factor 2 at 100 dp gives 200 dp
				// per hour. The time under the centre line stays fixed, because drawing is
				// relative to it.
				mPxPerHour = Math.max(mMinPxPerHour, Math.min(mMaxPxPerHour, mPxPerHour * detector.getScaleFactor()));
				invalidate();
				return true;
			}
		});
	}

	public void setValueChangeListener(OnPannelValueChangeListener listener) {
		mListener = listener;
	}

	public void setCalendar(Calendar calendar) {
		// Only the instant is copied; the caller's Calendar is not kept.
		setCalendar(calendar.getTimeInMillis());
	}

	public void setCalendar(long timeInMillis) {
		// Moves only the red line; it chooses no file and does not notify the listener.
		mCalendar.setTimeInMillis(timeInMillis);
		invalidate();
	}

	public TVideoFile getCurrentFile() {
		return mCurrentFile;
	}

	public void setCurrentFile(TVideoFile file) {
		// Calls no listener, so the caller decides what plays.
		mCurrentFile = file;
		invalidate();
	}

	/**
	 * 当天的录像文件。调用者的列表会被复制，元素是同一批对象。当前文件按文件名在新数据里找回；
	 * 找不到就选红线下的文件，否则其后第一个，再否则最后一个，红线移到它的开头。
	 */
	public void setTimeData(ArrayList<TVideoFile> files) {
		// An empty list before this call marks it as the first data, which forces an announcement
		// even when the current file is found again.
		boolean first = mFiles.isEmpty();
		mFiles = new ArrayList<TVideoFile>(files);
		// Sorted with TVideoFile's own compareTo; fileAt and playNextVideoFile walk this order.
		Collections.sort(mFiles);
		TVideoFile same = null;
		if (mCurrentFile != null) {
			for (TVideoFile f : mFiles) {
				// Matched by name, not by reference, so a refreshed list of new objects keeps the
				// same selection. A null fileName never matches.
				if (f.fileName != null && f.fileName.equals(mCurrentFile.fileName)) {
					same = f;
					break;
				}
			}
		}
		if (same != null) {
			// Rebinding to the new object keeps the reference checks in onDraw and on release
			// working.
			mCurrentFile = same;
			if (first) {
				announce(same);
			}
		} else {
			// Files at 08:00–09:00 and 10:00–11:00 with the line at 09:30 choose the 10:00 file.
			// With the line at 12:00, no file follows, so the last one, 10:00, is chosen.
			TVideoFile chosen = fileAt(mCalendar.getTimeInMillis());
			if (chosen == null && !mFiles.isEmpty()) {
				chosen = mFiles.get(mFiles.size() - 1);
			}
			if (chosen != null) {
				mCurrentFile = chosen;
				if (!chosen.isWithinTime(mCalendar)) {
					mCalendar.setTimeInMillis(chosen.getStartTimeInMills());
				}
				// With an empty list nothing is chosen or announced, and mCurrentFile keeps its
				// earlier value.
				announce(chosen);
			}
		}
		invalidate();
	}

	/** 当前文件的下一个：红线移到它的开头并通知播放；已是最后一个则不动 */
	public void playNextVideoFile() {
		// indexOf compares with equals and gives -1 when the current file is absent, which leaves
		// everything unchanged.
		int index = mFiles.indexOf(mCurrentFile);
		if (index >= 0 && index < mFiles.size() - 1) {
			TVideoFile next = mFiles.get(index + 1);
			mCurrentFile = next;
			// The line moves before the listener is told, so a listener that reads mCalendar sees
			// the new start.
			mCalendar.setTimeInMillis(next.getStartTimeInMills());
			invalidate();
			announce(next);
		}
	}

	/** 播放状态变化后重画：播放中当前文件已播放的部分用深色 */
	public void freshPlayingProgress(boolean playing) {
		// onDraw reads this to decide whether to shade the played part.
		mPlaying = playing;
		invalidate();
	}

	/**
	 * Passes only the file name, and drops it when there is no listener.
	 */
	private void announce(TVideoFile file) {
		if (mListener != null) {
			mListener.onValueChangeAndGetFileName(file.fileName);
		}
	}

	/** 包含该时刻的第一个文件，否则其后第一个，都没有为 null */
	private TVideoFile fileAt(long time) {
		for (TVideoFile f : mFiles) {
			// Inclusive at both ends, so a time equal to one file's end and the next file's start
			// picks the earlier file in list order.
			if (f.getStartTimeInMills() <= time && time <= f.getEndTimeTnMills()) {
				return f;
			}
		}
		// Because the list is sorted, this returns the nearest later file.
		for (TVideoFile f : mFiles) {
			if (f.getStartTimeInMills() > time) {
				return f;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first and keeps its own state across the gesture.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 双指缩放时不拖动；抬起一指后从剩下那指的位置接着拖
			mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves with two fingers, or while a pinch is still in progress, change only the
			// scale.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				float dx = event.getX() - mLastX;
				mLastX = event.getX();
				if (dx != 0) {
					// dx pixels map to dx / mPxPerHour hours: at 300 px per hour, a 30 px drag
					// shifts the time by 6 minutes.
					mDragging = true;
					// 向左拖动时间前进
					mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() - (long) (dx / mPxPerHour * HOUR));
					invalidate();
					if (mListener != null) {
						// Reports the local hour of day as a fraction, so 13:30:36 gives 13.51.
						// The date is left out, so crossing midnight wraps back to 0.
						mListener.onValueChange(mCalendar.get(Calendar.HOUR_OF_DAY) + mCalendar.get(Calendar.MINUTE) / 60f
								+ mCalendar.get(Calendar.SECOND) / 3600f);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap, or a pinch with no drag, reports nothing and keeps the current file.
			if (mDragging) {
				mDragging = false;
				if (mListener != null) {
					// A clone, so the listener cannot change the panel's own time.
					mListener.onValueChangeEnd((Calendar) mCalendar.clone());
				}
				// Past the last file, fileAt is null and the current file stays. Landing in a gap
				// picks the next file but leaves the line where it was dropped.
				TVideoFile file = fileAt(mCalendar.getTimeInMillis());
				// A reference comparison, so a release inside the already-current file does not
				// announce it again.
				if (file != null && file != mCurrentFile) {
					mCurrentFile = file;
					invalidate();
					announce(file);
				}
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width, as inside a horizontal scroller, falls back to the screen width.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		// Height defaults to 64 dp, adjusted by the parent's spec through resolveSize.
		setMeasuredDimension(width, resolveSize((int) (64 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float centre = w / 2f;
		long now = mCalendar.getTimeInMillis();
		// Pixels per millisecond; every x below is centre plus the time difference times this.
		float pxPerMs = mPxPerHour / HOUR;
		// Bars fill the middle 30% of the height.
		float barTop = h * 0.35f, barBottom = h * 0.65f;

		canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
		mPaint.setStyle(Paint.Style.FILL);
		for (TVideoFile f : mFiles) {
			// With width 1080 and 300 px per hour, a file starting 30 minutes before the line gets
			// x1 = 540 − 150 = 390.
			float x1 = centre + (f.getStartTimeInMills() - now) * pxPerMs;
			float x2 = centre + (f.getEndTimeTnMills() - now) * pxPerMs;
			// Files fully off-screen are skipped, and partly visible ones are clipped by the
			// canvas.
			if (x2 < 0 || x1 > w) {
				continue;
			}
			boolean current = f == mCurrentFile;
			mPaint.setColor(current ? Color.rgb(0x3d, 0x9b, 0xe9) : Color.rgb(0x4c, 0xaf, 0x50));
			// Kept at least 1 px wide so very short files stay visible.
			canvas.drawRect(x1, barTop, Math.max(x2, x1 + 1), barBottom, mPaint);
			// The played part is drawn on top, from the file start to the centre line, and capped
			// at the file end.
			if (current && mPlaying && x1 < centre) {
				mPaint.setColor(Color.rgb(0x1a, 0x5f, 0x9e));
				canvas.drawRect(x1, barTop, Math.min(centre, x2), barBottom, mPaint);
			}
		}

		// 刻度：取标签不挤在一起的最小间隔，按本地时间对齐
		long step = TICK_STEPS[TICK_STEPS.length - 1];
		// Uses the first step at least 56 dp wide, falling back to 4 h when none is. At 100 dp per
		// hour, 10 min is about 16.7 dp and 30 min is 50 dp, so 1 h is chosen.
		for (long s : TICK_STEPS) {
			if (s * pxPerMs >= 56 * mDensity) {
				step = s;
				break;
			}
		}
		// The time at the left edge.
		long left = now - (long) (centre / pxPerMs);
		long offset = TimeZone.getDefault().getOffset(left);
		// Rounds down to a step in local time: shift by the zone offset, truncate, then shift
		// back. This puts ticks on whole local hours even in a +5:30 zone.
		long tick = (left + offset) / step * step - offset;
		mPaint.setColor(Color.LTGRAY);
		mPaint.setStrokeWidth(mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Runs one step past the right edge so the last label and half tick are drawn.
		for (; tick <= now + (long) (centre / pxPerMs) + step; tick += step) {
			float x = centre + (tick - now) * pxPerMs;
			canvas.drawLine(x, barBottom, x, barBottom + 8 * mDensity, mPaint);
			// A shorter mark halfway between ticks.
			canvas.drawLine(x + step * pxPerMs / 2, barBottom, x + step * pxPerMs / 2, barBottom + 4 * mDensity, mPaint);
			canvas.drawText(mTickFormat.format(tick), x, h - 3 * mDensity, mPaint);
		}

		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2 * mDensity);
		// Drawn after the bars and ticks so the red line sits on top.
		canvas.drawLine(centre, barTop - 4 * mDensity, centre, barBottom + 4 * mDensity, mPaint);
		mPaint.setColor(Color.WHITE);
		// Shows the full date and time of the red line above the bars.
		canvas.drawText(mCursorFormat.format(mCalendar.getTime()), centre, barTop - 6 * mDensity, mPaint);
	}
}
