package com.example.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

/**
 * 浮动按钮菜单 (com.getbase.floatingactionbutton.FloatingActionsMenu). Once a ButtonOnTouchListener
 * is set, a tap on the main "+" button calls it instead of expanding the menu; expand, collapse,
 * toggle and isExpanded stay those of the getbase menu.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

	public interface ButtonOnTouchListener {
		void onTouch();
	}

	public FloatingActionsMenu(Context context) {
		super(context);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchListener(final ButtonOnTouchListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AddFloatingActionButton) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onTouch();
					}
				});
			}
		}
	}
}
