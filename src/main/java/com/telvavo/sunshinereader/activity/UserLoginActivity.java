/*
 * Signs a user in by checking the username and password, posting them, and on a status-1 reply
 * building a User that becomes SSReaderApplication.mUser. It stores the id, username, nickname,
 * the password choice, phone and email in the book database config. If the reply names a photo, a
 * background thread downloads it to a file named after the id and reports back through a Handler;
 * otherwise the result is returned at once. Both paths end in setBackResult, which returns
 * RESULT_OK with username, nickname and photo and finishes. Other links open the forgot-password
 * and registration screens.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.model.User;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity implements SSActivity  {
	private LinearLayout mLoginButton = null;
	private EditText mUsernameEditText = null;
	private EditText mPasswordEditText = null;
	private TextView mForgetPasswordButton = null;
	private TextView mSavePasswordText = null;
	private TextView mRegisterText = null;
	
	private CheckBox mSavePasswordBox = null;
	private Button mBackButton = null;
	public Dialog myProcessDialog = null;
	/**
	 * Captured at click time so doneAction can store it when the save-password box is checked.
	 */
	private String mPassword = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_login);
		
		init();
	}
	
	
	private void init(){
		mLoginButton = (LinearLayout) findViewById(R.id.btnLogin);
		mUsernameEditText  = (EditText) findViewById(R.id.login_username);
		mPasswordEditText  = (EditText) findViewById(R.id.login_password);
		mForgetPasswordButton = (TextView) findViewById(R.id.tvFgPwd);
		mBackButton =(Button) findViewById(R.id.user_login_back_button);
		
		mSavePasswordText = (TextView) findViewById(R.id.tv_savepwd);
		mSavePasswordBox = (CheckBox) findViewById(R.id.cb_isSavePwd);
		
		mRegisterText = (TextView) findViewById(R.id.tvRegister);
		
		mLoginButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				   Toast toast = Toast.makeText(getApplicationContext(), "用户名长度不能小于6", Toast.LENGTH_LONG);
				   toast.setGravity(Gravity.CENTER, 0, 0);  
				
				// The username needs at least 6 characters, so "abcde" is rejected. The password
				// must not be empty. Only the first failure is shown.
				if(mUsernameEditText.getText().toString().length() < 6){
					toast.setText("用户名长度不能小于6！");
					toast.show();
				}else{
					mPassword = mPasswordEditText.getText().toString();
					if(mPassword.equals("")){
						toast.setText("密码不能为空！");
						toast.show();
					}else{
						myProcessDialog = SSReaderApplication.createLoadingDialog(UserLoginActivity.this, "正在提交数据...");
						myProcessDialog.show();
						
					    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();  
					    nameValuePairs.add(new BasicNameValuePair("username", mUsernameEditText.getText().toString()));
					    nameValuePairs.add(new BasicNameValuePair("password", mPasswordEditText.getText().toString()));
					    // LoginAction.doneAction handles the reply.
					    OSHttp.postUrl(API._url_5, nameValuePairs, new LoginAction());
					}
				}
			}
		});
		
		mForgetPasswordButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(UserLoginActivity.this, UserForgetPasswordActivity.class);
				UserLoginActivity.this.startActivity(intent);
			}
		});
		
		mBackButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){

				UserLoginActivity.this.finish();
			}
		});
		
		mSavePasswordText.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Tapping the label flips the checkbox as if the box itself were tapped.
				mSavePasswordBox.setChecked(!mSavePasswordBox.isChecked());//取反
			}
		});
		
		mRegisterText.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
				UserLoginActivity.this.startActivity(intent);
			}
		});
		
		
		
	}
	
	public void updateHtmlProcess(long book_id, int process){
		
	}
	
	
	private class LoginAction implements OSAction{		
		public Object willdoAction(){
			return null;
		}			
				
		public void doneAction(Object obj){	
			if (myProcessDialog != null){
				myProcessDialog.dismiss();
				myProcessDialog.hide();				
			}	
			
			SSReaderApplication app = ((SSReaderApplication) getApplication());
			
			// A null reply only dismisses the dialog, and the screen stays open.
			if(obj!=null){
				String jsonstring = obj.toString();
				Log.i("mytest",jsonstring);
				try {
					JSONObject json = new JSONObject(jsonstring);
					// A missing status or msg field throws JSONException, which is caught below
					// and shows a network-error toast.
					int status = Integer.valueOf(json.getString("status"));
					String message = json.getString("msg");
					
					if(status == 1){
						// With status 1 every field must be present. A missing one jumps to the
						// catch before anything is stored or mUser changes.
						String username = json.getString("username");
						String id = json.getString("id");
						String nickname = json.getString("nickname");
						String photo = json.getString("photo");
						String phone = json.getString("phone");
						String email = json.getString("email");
						
						User u = new User();
						u.setId(Integer.valueOf(id));
						u.setUsername(username);
						u.setNickname(nickname);
						u.setPhone(phone);
						u.setEmail(email);
						
						// One SSConfig is reused for every row, with its name and value set before
						// each setConfig call.
						SSConfig  config = new SSConfig();
						
						if (app.mBookDB == null)
							app.openBookDatabase(getApplicationContext());

						config.setName("user_id");
						config.setValue(id+"");
						app.mBookDB.setConfig(config);
						
						
						config.setName("username");
						config.setValue(username);
						app.mBookDB.setConfig(config);

						config.setName("nickname");
						config.setValue(nickname);
						app.mBookDB.setConfig(config);
						
						config.setName("password");
						// The password is kept only when the box is checked. Otherwise an empty
						// string overwrites any stored one, and save_password records the box
						// state.
						config.setValue(mSavePasswordBox.isChecked() ? mPassword : "");
						app.mBookDB.setConfig(config);
						
						config.setName("save_password");
						config.setValue(mSavePasswordBox.isChecked() ? "true":"false");
						app.mBookDB.setConfig(config);
						
						// A non-empty photo is a remote path to download before finishing. mUser
						// is set before the thread starts because the runnable writes the photo
						// path into it.
						if(!photo.equals("")){
							String localfile = Paths.mainBookDirectory()+ "/" + id+".jpg";
							downloadHandler handler = new downloadHandler();
							
							SSReaderApplication.mUser = u;
							
							config.setName("phone");
							config.setValue(phone);
							app.mBookDB.setConfig(config);
							

							config.setName("email");
							config.setValue(email);
							app.mBookDB.setConfig(config);
							
							// The activity stays open until downloadHandler gets the thread's
							// message.
							new Thread(new downloadRunnable(handler, photo, localfile,message)).start();
							
						}else{
							Log.i("mytest","photo is null");
							SSReaderApplication.mUser = u;
							
							config.setName("phone");
							config.setValue(phone);
							app.mBookDB.setConfig(config);


							config.setName("email");
							config.setValue(email);
							app.mBookDB.setConfig(config);
							
							// With no photo it finishes at once with "true", so the message is
							// toasted.
							setBackResult("true", message);
						}
						
					}else{
						// A status other than 1 shows the server's msg and keeps the user on this
						// screen.
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "网络请求异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}			
		public void doingAction(int progress){			
		}		
	}
	
	/**
	 * Only "true" toasts the message and returns mUser's photo. Any other value returns an empty
	 * photo without a toast. Either way it returns RESULT_OK with mUser's username and nickname
	 * and finishes.
	 */
	public void setBackResult(String val, String message){
		Intent intent = new Intent();
		intent.putExtra("username",SSReaderApplication.mUser.getUsername());
		intent.putExtra("nickname",SSReaderApplication.mUser.getNickname());
		
		if(val.equals("true")){
			Toast.makeText(getApplicationContext(), message , Toast.LENGTH_SHORT).show();
			intent.putExtra("photo",SSReaderApplication.mUser.getPhoto());
		}else{
			intent.putExtra("photo", "");
		}
		UserLoginActivity.this.setResult(RESULT_OK, intent);
		UserLoginActivity.this.finish();
	}
	
	/**
	 * Created on the main thread inside doneAction, so handleMessage runs there and setBackResult
	 * can touch the UI.
	 */
	private class downloadHandler extends Handler {
		public downloadHandler() {
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			
			// These keys must match the ones downloadRunnable puts in the bundle.
			String val = data.getString("result");
			String message = data.getString("message");
			
			setBackResult(val, message);
		}
	}
	
	private  class downloadRunnable implements Runnable {
		private downloadHandler mHandler;
		private String mPhotoPath;
		private String mLocalPath;
		private String mMessage;
		
		public downloadRunnable(downloadHandler handler, String photo, String localfile, String message) {
			mHandler = handler;
			mPhotoPath = photo;
			mLocalPath = localfile;
			mMessage = message;
		}

		public void run() {		
			// Runs on the worker thread. Success records the local path in config and in mUser,
			// and failure leaves the photo unset. A message is sent in both cases.
			boolean res = OSHttp.downloadFile(mPhotoPath,mLocalPath);
			
			if(res){
				SSReaderApplication app = ((SSReaderApplication) getApplication());
				
				if (app.mBookDB == null)
					app.openBookDatabase(getApplicationContext());
				
				SSConfig config = new SSConfig();
				config.setName("photo");
				config.setValue(mLocalPath);
				app.mBookDB.setConfig(config);
				
				SSReaderApplication.mUser.setPhoto(mLocalPath);
			}
			
			Message msg=new Message();
			Bundle data = new Bundle();
			// The result goes as the string "true" or "false" because setBackResult compares
			// against "true".
			data.putString("result", res ? "true":"false");
			data.putString("message", mMessage);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}


	/**
	 * Pairs with onPause so Umeng can time the session on this screen.
	 */
	public void onResume() {   
	    super.onResume();
	    MobclickAgent.onResume(this);  //获取时长
	}
	public void onPause() {  
	    super.onPause();
	    MobclickAgent.onPause(this);   //获取时长
	}
}
