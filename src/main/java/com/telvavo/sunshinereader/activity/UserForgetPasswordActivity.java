/*
 * Collects a username and email, validates them locally, and posts them to the password-reset
 * endpoint while a loading dialog is shown. The asynchronous reply goes to ForgetPasswordAction,
 * which closes the dialog and shows the server message. On status 1 it also opens the verification
 * screen with the username from the reply, started for result with request code 0. If that screen
 * returns update_status "OK", this activity finishes too, so the user does not land back on the
 * request form.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.help.StringValidate;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserForgetPasswordActivity extends Activity implements SSActivity{
	private LinearLayout mBtnForgetPassword = null;
	private EditText mEtUsername = null;
	private EditText mEtEmail = null;
	private Button mBtnBack = null;
	/**
	 * Null until the first submit; set when a request starts and dismissed in doneAction.
	 */
	public Dialog myProcessDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		init();
	}
	private void init(){
		mBtnForgetPassword = (LinearLayout)findViewById(R.id.btnForgetpassword);
		mEtUsername = (EditText)findViewById(R.id.forgetpassword_username);
		mEtEmail = (EditText)findViewById(R.id.forgetpassword_email);
		mBtnBack = (Button)findViewById(R.id.user_forgetpassword_back_button);
		mBtnForgetPassword.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//检查用户名是否符合规范
				String username = "";
				String email ="";
				// One centered toast is built up front and reused; its initial text is always
				// replaced before it is shown.
				Toast toast = Toast.makeText(UserForgetPasswordActivity.this.getApplicationContext(), "用户名长度不能小于6", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);	
				username = mEtUsername.getText().toString();
				// The length bounds are inclusive: 6 and 50 characters pass, while 5 or 51 fail.
				if (username.length() < 6 || username.length() > 50) {
					toast.setText("用户名长度6-50个字符！");
					toast.show();
					return;
				}
				//check email
				email = mEtEmail.getText().toString();
				if(!StringValidate.isEmail(email)){
					toast.setText("邮箱格式不正确！");
					toast.show();
					return ;
				}
				// The dialog must exist before posting, since doneAction is what closes it.
				myProcessDialog = SSReaderApplication.createLoadingDialog(UserForgetPasswordActivity.this, "正在提交数据...");
				myProcessDialog.show();
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("username",username));
				params.add(new BasicNameValuePair("email",email));
				OSHttp.postUrl(API._url_7,params, new ForgetPasswordAction());
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UserForgetPasswordActivity.this.finish();
			}
		});
	}
	private class ForgetPasswordAction implements OSAction{
		@Override
		public Object willdoAction() {
			return null;
		}
		@Override
		public void doneAction(Object obj) {
			// The dialog is closed before the null check, so an empty reply does not leave it on
			// screen.
			if(myProcessDialog != null){
				myProcessDialog.dismiss();
				myProcessDialog.hide();
			}
			//处理返回的网络信息
			if (obj == null) {
				return;
			}
			String jsonstring = obj.toString();
			try {
			 JSONObject json = new JSONObject(jsonstring);
			 //get json fields
			 int status = Integer.valueOf(json.getString("status"));
			 String msg = json.getString("msg");
			 String username = json.optString("username");
			 json.optString("code");
			 //success
			 if(status==1){
				 //成功后open校验密码界面
				 Toast.makeText(UserForgetPasswordActivity.this.getApplicationContext(),msg, Toast.LENGTH_LONG).show();
				// Request code 0 ties this launch to the case handled in onActivityResult.
				Intent intent = new Intent(UserForgetPasswordActivity.this,UserValidateForgetPasswordActivity.class);
				intent.putExtra("username", username);
				UserForgetPasswordActivity.this.startActivityForResult(intent, 0);
			}else{
				Toast.makeText(UserForgetPasswordActivity.this.getApplicationContext(),msg, Toast.LENGTH_LONG).show();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void doingAction(int n) {
		}
	}
	public void updateHtmlProcess(long fileID, int progress){
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 0:
			// A null Intent, or any status other than "OK", keeps this screen open.
			String status = (data == null) ? null : data.getStringExtra("update_status");
			if(status!=null && status.equals("OK")){
				this.finish();
			}
			break;
		}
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
}
