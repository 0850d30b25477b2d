/*
 * Custom title bar that inflates R.layout.title_view into itself and offers setters for the title,
 * middle icon, right text or icon, and back icon. Clicks on the right text and the right icon both
 * go to TitleBarHandler.ClickRight, and clicks on the back area go to ClickLeft. With no handler
 * set, right clicks do nothing and back finishes the hosting Activity. The title text and size are
 * read from the My_TitleBar styleable attributes when the view is constructed.
 */
package com.pritevo.anycam.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.TitleBarHandler;

public class TitleBarView extends LinearLayout
{
	private View mainView;
	private RelativeLayout layout;
	private Context mContext;
	private ImageView rightIcon;
	private ImageView midIcon;
	private TextView mTextRight;
	public TextView mTitle;
	private LinearLayout back_LL;
	private ImageView mBack;
	private TextView mConnException;
	private TitleBarHandler handler;
	
	/**
	 * Both shorter constructors chain to the three-argument one, so inflation and listener setup
	 * happen in one place.
	 */
	public TitleBarView(Context context)
	{
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views directly inside this
		// LinearLayout.
		mainView = inflater.inflate(R.layout.title_view, this);

		layout = (RelativeLayout) mainView.findViewById(R.id.titlebar_layout);

		mTitle = (TextView) mainView.findViewById(R.id.titleview_title);
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.My_TitleBar);
		
		if(t != null)
		{
			// Attribute 0 is the title text and 1 its size. The default of 22sp is converted to
			// pixels and applied as px, so it is not scaled twice: at scaledDensity 2.0 it gives
			// 44px.
			String titleText = t.getString(0);
			float text_size = t.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					22, context.getResources().getDisplayMetrics()));
			mTitle.setText(titleText);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			
		}
		
		midIcon = (ImageView) mainView.findViewById(R.id.mid_icon);
		
		mTextRight = (TextView) mainView.findViewById(R.id.titleview_right);
		mTextRight.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (handler != null)
				{
					handler.ClickRight();
				}

			}
		});
		
		rightIcon = (ImageView) mainView.findViewById(R.id.right_icon);
		rightIcon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (handler != null)
				{
					handler.ClickRight();
				}

			}
		});

		back_LL = (LinearLayout) mainView.findViewById(R.id.title_back);
		mBack = (ImageView) mainView.findViewById(R.id.titleview_iv_back);
		back_LL.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without a handler, mContext is cast to Activity, so the view must then be
				// created with an Activity context.
				if (handler != null)
				{
					handler.ClickLeft();
				}else
				{
					((Activity)mContext).finish();
				}

			}
		});
		
		mConnException = (TextView) mainView.findViewById(R.id.titleview_tv_conn_exception);
		// Consumes taps on the connection-error banner without acting on them.
		mConnException.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// The TypedArray is recycled only after both uses above.
		if(t != null)
		{
			t.recycle();
		}
		
	}
	
	/**
	 * Starts a fade-in or fade-out and then sets visibility; the fade-out still plays because the
	 * animation is started before the view is hidden.
	 */
	public void showConnExceptionView(boolean isShow){
		if(isShow){
			mConnException.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
			mConnException.setVisibility(VISIBLE);
		}else{
			mConnException.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
			mConnException.setVisibility(GONE);
		}
	}

	public int getTitleBarHeight(){
		// The cast requires titlebar_layout's parent to be a LinearLayout; the value may be
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		return lp.height;
	}
	
	public void setTitleBarHeight(int height)
	{
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
		
		// midIcon gets height minus 30 and 0.86567163 times that as its width: a height of 120
		// gives 90 high and 77 wide after truncation.
		int de = 30;
		//在这里进行midIcon的高宽设置
		RelativeLayout.LayoutParams lprl = (RelativeLayout.LayoutParams) midIcon.getLayoutParams();
		lprl.height = height-de;
		lprl.width = (int) ((height-de)*0.86567163f);
		System.out.println("-----------------lprl.width-------------->" + lprl.width);
		midIcon.setLayoutParams(lprl);

		layout.requestLayout();
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}
	
	public void setTitle(int resourceId)
	{
		mTitle.setText(resourceId);
	}

	public void setTitleTypeface(Typeface tf)
	{
		mTitle.setTypeface(tf);
	}
	
	/**
	 * setTextSize(float) uses sp units, unlike the pixel size applied in the constructor.
	 */
	public void setTitleSize(Float size)
	{
		mTitle.setTextSize(size);
	}
	/**
	 * Shows midIcon and sets the resource as its background, not its image.
	 */
	public void setMidIcon(int icon)
	{
		midIcon.setVisibility(VISIBLE);
		midIcon.setBackgroundResource(icon);
	}
	public void setTitleColor(int color)
	{
		mTitle.setTextColor(color);
	}
	
	public void setRightText(String rightText)
	{
		mTextRight.setText(rightText);
	}
	public void setRightTextColor(int color)
	{
		mTextRight.setTextColor(color);
	}
	
	public void setRightIncon(int icon)
	{
		// Passing 0 hides the right icon; any other id shows it as the background.
		if(icon == 0)
		{
			rightIcon.setVisibility(GONE);
		}else
		{
			rightIcon.setVisibility(VISIBLE);
			rightIcon.setBackgroundResource(icon);
		}
		
	}
	
	public void setLeftIcon(int icon)
	{
		mBack.setImageResource(icon);
	}

	/**
	 * Replaces any earlier handler; passing null restores the default back behaviour and silent
	 * right clicks.
	 */
	public void setTitleBarClickListener(TitleBarHandler handler)
	{
		this.handler = handler;
	}
}
