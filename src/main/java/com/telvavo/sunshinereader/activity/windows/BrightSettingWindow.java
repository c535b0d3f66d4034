/*
 * Shows a bottom popup with a seek bar and two step buttons that set the reader activity's window
 * brightness on a 1–255 scale. The starting level comes from the activity's mBright field. Each
 * seek-bar change writes the level back to that field, applies it as a 0–1 screenBrightness
 * fraction, refreshes the label and stores it as the "bright" config entry in the application's
 * book database. The step buttons only move the seek bar, so saving the level goes through its
 * change listener. hide drops the popup, and show rebuilds the view and popup from the saved size.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.model.SSConfig;

public class BrightSettingWindow implements BaseWindow {
    private EpubReader myActivity;
    private PopupWindow myWnd;
    private View myView;
    private int myHeight;
    private int myWidth;
    private int myBrightNess = 0;

    public BrightSettingWindow(EpubReader act, int width, int height) {
        myActivity = act;

        // Must be read before initView, which seeds the seek bar's progress from this field.
        myBrightNess = myActivity.mBright;
        View v = initView();
        myWidth = width;
        myHeight = height;
        myWnd = new PopupWindow(v, width, height);
        myWnd.setFocusable(true);
        // Hands this window to the activity's updateWnd once the popup exists.
        myActivity.updateWnd(this);
        Log.i("mytest", " myActivity.mBright" + myActivity.mBright);

    }

    public void setBright(int bright) {
        myBrightNess = bright;
    }

    private View initView() {
        myView = View.inflate(myActivity, R.layout.brightsettingview, null);
        myView.setFocusableInTouchMode(true);
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    myActivity.hidePopMenu();
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myActivity.hidePopMenu();
                }
                // Returning false leaves the key event unconsumed, so it still reaches other
                // handlers after the menu is hidden.
                return false;
            }
        });
        LinearLayout space = (LinearLayout) myView.findViewById(R.id.menus_empty_space);
        space.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myActivity.hidePopMenu();
            }
        });
        final SeekBar brightctrl = (SeekBar) myView.findViewById(R.id.brightctrl);
        // The 0–255 range matches the divisor used to turn a level into the 0.0–1.0
        // screenBrightness fraction.
        brightctrl.setMax(255);
        Log.i("mytest", "myBrightNess" + myBrightNess);
        brightctrl.setProgress(myBrightNess);
        brightctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Keeps the level at least 1 so the window brightness never becomes 0. For
                // example, progress 0 becomes 1, giving 1/255 ≈ 0.004, while progress 128 gives
                // about 0.502.
                progress = progress <= 0 ? 1 : progress;
                WindowManager.LayoutParams attrs = myActivity.getWindow().getAttributes();
                attrs.screenBrightness = (float) progress  / 255;
                myActivity.getWindow().setAttributes(attrs);
                myBrightNess = progress;
                myActivity.mBright = myBrightNess;
                updateBrightText(myBrightNess);
                SSReaderApplication app = (SSReaderApplication) myActivity.getApplication();
                // Opens the database lazily if it is not open yet, so the setConfig call below has
                // a target.
                if (app.mBookDB == null) {
                    app.openBookDatabase(myActivity);
                }
                // The level is stored as a string under the name "bright".
                SSConfig config = new SSConfig();
                config.setName("bright");
                config.setValue(myBrightNess + "");
                app.mBookDB.setConfig(config);
            }
        });

        Button brightLarge = (Button) myView.findViewById(R.id.brightlarge);
        Button brightSmall = (Button) myView.findViewById(R.id.brightsmall);
        brightLarge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Raises the level by 16 and caps it at 255, so 250 becomes 255 rather than 266.
                if (myBrightNess + 16 > 255) {
                    myBrightNess = 255;
                } else {
                    myBrightNess += 16;
                }
                WindowManager.LayoutParams attrs = myActivity.getWindow().getAttributes();
                attrs.screenBrightness = (float) myBrightNess / 255;
                myActivity.getWindow().setAttributes(attrs);
                // Moving the seek bar fires onProgressChanged when the value differs. That
                // listener updates mBright, the label and the stored config, and applies the
                // brightness set just above a second time.
                brightctrl.setProgress(myBrightNess);
            }
        });

        brightSmall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Lowers the level by 16 with a floor of 1, so 10 becomes 1 rather than -6.
                if (myBrightNess - 16 < 1) {
                    myBrightNess = 1;
                } else {
                    myBrightNess -= 16;
                }
                WindowManager.LayoutParams attrs = myActivity.getWindow().getAttributes();
                attrs.screenBrightness = (float) myBrightNess / 255;
                myActivity.getWindow().setAttributes(attrs);
                brightctrl.setProgress(myBrightNess);
            }
        });

        return myView;
    }

    private int getScreenBright() {
        WindowManager.LayoutParams lp = myActivity.getWindow().getAttributes();
        // Converts the 0–1 window fraction back to the 0–255 scale and overwrites myBrightNess.
        myBrightNess = (int) (lp.screenBrightness * 255);

        Log.i("mytest", "getScreenBright:" + myBrightNess);
        return myBrightNess;
    }

    public void updateBrightText(int bright) {
        TextView current_screen_bright = (TextView) myView.findViewById(R.id.current_screen_bright);
        String current_bright = "当前屏幕亮度：";
        String bright_text = bright + "";
        current_screen_bright.setText(current_bright + bright_text);
    }

    /**
     * Rebuilds the view and popup if hide cleared them, and shows only when not already visible,
     * so repeated calls do not stack popups.
     */
    public void show(View rootView) {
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
