/*
 * Splash screen that shows for two seconds, then opens BookShelfActivity and closes itself.
 * Meanwhile it enables push messages and, on a background thread, records whether the network is
 * connected in SSReaderApplication.isOnLine. When online it sends one GET to API._url_2 carrying
 * phone model, device id, version, app version and the push registration token. The reply is only
 * logged, so the jump to the bookshelf never waits for that request.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.NetworkUtil;
import com.telvavo.sunshinereader.core.Phone;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WelcomeActivity extends Activity {
	private Timer timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		PushAgent mPushAgent=PushAgent.getInstance(this);
		mPushAgent.enable();
		
		final String device_token=UmengRegistrar.getRegistrationId(this);
		Log.i("mytest",device_token);
		new Thread(new Runnable(){
			 @Override  
	            public void run() {  
				 	NetworkUtil util=new NetworkUtil();
		     		boolean netState=util.isConnected(WelcomeActivity.this);
		     		SSReaderApplication.isOnLine=netState;
		     		if (netState){
		     			Phone p=new Phone(WelcomeActivity.this);
						Map<String, String> data=p.getInfo();
						// Spaces are removed from the phone model before encoding, and every value
						// is URL-encoded so it fits in the query string.
						String str=API._url_2+"?brand="+Uri.encode(data.get("PhoneModel").toString().replace(" ",""))+"&deviceId="+Uri.encode(data.get("DeviceId"))+"&version="+Uri.encode(data.get("version").toString())+"&soft_version="+Uri.encode(SSReaderApplication.version)+"&token="
						+Uri.encode(device_token);
						HttpGet httpRequest =new HttpGet(str);  
						HttpClient client = new DefaultHttpClient();
						try { 
							HttpResponse response = client.execute(httpRequest);

							String result = EntityUtils.toString(response.getEntity()); 
							Log.i("mytest", result);

						} catch (Exception e) {
							e.printStackTrace(); 
						} finally {
							// Shuts the connection manager down whether the request succeeded or
							// failed.
							client.getConnectionManager().shutdown();
						}
						
		     		}
		     		
	            }
		}).start();
		
		  
		// Runs on the Timer's own thread, not the UI thread, 2000 ms after scheduling.
		TimerTask _task = new TimerTask() {
			public void run() {
				
				Intent intent=new Intent(WelcomeActivity.this, BookShelfActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.finish();
			}
		};

		timer = new Timer();
		timer.schedule(_task, 2000L);
	}

	/**
	 * Opens WebAppActivity in place of the bookshelf and closes this screen.
	 */
	public void jump() {
		Intent intent = new Intent(this, WebAppActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops the pending task, so a screen closed before the two seconds pass does
		// not open the bookshelf.
		timer.cancel();
	}

}
