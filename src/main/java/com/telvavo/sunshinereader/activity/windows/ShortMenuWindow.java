/*
 * Shows a small popup menu for the book shelf screen with two actions: the delete button puts the
 * activity into delete mode and closes the menu, and the import button opens the local book
 * browser. The window is built in the constructor, thrown away by hide(), and rebuilt on demand by
 * show(). setDensity should be called before show() so the position offsets are scaled to screen
 * pixels.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookBrowses;
import com.telvavo.sunshinereader.activity.BookShelfActivity;

public class ShortMenuWindow {

    private BookShelfActivity myActivity;
    private PopupWindow myWnd;
    private View myView = null;
    private int myWidth;
    private int myHeight;
    /**
     * Scale factor for the dp offsets in show(); stays 1.0 if setDensity is never called.
     */
    private float mDensity = 1.0f;

    public ShortMenuWindow(BookShelfActivity act, int width, int height) {
        myActivity = act;
        myWidth = width;
        myHeight = height;
        initView();
        myWnd = new PopupWindow(myView, width, height);
        // The background drawable lets touches outside the popup dismiss it.
        myWnd.setBackgroundDrawable(new BitmapDrawable());
        myWnd.setOutsideTouchable(true);
        myWnd.setFocusable(true);
    }

    public void setDensity(float d) {
        mDensity = d;
    }

    /**
     * Replaces myView each time it runs, so the view that hide() touches is always the current
     * window's view.
     */
    private View initView() {
        myView = View.inflate(myActivity, R.layout.more_menu, null);
        Button delbutton = (Button) myView.findViewById(R.id.dialog_del_button);
        Button importbutton = (Button) myView.findViewById(R.id.import_local_button);

        delbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActivity.onDelMode();
                hide();
            }
        });

        importbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(myActivity,
                        BookBrowses.class);

                // The result for request code 100 goes to the shelf activity; the menu is left
                // open.
                myActivity.startActivityForResult(intent, 100);
            }
        });
        return myView;
    }

    public void show(View parent) {
        // This branch runs after hide(). The rebuilt window gets the settings of the first one.
        if (myWnd == null) {
            final View v = initView();
            myWnd = new PopupWindow(v, myWidth, myHeight);
            myWnd.setBackgroundDrawable(new BitmapDrawable());
            myWnd.setOutsideTouchable(true);
            myWnd.setFocusable(true);
        }
        if (!myWnd.isShowing()) {
            // Place the menu near the right edge of the anchor, just below it
            final int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // With density 2, x is the anchor's left plus its width minus 20 px, and y is its top
            // plus 80 px.
            myWnd.showAtLocation(parent, Gravity.NO_GRAVITY,
                    location[0] + parent.getWidth() - Math.round(10 * mDensity),
                    location[1] + Math.round(40 * mDensity));
        }
    }

    public void hide() {
        if (myWnd != null) {
            myView.setFocusableInTouchMode(false);
            myWnd.dismiss();
            myWnd = null;
        }
    }

    public boolean isShow() {
        // A null window, as after hide(), counts as not showing.
        return myWnd != null ? myWnd.isShowing() : false;
    }
}
