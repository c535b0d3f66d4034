/*
 * Collects a username, a password typed twice and a nickname, checks them on the device, then
 * posts them with the device id to API._url_6 through OSHttp. The register button's listener does
 * the checks and sends the request. RegisterAction.doneAction closes the loading dialog that the
 * listener opened, shows the server's "msg", and closes the screen when "status" is 1. The dialog
 * is kept in myProcessDialog so that the listener and the callback share it. The back button just
 * finishes the activity, and onResume/onPause report to Umeng's MobclickAgent.
 */
package com.telvavo.sunshinereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.Phone;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserRegisterActivity extends Activity implements SSActivity{
	private LinearLayout mBtnRegister = null;
	private EditText mEtUsername = null;
	private EditText mEtPassword = null;
	private TextView mEtConfirmPassword = null;
	private TextView mEtNickname = null;
	private Button mBtnBack = null;
	/**
	 * A new loading dialog is created on each valid submit; RegisterAction reads this field to
	 * close it once the reply arrives.
	 */
	public Dialog myProcessDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		init();
	}
	
	@SuppressLint("ShowToast")
	private void init(){
		mBtnRegister = (LinearLayout) findViewById(R.id.btnRegister);
		mEtUsername = (EditText) findViewById(R.id.register_username);
		mEtPassword = (EditText) findViewById(R.id.register_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.register_confirm_password);
		mEtNickname = (EditText) findViewById(R.id.register_nickname);
		mBtnBack = (Button)findViewById(R.id.user_register_back_button);
		
		mBtnRegister.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// This first text is never shown, because every branch that calls show() replaces
				// it with setText first, so one Toast serves all the check messages.
				Toast toast = Toast.makeText(UserRegisterActivity.this.getApplicationContext(), "用户名长度不能小于6", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0); 
				String username = mEtUsername.getText().toString();
				// Checks run in order and only the first failure is reported. For example, a
				// 5-character username is rejected before the passwords are looked at, while any
				// length from 6 to 50 inclusive passes.
				if(username.length() <6 || username.length() > 50){
					toast.setText("用户名长度6-50个字符！");
					toast.show();
				}else if (mEtPassword.getText().toString().equals("")){
					toast.setText("密码不能为空！");
					toast.show();
				}else if (!mEtPassword.getText().toString().equals(mEtConfirmPassword.getText().toString())){
					toast.setText("两次输入的密码不相同！");
					toast.show();
				}else{
					String nickname = mEtNickname.getText().toString();
					// The nickname is checked only after both password checks pass; 2 to 20
					// characters inclusive are accepted.
					if (nickname.length() <2 || nickname.length() > 20){
						toast.setText("昵称长度2-20个字符！");
						toast.show();
					}else{
						myProcessDialog = SSReaderApplication.createLoadingDialog(UserRegisterActivity.this,
        				"正在提交数据...");
						myProcessDialog.show();
						ArrayList<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
						postParam.add(new BasicNameValuePair("username", username));
						postParam.add(new BasicNameValuePair("password", mEtPassword.getText().toString()));
						postParam.add(new BasicNameValuePair("nickname", nickname));
						
						Phone phone = new Phone(UserRegisterActivity.this);
						Map<String, String> phoneInfo = phone.getInfo();
						// The device id comes from the "DeviceId" entry of Phone's info map and is
						// sent along with the three form fields.
						postParam.add(new BasicNameValuePair("deviceId", phoneInfo.get("DeviceId").toString()));
						OSHttp.postUrl(API._url_6, postParam, new RegisterAction());
					}
					
				}
			}
		});
		mBtnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserRegisterActivity.this.finish();
			}
		});
	}
	
	private class RegisterAction implements OSAction{
		@Override
		public Object willdoAction() {
			return null;
		}

		@Override
		public void doingAction(int process) {
			
		}

		@Override
		public void doneAction(Object obj) {
			// The dialog is closed first, so it goes away even when the reply is null or cannot be
			// parsed.
			if (myProcessDialog != null) {
				myProcessDialog.dismiss();
				myProcessDialog.hide();
			}
			
			
			if (obj != null){
				String jsonstring = obj.toString();
				try {
					JSONObject json = new JSONObject(jsonstring);
					// "status" is read as a string and then converted, so the JSON may hold 1 or
					// "1". A non-numeric value throws and lands in the catch, which only prints
					// the error.
					int status = Integer.valueOf(json.getString("status"));
					String message = json.getString("msg");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					// The server's message is shown whatever the status, and only status 1 closes
					// the form; any other status leaves it open for changes.
					if (status == 1){
						UserRegisterActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Required by SSActivity; registration has no book progress to show, so it does nothing.
	 */
	@Override
	public void updateHtmlProcess(long book_id, int process) {
	}
	
	/**
	 * 下面是为了友盟添加的统计
	 */
	public void onResume() {
		super.onResume();
		// Paired with the pause call below so that Umeng can time each visible session of this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
