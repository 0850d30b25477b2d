/*
 * A ScrollView that leaves touch moves to its children until setCanScrollWhileInLastIndex arms
 * canScroll. While armed, each move is passed to ScrollView's scrolling and its result decides
 * interception, and each armed move posts a reset of canScroll to false 50 ms later. onTouchEvent
 * consumes every event it gets.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView
{
	private boolean canScroll = false;

	public VerticalScrollview(Context context)
	{
		super(context);
	}

	public VerticalScrollview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public VerticalScrollview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		boolean issupper = false;
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Down is passed to ScrollView's own handling so its gesture state starts here,
				// yet false is returned so children still receive the gesture.
				super.onTouchEvent(ev);
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (canScroll)
				{
					postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							canScroll = false;
						}
					}, 50);
					issupper = super.onTouchEvent(ev);

				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				super.onTouchEvent(ev);
				break;
			}
			case MotionEvent.ACTION_UP:
			{

				break;
			}
			default:
				break;
		}
		return issupper;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);
		return true;
	}


	public void setCanScrollWhileInLastIndex()
	{
		canScroll = true;
	}


}
