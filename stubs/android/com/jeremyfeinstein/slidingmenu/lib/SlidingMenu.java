// Stand-in for the SlidingMenu library (no artifact served): a FrameLayout that takes over the
// activity's content and lays the menu view over its left side, shown or hidden at once. A tap
// on the content beside the open menu closes it. No sliding, shadow, fade or drag.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private int mBehindOffset;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	/**
	 * Moves the activity's content views into this layout and puts it in their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		menu.setClickable(true);
		menu.setVisibility(View.GONE);
		addView(menu, lp);
	}

	/**
	 * The width of content left visible beside the open menu.
	 */
	public void setBehindOffsetRes(int resId) {
		// Applies only to a menu set after this call, because setMenu copies it into the margin;
		// SlidingMenu applies it whenever it is set.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Ignored here; SlidingMenu uses the mode to choose the menu's side, while this stub always
	 * puts the menu on the left.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
		mMenu.bringToFront();
	}

	public void showContent() {
		mMenu.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > mMenu.getRight()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
