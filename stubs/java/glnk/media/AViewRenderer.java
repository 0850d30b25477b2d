package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's renderer onto an AView: each frame is the plain picture of
 * glnk.Camera (the device's colour with its gid and the time). The first frame reports the video
 * size (on the main thread); every frame calls the invalidate callback (on the "glnk" thread).
 */
public class AViewRenderer implements VideoRenderer {
	private final AView view;
	private final Matrix matrix = new Matrix();
	private volatile Bitmap frame;
	private OnVideoSizeChangedListener sizeListener;
	private InvalidateImgCallback callback;
	private int width, height;

	public interface InvalidateImgCallback {
		void imgCallback();
	}

	public AViewRenderer(Context context, AView view) {
		this.view = view;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public Matrix matrixChangeTo(Matrix m) {
		if (m != matrix) {
			matrix.set(m);
		}
		view.show(frame, matrix);
		return matrix;
	}

	public void setInvalidateCallBack(InvalidateImgCallback callback) {
		this.callback = callback;
	}

	public View getView() {
		return view;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}

	@Override
	public int getVideoWidth() {
		return width;
	}

	@Override
	public int getVideoHeight() {
		return height;
	}

	@Override
	public void clearScreen() {
		frame = null;
		view.show(null, matrix);
	}

	@Override
	public Bitmap getFrame() {
		Bitmap b = frame;
		return b == null ? null : b.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Shows one frame with gid and text on it. */
	void draw(String gid, String text) {
		Bitmap b = Camera.picture(gid, text);
		boolean first = width != b.getWidth() || height != b.getHeight();
		width = b.getWidth();
		height = b.getHeight();
		frame = b;
		view.show(b, matrix);
		final OnVideoSizeChangedListener l = sizeListener;
		if (first && l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onVideoSizeChanged(AViewRenderer.this, width, height);
				}
			});
		}
		InvalidateImgCallback c = callback;
		if (c != null) {
			c.imgCallback();
		}
	}
}
