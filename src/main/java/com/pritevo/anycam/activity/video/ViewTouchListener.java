/*
 * Turns touch events on a video view into a transform matrix that is passed to the view's
 * VideoWindow tag. reset must run first with known window and video sizes. Until then, pinching is
 * ignored and zoom reads as 1. A pinch scales a snapshot of the matrix around the first midpoint
 * and clamps the result between the fitted base and four times it. A one-finger drag pans only
 * while zoomed in. After every change, keepInWindow re-centres the picture or removes empty
 * margins.
 */
package com.pritevo.anycam.activity.video;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pritevo.anycam.Constants;

/**
 * 视频窗口的触摸：双指缩放画面（1 到 MAX_ZOOM 倍），放大后单指拖动画面。被触摸的窗口是 View 的 tag。
 * 子类重写 onActionXxx 并先调用 super，放大时（hasZoomIn）一般不再把单指滑动当作云台命令。
 */
public abstract class ViewTouchListener implements View.OnTouchListener {

	private static final float MAX_ZOOM = 4f;
	/**
	 * Gesture state. It is set on down, pointer-down and pointer-up, and cleared on up or cancel.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private int mode = NONE;
	/** 适配窗口的原始矩阵，reset 时算出 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * The current transform. It starts as baseMatrix and is handed to the window after each
	 * change.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken when the pinch starts. Each move scales from this copy, so scale steps
	 * do not compound.
	 */
	private final Matrix savedMatrix = new Matrix();
	private int winW, winH, videoW, videoH;
	private float lastX, lastY, startDist, midX, midY;

	/**
	 * The windows argument is not stored. Windows are found through each view's tag.
	 */
	public ViewTouchListener(VideoWindow[] windows) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(v, event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onActionPointerDown(v, event);
			break;
		case MotionEvent.ACTION_MOVE:
			onActionMove(v, event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onActionPointerUp(v, event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onActionUp(v, event);
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	protected void onActionDown(View v, MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
		mode = DRAG;
	}

	protected void onActionPointerDown(View v, MotionEvent event) {
		if (event.getPointerCount() >= 2 && videoW > 0 && videoH > 0) {
			startDist = spacing(event);
			// A pinch needs the fingers more than 10 pixels apart, which keeps the later division
			// by startDist away from zero.
			if (startDist > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				mode = ZOOM;
			}
		}
	}

	protected void onActionMove(View v, MotionEvent event) {
		VideoWindow win = (VideoWindow) v.getTag();
		if (win == null) {
			return;
		}
		if (mode == ZOOM && event.getPointerCount() >= 2) {
			// The scale is relative to the pinch start. If the fingers start 200 pixels apart and
			// are now 300 apart, the saved matrix is scaled by 1.5 around the first midpoint.
			float scale = spacing(event) / startDist;
			matrix.set(savedMatrix);
			matrix.postScale(scale, scale, midX, midY);
			float zoom = getZoom();
			// Zooming out below the fitted size snaps back to the base matrix.
			if (zoom < 1f) {
				matrix.set(baseMatrix);
			} else if (zoom > MAX_ZOOM) {
				// Scales back down to the limit. At zoom 5, this applies 4/5 = 0.8, giving 4.
				matrix.postScale(MAX_ZOOM / zoom, MAX_ZOOM / zoom, midX, midY);
			}
			keepInWindow();
			win.scaleTo(matrix);
		} else if (mode == DRAG && hasZoomIn()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			keepInWindow();
			win.scaleTo(matrix);
		}
		lastX = event.getX();
		lastY = event.getY();
	}

	protected void onActionPointerUp(View v, MotionEvent event) {
		// 抬起一指后用剩下那指接着拖动
		int rest = event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(rest);
		lastY = event.getY(rest);
		mode = DRAG;
	}

	protected void onActionUp(View v, MotionEvent event) {
		mode = NONE;
	}

	/** 画面是否已放大 */
	public boolean hasZoomIn() {
		// A 1% margin keeps float rounding at base size from counting as zoomed.
		return getZoom() > 1.01f;
	}

	/**
	 * 窗口或视频尺寸变化：按窗口算出原始矩阵（全屏拉伸或保持比例居中，同 Constants.isFullView），
	 * 取消放大并交给窗口。视频尺寸未知时只记下窗口尺寸。
	 */
	public void reset(VideoWindow win, int winW, int winH, int videoW, int videoH) {
		this.winW = winW;
		this.winH = winH;
		this.videoW = videoW;
		this.videoH = videoH;
		// Sizes are stored even when unknown, and the matrix is left as it is until all four are
		// positive.
		if (videoW <= 0 || videoH <= 0 || winW <= 0 || winH <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, videoW, videoH), new RectF(0, 0, winW, winH),
				Constants.isFullView ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
		matrix.set(baseMatrix);
		mode = NONE;
		win.scaleTo(matrix);
	}

	/**
	 * Zoom is the current X scale divided by the base X scale. For example, a base of 0.5 and a
	 * current value of 1.0 give 2.
	 */
	private float getZoom() {
		if (videoW <= 0) {
			return 1f;
		}
		float[] base = new float[9], cur = new float[9];
		baseMatrix.getValues(base);
		matrix.getValues(cur);
		return base[Matrix.MSCALE_X] == 0 ? 1f : cur[Matrix.MSCALE_X] / base[Matrix.MSCALE_X];
	}

	/** 放大的画面不留出窗口边上的空白；比窗口小的方向居中 */
	private void keepInWindow() {
		RectF r = new RectF(0, 0, videoW, videoH);
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.width() <= winW) {
			dx = (winW - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < winW) {
			dx = winW - r.right;
		}
		if (r.height() <= winH) {
			dy = (winH - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < winH) {
			dy = winH - r.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Distance between the first two pointers, in pixels.
		return (float) Math.sqrt(x * x + y * y);
	}
}
