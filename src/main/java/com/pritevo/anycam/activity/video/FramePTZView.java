/*
 * Inflates the PTZ control bar into this LinearLayout and turns each button click into one
 * callback that carries an integer action code. Every constructor runs initPTZLayout, which
 * attaches one click listener per control. Each listener goes through setOnClick to whichever
 * OnPTZControlClick was registered last, so clicks made before registration are dropped. The
 * update methods work the other way: they let the host change icons and checkbox states to match
 * the player's audio, talk, recording, stream-quality and video-control status.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.protocol.OWSP_StreamType;

public class FramePTZView extends LinearLayout {

	/**
	 * Receives every click code. It stays null until setOnPTZControlClick is called, and setting
	 * it back to null silences the bar.
	 */
	private OnPTZControlClick onPtzClick = null;

	private void initPTZLayout(Context context) {


		// Passing this as the root attaches the layout's children to this view, so later
		// findViewById calls on this view can find the control ids.
		View view = LayoutInflater
				.from(context)
				.inflate(R.layout.layout_ptz_view, this);

		// Each control maps to exactly one OnPTZControlClick code. The view passed on is the
		// clicked control, so for the checkbox controls the host can read the new checked state
		// from it.
		view.findViewById(R.id.ima_capture).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_CAPTURE);
					}
				});
		view.findViewById(R.id.ima_record).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_RECORD);
					}
				});
		view.findViewById(R.id.ima_audio).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_AUDIO);
					}
				});
		view.findViewById(R.id.ima_talk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_TALK);
					}
				});
		view.findViewById(R.id.ima_switch_land).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_SW_LAND);
					}
				});
		view.findViewById(R.id.iv_zoom_inc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_ZOOM_INC);
					}
				});
		view.findViewById(R.id.iv_zoom_dec).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_ZOOM_DEC);
					}
				});
		view.findViewById(R.id.iv_focus_increase).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_FOCUS_INC);
					}
				});
		view.findViewById(R.id.iv_focus_decrease).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_FOCUS_DEC);
					}
				});
		view.findViewById(R.id.iv_iris_inc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_IRIS_INC);
					}
				});
		view.findViewById(R.id.iv_iris_dec).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_IRIS_DEC);
					}
				});
		// 解锁
		view.findViewById(R.id.img_unlock_activity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_UNLOCK);
					}
				});
		// 视频质量
		view.findViewById(R.id.ima_straam).setOnClickListener(

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_STEAM_CHANGE);
					}
				});
		view.findViewById(R.id.cbx_control_video).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_CONTROL_VIDEO);
					}
				});
		view.findViewById(R.id.img_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick(v, OnPTZControlClick.CODE_SHARE);
					}
				});
	}

	/**
	 * All listeners dispatch through here, and a null listener turns the click into a no-op.
	 */
	private void setOnClick(View v, int code) {
		if (null != onPtzClick) {
			onPtzClick.onPTZClick(v, code);
		}
	}

	public void setOnPTZControlClick(OnPTZControlClick onPtzClick) {
		this.onPtzClick = onPtzClick;
	}

	/**
	 * Shows the volume "off" drawable when isAudio is true and the "on" drawable otherwise. The
	 * cast requires ima_audio to be an ImageView in the layout.
	 */
	public void updateAudioStatus(boolean isAudio) {
		ImageView iv = (ImageView) findViewById(R.id.ima_audio);
		iv.setImageResource(isAudio ? R.drawable.volume_small_grey_off
				: R.drawable.volume_small_grey_on);

	}

	/**
	 * Picks the microphone "off" drawable when isTalk is true and the "on" drawable otherwise.
	 */
	public void updateTalkStatus(boolean isTalk) {
		ImageView iv = (ImageView) findViewById(R.id.ima_talk);
		iv.setImageResource(isTalk ? R.drawable.microphone_small_grey_off
				: R.drawable.microphone_small_grey_on);
	}
	/**
	 * Picks the video "off" drawable while recording and the plain video drawable otherwise.
	 */
	public void updateRecordStatus(boolean isRecord){
		ImageView iv = (ImageView) findViewById(R.id.ima_record);
		iv.setImageResource(isRecord ? R.drawable.video_small_grey_off : R.drawable.video_small_grey);
	}
	
	/**
	 * The quality checkbox is checked only for the HD view mode, and any other dataType unchecks
	 * it. setChecked does not fire the click listener, so this update is not echoed back as
	 * CODE_STEAM_CHANGE.
	 */
	public void updateStreamType(int dataType) {
		CheckBox check = (CheckBox) findViewById(R.id.ima_straam);
		check.setChecked(dataType == OWSP_StreamType.OWSP_VIEWMODE_HD);
	}
	
	/**
	 * Enabled and checked states are set independently, so a disabled box can still show as
	 * checked.
	 */
	public void updateControlVideoState(boolean isEnable, boolean isChecked) {
		findViewById(R.id.cbx_control_video).setEnabled(isEnable);
		((CheckBox)findViewById(R.id.cbx_control_video)).setChecked(isChecked);
	}

	/**
	 * Each code from 0 to 14 belongs to one control. A host that switches on these values depends
	 * on them, so renumbering changes which action a click triggers.
	 */
	public interface OnPTZControlClick {
		int CODE_CAPTURE = 0;
		int CODE_RECORD = 1;
		int CODE_AUDIO = 2;
		int CODE_TALK = 3;
		int CODE_SW_LAND = 4;
		int CODE_ZOOM_INC = 5;
		int CODE_ZOOM_DEC = 6;
		int CODE_FOCUS_INC = 7;
		int CODE_FOCUS_DEC = 8;
		int CODE_IRIS_INC = 9;
		int CODE_IRIS_DEC = 10;		
		int CODE_UNLOCK = 11;		
		int CODE_STEAM_CHANGE = 12;		
		int CODE_CONTROL_VIDEO = 13;		
		int CODE_SHARE = 14;		
		void onPTZClick(View v, int code);
	}

	public FramePTZView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPTZLayout(context);
	}

	public FramePTZView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPTZLayout(context);
	}

	public FramePTZView(Context context) {
		super(context);
		initPTZLayout(context);
	}

	/**
	 * Passes the measurement straight to LinearLayout without changing it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
