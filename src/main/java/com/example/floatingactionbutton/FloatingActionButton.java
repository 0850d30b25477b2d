package com.example.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 浮动按钮, one action of a FloatingActionsMenu. All drawing and the fab_xxx attributes come from
 * com.getbase.floatingactionbutton.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
