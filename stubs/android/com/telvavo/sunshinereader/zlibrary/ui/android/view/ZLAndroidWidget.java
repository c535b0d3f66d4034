// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLKeyBindings;
import com.telvavo.sunshinereader.zlibrary.core.view.ZLViewEnums;
import com.telvavo.sunshinereader.zlibrary.core.view.ZLViewWidget;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextView;

/**
 * Draws the current page of the application's text view. A tap on the left third turns back,
 * on the right third forward, and in the middle runs the "menu" action; keys run the actions
 * bound to them. Pages turn at once, with no animation.
 */
public class ZLAndroidWidget extends View implements ZLViewWidget {
	public ZLAndroidWidget(Context context) {
		super(context);
	}

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZLAndroidWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ZLTextView textView() {
		final ZLApplication application = ZLApplication.Instance();
		return application != null ? application.getTextView() : null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (textView() != null) {
			textView().setSize(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getContext() instanceof EpubReader) {
			((EpubReader) getContext()).createWakeLock();
		}
		final ZLTextView view = textView();
		if (view != null) {
			view.setSize(getWidth(), getHeight());
			view.paint(canvas);
		}
	}

	private void turnPage(boolean forward) {
		if (textView() != null && textView().turnPage(forward)) {
			repaint();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getX() < getWidth() / 3) {
				turnPage(false);
			} else if (event.getX() > getWidth() * 2 / 3) {
				turnPage(true);
			} else if (ZLApplication.Instance() != null) {
				ZLApplication.Instance().runAction("menu");
			}
		}
		return true;
	}

	/** Runs the action bound to the key; false when the key is not bound to a known action. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final ZLApplication application = ZLApplication.Instance();
		return application != null && application.runAction(new ZLKeyBindings().getBinding(keyCode, false));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final ZLApplication application = ZLApplication.Instance();
		return application != null && application.isActionRegistered(new ZLKeyBindings().getBinding(keyCode, false));
	}

	public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, ZLViewEnums.Direction direction, int speed) {
		if (pageIndex != ZLViewEnums.PageIndex.current) {
			turnPage(pageIndex == ZLViewEnums.PageIndex.next);
		}
	}

	/** Pages are drawn straight from the text, so there is no page cache to drop. */
	public void reset() {
	}

	public void repaint() {
		postInvalidate();
	}
}
