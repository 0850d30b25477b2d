/*
 * Inflates four_icon_view into this layout and forwards clicks on the photo, record, listen and
 * fullscreen buttons to a FourIconHandler set with setFourIconClickListener. Clicks are ignored
 * while no handler is set. Other methods enable or disable the three media buttons and change the
 * listen and record images.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.FourIconHandler;

public class FourIconView extends LinearLayout {

	private ImageView  iv_fullscreen,  iv_listen, iv_record,
			iv_takephoto;
	private View mainView;
	private Context mContext;
	/**
	 * Read when each click happens, so a handler set after construction still takes effect.
	 */
	FourIconHandler handler;

	public FourIconView(Context context) {
		this(context, null);
	}

	public FourIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FourIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.four_icon_view, this);

		// Looking up on this gives the same result as on mainView, because inflation attached the
		// layout into this view.
		iv_takephoto = (ImageView) findViewById(R.id.takephoto);
		iv_record = (ImageView) findViewById(R.id.record);
		iv_listen = (ImageView) findViewById(R.id.listen);
		iv_fullscreen = (ImageView) findViewById(R.id.fullscreen);

		iv_takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.takephoto();
				}
			}
		});
		iv_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.record();
				}
			}
		});
		iv_listen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.listen();
				}
			}
		});

		iv_fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.fullscreen();
				}
			}
		});

	}

	/**
	 * 设置3个按钮可用
	 */
	public void setSomeEnable() {
		// Fullscreen is left out, so it stays usable while the media buttons are disabled.
		iv_listen.setEnabled(true);
		iv_record.setEnabled(true);
		iv_takephoto.setEnabled(true);
	}

	/**
	 * 设置3个按钮不可用
	 */
	public void setSomeUnEnable() {
		iv_listen.setEnabled(false);
		iv_record.setEnabled(false);
		iv_takephoto.setEnabled(false);
	}

	public void setlistenImage(int resId) {
		iv_listen.setImageResource(resId);
	}

	public void setrecordImage(int resId) {
		iv_record.setImageResource(resId);
	}

	public void setFourIconClickListener(FourIconHandler handler) {
		this.handler = handler;
	}
}
