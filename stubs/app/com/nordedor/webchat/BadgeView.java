/*
 * Stand-in for the BadgeView of the android-viewbadger library, which no registry serves: a small
 * replacement written from MainActivity's calls, with only the members it calls.
 */
package com.nordedor.webchat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {

	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	/** With a TabWidget as target, the badge sits on the tab at tabIndex; it starts hidden. */
	public BadgeView(Context context, View target, int tabIndex) {
		super(context);
		if (target instanceof TabWidget) {
			target = ((TabWidget) target).getChildTabViewAt(tabIndex);
		}
		setTextColor(Color.WHITE);
		setPadding(8, 0, 8, 0);
		setVisibility(View.GONE);
		((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY[1]));
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. */
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = GRAVITY[position - 1];
		setLayoutParams(params);
	}

	public void setBadgeBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
