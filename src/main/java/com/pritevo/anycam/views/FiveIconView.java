/*
 * Inflates five_icon_view into this layout and forwards each button's click to one FiveIconHandler
 * method: photo, record, listen, speak, fullscreen, focus up and down, iris up and down, and zoom
 * up and down. The handler is set with setFiveIconClickListener and is read at click time, so it
 * can be set or replaced after construction; clicks are ignored while it is null. Other methods
 * enable or disable the four media buttons and swap the listen, speak and record images to show
 * their state.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.FiveIconHandler;

public class FiveIconView extends LinearLayout {

	private ImageView iv_fullscreen, iv_speak, iv_listen, iv_record,
			iv_takephoto;
	private ImageView iv_focus_increase, iv_focus_decrease;
	private ImageView iv_iris_dec_five, iv_iris_inc_five;
	private View mainView;
	private Context mContext;

	/**
	 * Read inside each listener when a click happens, not captured at construction.
	 */
	FiveIconHandler handler;

	public FiveIconView(Context context) {
		// The shorter constructors chain down to the three-argument one, so every path inflates
		// the layout and wires the listeners.
		this(context, null);
	}

	public FiveIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FiveIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views as children and returns this, so
		// mainView is this view.
		mainView = inflater.inflate(R.layout.five_icon_view, this);

		iv_takephoto = (ImageView) mainView.findViewById(R.id.takephoto);
		iv_record = (ImageView) mainView.findViewById(R.id.record);
		iv_listen = (ImageView) mainView.findViewById(R.id.listen);
		iv_speak = (ImageView) mainView.findViewById(R.id.speak);
		iv_fullscreen = (ImageView) mainView.findViewById(R.id.fullscreen);

		iv_focus_increase = (ImageView) mainView
				.findViewById(R.id.iv_focus_increase_five);
		iv_focus_decrease = (ImageView) mainView
				.findViewById(R.id.iv_focus_decrease_five);

		iv_iris_dec_five = (ImageView) mainView
				.findViewById(R.id.iv_iris_dec_five);
		iv_iris_inc_five = (ImageView) mainView
				.findViewById(R.id.iv_iris_inc_five);

		// Every looked-up id must exist in five_icon_view; otherwise setOnClickListener throws a
		// NullPointerException during construction.
		iv_iris_dec_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.iris_dec();
				}
			}
		});
		iv_iris_inc_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.iris_inc();
				}
			}
		});

		iv_focus_increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.focus_increase();
				}

			}
		});
		iv_focus_decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.focus_decrease();
				}

			}
		});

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
		iv_speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.speaking();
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
		// The zoom buttons are not kept in fields because nothing later enables, disables or
		// re-images them.
		mainView.findViewById(R.id.iv_zoomdec_five).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (handler != null) {
							handler.zoom_dec();
						}

					}
				});

		mainView.findViewById(R.id.iv_zoominc_five).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (handler != null) {
							handler.zoom_inc();
						}
					}
				});

	}

	/**
	 * 设置4个按钮可用
	 */
	public void setSomeEnable() {
		// Only listen, record, speak and photo are affected; fullscreen, focus, iris and zoom stay
		// enabled. A disabled view does not deliver clicks, so its handler method is not called.
		iv_listen.setEnabled(true);
		iv_record.setEnabled(true);
		iv_speak.setEnabled(true);
		iv_takephoto.setEnabled(true);
	}

	/**
	 * 设置4个按钮不可用
	 */
	public void setSomeUnEnable() {
		iv_listen.setEnabled(false);
		iv_record.setEnabled(false);
		iv_speak.setEnabled(false);
		iv_takephoto.setEnabled(false);
	}

	/**
	 * The caller supplies the drawable, for example to show that listening is on or off.
	 */
	public void setlistenImage(int resId) {
		iv_listen.setImageResource(resId);
	}

	public void setspeakImage(int resId) {
		iv_speak.setImageResource(resId);

	}

	public void setrecordImage(int resId) {

		iv_record.setImageResource(resId);
	}

	public void setFiveIconClickListener(FiveIconHandler handler) {
		this.handler = handler;
	}
}
