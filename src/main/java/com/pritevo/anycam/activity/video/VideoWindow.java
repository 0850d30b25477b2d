/*
 * Binds one video playback slot to a RelativeLayout; the constructor adds an AView with its
 * AViewRenderer and tags the layout with this window. start creates and prepares a GlnkPlayer when
 * none exists and connects it to the source and renderer. stop and stopPlaying release the player
 * and clear the source, so setDataSource must be called again before the next start. winSizeReset
 * receives the video size, fits the picture through initMatrix or the touch listener, and marks
 * the window playing. ptz and stopPTZ forward camera moves through the source's channel.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritevo.anycam.Constants;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.BaseDataSource;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;

/**
 * 视频播放窗口，用来播放一路视频
 *
 */
public class VideoWindow {

	/**
	 * Called from the renderer's invalidate hook, through the wrapper that start installs.
	 */
	public interface ViewInvalidateImgCallback {
		public void imgCallback();
	};

	protected int order = 0;
	protected RelativeLayout videoLayout = null;
	protected Rect rect = null;

	protected GlnkPlayer player = null;
	public AViewRenderer mRenderer = null;
	protected BaseDataSource source;
	protected int videoWidth = 0;
	protected int videoHeight = 0;
	protected boolean playing = false;
	public AView mAview;
	protected ViewTouchListener viewTouchListener = null;
	/**
	 * Holds the last PTZ command sent. ptz skips repeats of it, and stopPTZ resets it to -1 so the
	 * next command always goes out.
	 */
	private int lastCMD = -1;
	protected WindowHandler winHandler = null;

	/**
	 * WindowHandler takes no action for either code; every other message code goes to
	 * onHandleMessage.
	 */
	private final static int SURFACE_RENDER = 100;// 重新绘制surface
	private final static int SURFACE_RESUME = 101;// 设置surface解锁

	private ViewInvalidateImgCallback invalidateCallBack;

	public ViewInvalidateImgCallback getInvalidateCallBack() {
		return invalidateCallBack;
	}

	/**
	 * Clearing the callback also clears the renderer's hook. A non-null callback reaches the
	 * renderer only through the wrapper that start installs.
	 */
	public void setInvalidateCallBack(
			ViewInvalidateImgCallback invalidateCallBack) {
		this.invalidateCallBack = invalidateCallBack;
		if (invalidateCallBack == null && mRenderer != null) {
			mRenderer.setInvalidateCallBack(null);
		}
	}

	/**
	 * 获取当前帧图像
	 * */
	public Bitmap getFrame() {
		return mRenderer.getFrame();
	}

	public VideoWindow(Context context, int order, RelativeLayout viewGroup,
			int index) {
		videoLayout = viewGroup;
		setOrder(order);
		// Reuses the layout's existing params when it has them and only moves the layout to the
		// top-left corner.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout
				.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		videoLayout.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams2.leftMargin = 0;
		layoutParams2.topMargin = 0;
		mAview = new AView(context);
		mAview.setBackgroundColor(Color.BLACK);
		// The renderer draws into mAview, which fills the layout because of its MATCH_PARENT
		// params.
		mRenderer = new AViewRenderer(context, mAview);
		viewGroup.addView(mAview, layoutParams2);
		// The tag lets code that holds only the layout get back to this window.
		viewGroup.setTag(this);
		// The handler holds the window through a weak reference, so pending messages do not keep
		// it alive.
		winHandler = new WindowHandler(this);
	}

	public void setDataSource(BaseDataSource source) {
		this.source = source;
	}

	public void setOnVideoSizeChangedListener(
			VideoRenderer.OnVideoSizeChangedListener listener) {
		mRenderer.setOnVideoSizeChangedListener(listener);
	}

	/**
	 * Returns true only if the player started. isPlaying() becomes true only later, in
	 * winSizeReset(), once a video size is known.
	 */
	public boolean start() {
		boolean started = false;
		// Calling this while already playing, or before setDataSource, does nothing and returns
		// false.
		if (!playing && null != source) {
			try {
				if (player == null) {
					player = new GlnkPlayer();
					player.prepare();
				}
				// The wrapper reads the field on each call, so a callback that is set or replaced
				// after start is still reached.
				AViewRenderer.InvalidateImgCallback imgCallback = new AViewRenderer.InvalidateImgCallback() {
					@Override
					public void imgCallback() {
						if (invalidateCallBack != null)
							invalidateCallBack.imgCallback();
					}
				};
				mRenderer.setInvalidateCallBack(imgCallback);

				player.setDataSource(source);

				player.setDisplay(mRenderer);
				player.start();
				started = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return started;
	}

	/**
	 * Stops and releases the player, as stop() does.
	 */
	public void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
		}
		playing = false;
		player = null;
		source = null;
	}

	public void stop() {
		playing = false;
		if (player != null) {
			player.stop();
			player.release();
		}
		source = null;
		player = null;
	}

	/**
	 * 
	 * 清屏
	 * */
	public void clearScreen() {
		mRenderer.clearScreen();
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Releases the player but keeps the player reference and the source, unlike stop.
	 */
	public void release() {
		if (player != null) {
			player.release();
		}
	}

	/**
	 * 按住说话
	 * */
	public void setPressTalk(boolean isTalk) {
		// Talking mutes the speaker and unmutes the microphone, and ending talk does the reverse.
		// Nothing happens before start creates a player.
		if(player!=null){
			player.setSpeakerMute(isTalk);
			player.setMicrophoneMute(!isTalk);
		}
	}

	public GlnkPlayer getPlayer() {
		return player;
	}

	public void setSpeakerMute(boolean muted) {
		if (player != null) {
			player.setSpeakerMute(muted);
		}
	}

	public void setMicrophoneMute(boolean muted) {
		if (player != null) {
			player.setMicrophoneMute(muted);
		}
	}

	public View getLayout() {
		return videoLayout;
	}

	public void setViewTouchListener(ViewTouchListener l) {
		viewTouchListener = l;
		videoLayout.setOnTouchListener(l);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Because this returns false, viewLocateTo and winSizeReset hand fitting to the touch listener
	 * whenever both a listener and a rect are set.
	 */
	public boolean isDragable() {
		return false;
	}

	/**
	 * rect starts out null, so setRect or setLayoutParams must run first.
	 */
	public boolean contains(int x, int y) {
		return rect.contains(x, y);
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return videoLayout.getLayoutParams();
	}

	/**
	 * Reads w.left and w.top as margins and w.right and w.bottom as width and height, not as
	 * edges. Example: Rect(10,20,640,360) gives a 640x360 window at (10,20).
	 */
	public void setLayoutParams(Rect w, int order) {
		setRect(w);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout
				.getLayoutParams();
		layoutParams.leftMargin = w.left;
		layoutParams.topMargin = w.top;
		layoutParams.width = w.right;
		layoutParams.height = w.bottom;
		videoLayout.setLayoutParams(layoutParams);
		setOrder(order);
		viewLocateTo(w.right, w.bottom);
	}

	public void moveTo(int x, int y) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout
				.getLayoutParams();
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		videoLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Makes the renderer's view fill the window and then refits the picture; zero or negative
	 * sizes are ignored. Without a touch listener, the matrix is recomputed only once a video size
	 * is known.
	 */
	private void viewLocateTo(int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		View v = mRenderer.getView();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.width = width;
		layoutParams.height = height;
		v.setLayoutParams(layoutParams);

		if (!isDragable() && viewTouchListener != null && rect != null)
			viewTouchListener.reset(this, rect.right, rect.bottom, videoWidth,
					videoHeight);
		else if(videoWidth>0 && videoHeight>0){
			Matrix m = new Matrix();
			initMatrix(m, videoWidth, videoHeight);
			mRenderer.matrixChangeTo(m);
		}
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	/**
	 * Raises the window above its siblings so it stays visible while being dragged.
	 */
	public void moveStart(boolean needsLayer) {
		videoLayout.bringToFront();
	}

	/**
	 * Posts SURFACE_RESUME 100 ms after a real move, or at once otherwise.
	 */
	public void moveStop(boolean moved) {
		Message m = winHandler.obtainMessage(SURFACE_RESUME, moved);
		winHandler.sendMessageDelayed(m, moved ? 100 : 0);
	}

	public Matrix scaleTo(Matrix to) {
		Matrix m = mRenderer.matrixChangeTo(to);
		return m;
	}

	public BaseDataSource getDataSource() {
		return source;
	}

	/**
	 * Repeats of the same cmd are dropped until stopPTZ or a different cmd arrives, even when
	 * param changes. Only a GlnkDataSource can carry PTZ commands; any other source is ignored.
	 */
	public void ptz(int cmd, int param) {
		if (lastCMD != cmd) {
			lastCMD = cmd;
			if (source != null && source instanceof GlnkDataSource) {
				((GlnkDataSource) source).getGlnkChannel().sendPTZCmd(cmd,
						param);
			}
		}
	}

	public void stopPTZ() {
		if (source != null && source instanceof GlnkDataSource) {
			// 停止全部云台动作
			((GlnkDataSource) source).getGlnkChannel().sendPTZCmd(0, 4);
		}
		// Reset happens even when no command could be sent, so the next ptz call always goes
		// through.
		lastCMD = -1;
	}
	
	/**
	 * Stores the video size for later relayouts in viewLocateTo. Unlike that path, this one
	 * updates the renderer's own matrix in place, and initMatrix reads rect, so the layout must be
	 * placed first when no touch listener is set.
	 */
	public void winSizeReset(int vw, int vh) {
		videoWidth=vw;videoHeight=vh;
		if (!isDragable() && viewTouchListener != null && rect != null)
			viewTouchListener.reset(this, rect.right, rect.bottom, vw, vh);
		else{
			Matrix m = mRenderer.getMatrix();
			initMatrix(m, vw, vh);
		}
		playing = true;
	}

	public boolean onViewClick() {
		return false;
	}

	/**
	 * Full view stretches each axis separately. Otherwise the video keeps its aspect ratio and is
	 * centred on the short axis. Example: a 1920x1080 video in a 1280x720 window is limited by
	 * width, so it is scaled by 1280/1920 ≈ 0.667 to 1280x720 with an offset of 0. Example: a
	 * 640x480 video in a 1280x720 window fits, giving widthRatio=2 and heightRatio=1.5. The smaller value 1.5 gives
	 * 960x720 with xOffset=(1280-960)/2=160. Requires rect to be set.
	 */
	private void initMatrix(Matrix m, int vw, int vh) {
		m.reset();
		int ww = rect.right;
		int wh = rect.bottom;
		// Full view ignores the aspect ratio: a 640x480 video in a 1280x720 window is scaled by 2
		// horizontally and 1.5 vertically.
		if (Constants.isFullView) {
			float ws = (float) ww / vw;
			float hs = (float) wh / vh;
			m.postScale(ws, hs);
			m.postTranslate(0f, 0f);
		} else {
			// 计算做短边，显示外切矩形，短边的放大或缩小比例
			float xOffset, yOffset;
			float widthRatio = (float) ww / vw;
			float heightRatio = (float) wh / vh;
			if (widthRatio > heightRatio) {
				m.postScale(heightRatio, heightRatio);
				xOffset = (ww - (vw * heightRatio)) / 2.0f;
				m.postTranslate(xOffset, 0);
			} else {
				m.postScale(widthRatio, widthRatio);
				yOffset = (wh - (vh * widthRatio)) / 2.0f;
				m.postTranslate(0, yOffset);
			}
		}
	}

	/**
	 * Hook for subclasses, which receive every message code except the two surface codes.
	 */
	protected void onHandleMessage(Message msg) {
	}

	protected static class WindowHandler extends Handler {
		WeakReference<VideoWindow> videoWin = null;

		public WindowHandler(VideoWindow win) {
			videoWin = new WeakReference<VideoWindow>(win);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SURFACE_RENDER:
			case SURFACE_RESUME:
				break;
			default:
				// If the window has already been garbage-collected, the message is dropped.
				if (videoWin.get() != null)
					videoWin.get().onHandleMessage(msg);
				break;
			}
		}
	}
}
