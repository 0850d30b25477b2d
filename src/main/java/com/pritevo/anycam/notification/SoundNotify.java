/*
 * Plays a sound resource as an alert at the ring stream's relative volume, eight plays in total,
 * and then releases the player. init must run before notifyUser, and again after every stopNotify,
 * because stopNotify releases the MediaPlayer and sets it to null.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 提示音Notify
 * 
 */
public class SoundNotify implements INotify {

	private static SoundNotify soundNotify = null;
	private int count; // 记次 提示几次
	MediaPlayer mediaPlayer;
	private Context context;
	private int resId; // 提示的资源id

	public static SoundNotify getInstance(Context context, int resId) {
		soundNotify = new SoundNotify(context, resId);
		return soundNotify;
	}

	private SoundNotify(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public void init() {
		mediaPlayer = MediaPlayer.create(context, resId);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int musicCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// For example, a ring volume of 5 out of a maximum of 7 gives 5/7, about 0.71.
		float volume = (float) musicCurrentVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

		// Uses the current ring stream volume, scaled to 0.0-1.0, for both the left and right channel.
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setLooping(false);

	}

	@Override
	public void notifyUser() {
		count = 0;

		// 设置提示音播放完毕的监听器
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The first play is started below; completions 1 through 7 restart it and the 8th
				// releases it, so the sound is heard eight times.
				count++;
				if (count >= 8) {
					count = 0;
					stopNotify(); // 停止提示
					return;
				}
				mp.start();
			}
		});
		mediaPlayer.start();

	}

	@Override
	public void stopNotify() {
		if (mediaPlayer != null) {

			mediaPlayer.release();
			mediaPlayer = null;

		}
	}
}
