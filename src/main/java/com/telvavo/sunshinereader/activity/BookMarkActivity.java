package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.telvavo.sunshinereader.R;

/**
 * Shows the bookmark layout and its options menu.
 */
public class BookMarkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_mark, menu);
        // Returning true makes the inflated menu display.
        return true;
    }
}
