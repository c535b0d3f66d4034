/*
 * Shows a fixed layout whose back button closes the screen, and reports each resume and pause of
 * the screen to the Umeng analytics agent.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvavo.sunshinereader.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The logged-in user's messages, opened from the menu and the book mall.
 */
public class MyMessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		Button btnBack = (Button) findViewById(R.id.my_message_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing removes this screen and returns to whichever screen started it; no
				// result is set.
				MyMessageActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs from the matching lifecycle
		// callbacks, each after its super call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
