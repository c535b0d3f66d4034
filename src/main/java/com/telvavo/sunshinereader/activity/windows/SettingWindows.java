/*
 * Builds the reader's main bottom menu: an eight-cell grid plus return and bookmark buttons. The
 * grid entries open the contents and bookmark, font, progress and brightness popups, switch the
 * color profile between dark and light, toggle screen orientation, share the book, or open more
 * settings. Grid position i takes its icon and label from index i of two parallel arrays, and
 * entries 4 and 5 are rewritten on each inflation to match the current color profile and requested
 * orientation. Opening a sub-popup hides this menu first and shows the new one at the root view
 * and size stored here, so show must run before an item is clicked.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.zlibrary.core.library.ZLibrary;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingWindows implements BaseWindow {
    private EpubReader myActivity;
    private PopupWindow myWnd;
    private GridView myGrid;
    private View myView;
    private int myHeight;
    private int myWidth;
    private View myRootView;
    /**
     * Parallel to menu_texts: index i of each array feeds grid cell i, and the switch in the item
     * listener depends on this order.
     */
    private int menu_icons[] = {R.drawable.icon_item_directory,
            R.drawable.icon_item_font, R.drawable.icon_item_progress,
            R.drawable.lightup_disable, R.drawable.icon_item_nightmode,
            R.drawable.icon_item_portrait, R.drawable.readerpage_shared_icon_press,
            R.drawable.commonsetting_opt_more_nor};
    private String menu_texts[] = {"目录书签", "字体设置", "进度跳转", "亮度调节",
            "夜间模式", "横屏切换", "图书分享", "更多设置"};

    public SettingWindows(EpubReader act, int width, int height) {
        myActivity = act;
        initView();
        myWidth = width;
        myHeight = height;
        myWnd = new PopupWindow(myView, width, height);
        myWnd.setFocusable(true);
    }

    protected View initView() {
        // Slot 4 offers the opposite of the active profile: with defaultDark it shows the day-mode
        // icon and label, otherwise the night-mode ones.
        if (myActivity.getFBReaderApp().ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
            menu_icons[4] = R.drawable.icon_item_daymode;
            menu_texts[4] = "白天模式";
        } else {
            menu_icons[4] = R.drawable.icon_item_nightmode;
            menu_texts[4] = "夜间模式";
        }
        Log.i("mytest", "getRequestedOrientation:" + myActivity.getRequestedOrientation());
        int code = myActivity.getRequestedOrientation();
        // The same test decides the case 5 toggle, so the icon and text stay in step with what a
        // tap will do.
        if (code == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED|| code == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            menu_icons[5] = R.drawable.icon_item_portrait;
            menu_texts[5] = "横屏切换";
        } else {
            menu_icons[5] = R.drawable.icon_item_landscape;
            menu_texts[5] = "竖屏切换";
        }

        myView = View.inflate(myActivity, R.layout.viewsetting, null);
        myGrid = (GridView) myView.findViewById(R.id.menus_grid);
        myView.setFocusableInTouchMode(true);
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    myActivity.hidePopMenu();
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myActivity.hidePopMenu();
                }
                // Key events are left unconsumed after the menu is hidden.
                return false;
            }
        });

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // If building the adapter or listener throws, the exception is only logged, and setup
        // continues with the empty-space, return and bookmark buttons.
        try {
            for (int i = 0; i < menu_texts.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("text", menu_texts[i]);
                map.put("icon", menu_icons[i]);
                list.add(map);
            }

            // Maps each row's "text" and "icon" values onto the menu_text and menu_icon views of
            // the menuitem layout.
            SimpleAdapter menuAdapter = new SimpleAdapter(myActivity, list,
                    R.layout.menuitem, new String[]{"text", "icon"},
                    new int[]{R.id.menu_text, R.id.menu_icon});

            myGrid.setAdapter(menuAdapter);
            myGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            goBookmarkActivity();
                            break;
                        case 1:
                            showFontSettingWindow();
                            break;
                        case 2:
                            showProcessSettingWindow();
                            break;
                        case 3:
                            showBrightSettingWindow();
                            break;
                        case 4:
                            // Any profile other than defaultDark switches to defaultDark. The view
                            // widget is then reset and repainted so the new colors take effect
                            // before the menu closes.
                            if (myActivity.getFBReaderApp().ViewOptions.ColorProfileName.getValue().equals("defaultDark")) {
                                myActivity.getFBReaderApp().ViewOptions.ColorProfileName.setValue("defaultLight");
                            } else {
                                myActivity.getFBReaderApp().ViewOptions.ColorProfileName.setValue("defaultDark");
                            }
                            myActivity.getFBReaderApp().getViewWidget().reset();
                            myActivity.getFBReaderApp().getViewWidget().repaint();
                            myActivity.hidePopMenu();
                            break;
                        case 5:
                            myActivity.hidePopMenu();
                            String orientation;
                            // UNSPECIFIED or reverse portrait moves to reverse landscape, and any
                            // other requested orientation moves to reverse portrait. The chosen
                            // name is saved in the library's orientation option.
                            int code = myActivity.getRequestedOrientation();
                            /* Toggle between reverse landscape and reverse portrait */
                            if (code == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || code == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                                myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                orientation = "reverseLandscape";
                            } else {
                                myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                orientation = "reversePortrait";
                            }
                            ZLibrary.Instance().getOrientationOption().setValue(orientation);
                            myActivity.getFBReaderApp().onRepaintFinished();
                            break;
                        case 6:
                            // Sharing starts before this menu is dismissed; case 7 calls
                            // forwardMoreSetting without hiding the menu here.
                            myActivity.showShare();
                            hide();
                            break;
                        case 7:
                            myActivity.forwardMoreSetting();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Log.i("mytest", "Exception");
        }

        /* Hide Window when empty space clicked */
        LinearLayout space = (LinearLayout) myView.findViewById(R.id.menus_empty_space);
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActivity.hidePopMenu();
            }
        });
        /* Leave the reader when the return button is pressed */
        Button back = (Button) myView.findViewById(R.id.menu_return_button);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the popup before leaving: with myIsFirst set the user goes to the
                // bookshelf, otherwise the activity simply finishes.
                hide();
                if (myActivity.myIsFirst) {
                    myActivity.toBookShelf();
                } else {
                    myActivity.finish();
                }
            }
        });
        /* Save bookmark */
        Button bookmark = (Button) myView.findViewById(R.id.book_bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myActivity.saveBookMark();
            }
        });

        return myView;
    }

    public void show(View rootView) {
        // Kept so the sub-popups opened from grid items can be anchored at the same root view.
        myRootView = rootView;
        if (myWnd == null) {
            // After hide, initView runs again, which also refreshes entries 4 and 5 for the
            // current profile and orientation.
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
            // The view's touch-mode focus is cleared before the popup is dismissed. myView itself
            // is kept, though show replaces it by inflating again.
            myView.setFocusableInTouchMode(false);
            myWnd.dismiss();
            myWnd = null;
        }
    }

    public boolean isShow() {
        return myWnd != null ? myWnd.isShowing() : false;
    }

    public void goBookmarkActivity() {
        hide();

        // An action of "book" opens BookIndexMarkWindow and anything else opens
        // BookOnlineIndexWindow, both with this menu's size and root view.
        if (myActivity.getAction().equals("book")) {
            BookIndexMarkWindow wnd = new BookIndexMarkWindow(myActivity, myWidth, myHeight);
            wnd.show(myRootView);
        } else {
            BookOnlineIndexWindow wnd = new BookOnlineIndexWindow(myActivity, myWidth, myHeight);
            wnd.show(myRootView);
        }
    }

    public void showFontSettingWindow() {
        hide();
        // Each sub-popup constructor builds its own popup, which is then shown at the root view
        // saved by show.
        FontSettingWindow wnd = new FontSettingWindow(myActivity, myWidth, myHeight);
        wnd.show(myRootView);
    }

    public void showProcessSettingWindow() {
        hide();
        ProcessSettingWindow wnd = new ProcessSettingWindow(myActivity, myWidth, myHeight);
        wnd.show(myRootView);
    }

    public void showBrightSettingWindow() {
        hide();
        BrightSettingWindow wnd = new BrightSettingWindow(myActivity, myWidth, myHeight);
        wnd.show(myRootView);
    }

}
