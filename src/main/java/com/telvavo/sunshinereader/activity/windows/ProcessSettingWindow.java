/*
 * Shows a bottom popup for moving through the open book by page: a seek bar spanning the
 * activity's total pages, previous and next buttons, and a label with the current page. The seek
 * bar starts at the activity's current page and navigates only when the user lets go of it. The
 * buttons navigate through the activity and then move the bar to match. Menu, Back and taps on the
 * empty area close the menu through hidePopMenu.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextView;

public class ProcessSettingWindow implements BaseWindow {

    private EpubReader myActivity;
    private PopupWindow myWnd;
    private View myView;
    private int myPage = 0;
    private int myWidth;
    private int myHeight;

    public ProcessSettingWindow(EpubReader act, int width, int height) {
        myActivity = act;
        View v = initView();
        myWidth = width;
        myHeight = height;
        myWnd = new PopupWindow(v, width, height);
        myWnd.setFocusable(true);
        // Hands this window to the activity's updateWnd once the popup is built.
        myActivity.updateWnd(this);
    }

    public View initView() {
        myView = View.inflate(myActivity, R.layout.processsettingview, null);
        myView.setFocusableInTouchMode(true);
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    myActivity.hidePopMenu();
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myActivity.hidePopMenu();
                }
                // Key events are not consumed.
                return false;
            }
        });

        // The page position is read once per inflation, so the range and starting point reflect
        // the book at the time the view is built.
        ZLTextView.PagePosition pagePosition = myActivity.getCurrentPage();
        final SeekBar pageCtrl = (SeekBar) myView.findViewById(R.id.pagectrl);
        pageCtrl.setMax(pagePosition.Total);

        pageCtrl.setProgress(pagePosition.Current);
        pageCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging alone does nothing; the jump happens on release, with the seek bar's
                // minimum of 0 raised to page 1.
                int page = seekBar.getProgress();
                if (page < 1) {
                    page = 1;
                }
                updatePageText(page);
                myActivity.gotoPage(page);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
        });
        updatePageText(pagePosition.Current);
        Button pageprevious = (Button) myView.findViewById(R.id.pageprevious);
        Button pagenext = (Button) myView.findViewById(R.id.pagenext);
        pageprevious.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // previousPage and nextPage return the page reached, which drives both the label
                // and the seek bar position.
                int page = myActivity.previousPage();
                updatePageText(page);
                pageCtrl.setProgress(page);
            }
        });
        pagenext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int page = myActivity.nextPage();
                updatePageText(page);
                pageCtrl.setProgress(page);
            }
        });
        LinearLayout space = (LinearLayout) myView.findViewById(R.id.menus_empty_space);
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myActivity.hidePopMenu();
            }
        });
        return myView;
    }

    private void updatePageText(int page) {
        // The label is a fixed prefix followed by the page number.
        String msg = "当前阅读进度：" + page;
        TextView current_page = (TextView) myView.findViewById(R.id.current_page);
        current_page.setText(msg);
    }

    public void show(View rootView) {
        // Rebuilding after hide reads the current page again, so the seek bar reflects moves made
        // while the popup was closed.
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
