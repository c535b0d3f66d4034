/*
 * Shows a bottom popup that displays the reader's current font size and lets the user step it up
 * or down by 2 through the activity's updateFontSize. The size that call returns feeds the label.
 * Menu, Back and taps on the empty area close the menu through the activity's hidePopMenu. hide
 * drops the popup, and show rebuilds the view and popup from the saved width and height.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;

public class FontSettingWindow implements BaseWindow {
    private EpubReader myActivity;
    private PopupWindow myWnd;
    private View myView;
    private int myHeight;
    private int myWidth;

    public FontSettingWindow(EpubReader act, int width, int height) {
        myActivity = act;

        View v = initView();
        myWidth = width;
        myHeight = height;
        myWnd = new PopupWindow(v, width, height);
        myWnd.setFocusable(true);
        // Hands this window to the activity's updateWnd once the popup is built.
        myActivity.updateWnd(this);
    }

    private View initView() {
        myView = View.inflate(myActivity, R.layout.fontsettingview, null);
        myView.setFocusableInTouchMode(true);
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    myActivity.hidePopMenu();
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myActivity.hidePopMenu();
                }
                // The key event is left unconsumed after the menu is hidden.
                return false;
            }
        });

        LinearLayout space = (LinearLayout) myView.findViewById(R.id.menus_empty_space);
        space.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myActivity.hidePopMenu();
            }
        });

        // Seeds the label from the activity's current size before any button is pressed.
        updateFontSizeText(myActivity.getFontSize());
        ImageButton font_size_big = (ImageButton) myView.findViewById(R.id.font_size_big);
        ImageButton font_size_small = (ImageButton) myView.findViewById(R.id.font_size_small);
        font_size_big.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity applies the +2 or −2 change and returns the resulting size, which
                // is shown as is.
                updateFontSizeText(myActivity.updateFontSize(2));
            }
        });
        font_size_small.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                updateFontSizeText(myActivity.updateFontSize(-2));
            }
        });

        return myView;
    }

    public void updateFontSizeText(int size) {
        TextView current_font_size = (TextView) myView.findViewById(R.id.current_font_size);
        // The label is this fixed prefix followed by the size number, so size 18 appends "18".
        String current_font_text = "当前字体大小：";
        String size_text = size + "";
        current_font_size.setText(current_font_text + size_text);
    }

    public void show(View rootView) {
        // myWnd is null after hide, so the view is inflated again and a new popup is created with
        // the stored size.
        if (myWnd == null) {
            View v = initView();
            myWnd = new PopupWindow(v, myWidth, myHeight);
            myWnd.setFocusable(true);
        }
        if (!myWnd.isShowing()) {
            myWnd.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        if (myWnd != null) {
            myWnd.dismiss();
            myWnd = null;
        }
    }

    public boolean isShow() {
        return myWnd != null ? myWnd.isShowing() : false;
    }
}
