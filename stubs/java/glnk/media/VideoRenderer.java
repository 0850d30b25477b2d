package glnk.media;

import android.graphics.Bitmap;

/*
 * Stand-in for the camera SDK's video renderer interface (AViewRenderer is the one renderer).
 */
public interface VideoRenderer {
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	int getVideoWidth();

	int getVideoHeight();

	void clearScreen();

	Bitmap getFrame();

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
	}
}
