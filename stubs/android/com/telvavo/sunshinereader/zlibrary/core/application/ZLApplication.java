// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.application;

import com.telvavo.sunshinereader.zlibrary.core.view.ZLViewWidget;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextView;

import java.util.HashMap;

/**
 * The one application object: its window, named actions and popups. The last one built is the
 * one Instance() returns.
 */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private volatile ZLApplicationWindow myWindow;
	private final HashMap<String, ZLAction> myActions = new HashMap<String, ZLAction>();
	private final HashMap<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
	private PopupPanel myActivePopup;

	protected ZLApplication() {
		ourInstance = this;
	}

	public abstract ZLTextView getTextView();

	public final void setWindow(ZLApplicationWindow window) {
		myWindow = window;
	}

	public void initWindow() {
		hideActivePopup();
	}

	public final ZLViewWidget getViewWidget() {
		final ZLApplicationWindow window = myWindow;
		return window != null ? window.getViewWidget() : null;
	}

	/** Redraws the current page, when a window shows it. */
	protected final void repaint() {
		final ZLViewWidget widget = getViewWidget();
		if (widget != null) {
			widget.repaint();
		}
	}

	public final void addAction(String actionId, ZLAction action) {
		myActions.put(actionId, action);
	}

	/** Returns false when no action has that id, as for a key bound to "none". */
	public final boolean runAction(String actionId, Object... params) {
		final ZLAction action = actionId != null ? myActions.get(actionId) : null;
		if (action == null) {
			return false;
		}
		// Runs the action with no enabled check, unlike the real class, which skips an action that
		// is not enabled.
		action.run(params);
		return true;
	}

	public final boolean isActionRegistered(String actionId) {
		return actionId != null && myActions.containsKey(actionId);
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final void showPopup(String id) {
		// Only records the popup, unlike the real class, which also hides the old popup and shows
		// the new one.
		myActivePopup = myPopups.get(id);
	}

	public final void hideActivePopup() {
		myActivePopup = null;
	}

	public void startTimer() {
	}

	public static abstract class ZLAction {
		public abstract void run(Object... params);
	}

	public interface SynchronousExecutor {
		void execute(Runnable action, Runnable uiPostAction);
	}

	/** A popup registers itself with the application under its id. */
	public static abstract class PopupPanel {
		protected final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			Application = application;
			application.myPopups.put(getId(), this);
		}

		public abstract String getId();
	}
}
