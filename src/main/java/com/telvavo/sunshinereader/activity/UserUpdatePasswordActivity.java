/*
 * Lets the signed-in user change their password. The update button checks the old, new and
 * confirmation fields, then posts username, old_password and new_password to API._url_8 through
 * OSHttp. UpdatePasswordAction.doneAction closes the loading dialog the listener stored in
 * myProcessDialog, logs and parses the JSON reply, shows its "msg", and finishes when "status" is
 * 1. The username comes from SSReaderApplication.mUser, not from a form field. Back finishes the
 * screen, and onResume/onPause feed Umeng statistics.
 */
package com.telvavo.sunshinereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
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
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserUpdatePasswordActivity extends Activity implements SSActivity{
	private LinearLayout btnUpdatePassword = null;
	private EditText mEtOldPassword = null;
	private EditText mEtNewPassword = null;
	private TextView mEtConfirmNewPassword = null;
	private Button mBtnBack = null;
	public Dialog myProcessDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		init();
	}
	
	@SuppressLint("ShowToast")
	private void init(){
		btnUpdatePassword = (LinearLayout) findViewById(R.id.btnUpdatePassword);
		mEtOldPassword = (EditText) findViewById(R.id.updatepassword_old_password);
		mEtNewPassword = (EditText) findViewById(R.id.update_password_new_password);
		mEtConfirmNewPassword = (EditText) findViewById(R.id.update_password_confirm_new_password);
		mBtnBack = (Button)findViewById(R.id.user_update_password_back_button);
		
		btnUpdatePassword.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// This first text is never shown, because each failing check replaces it with
				// setText before calling show().
				Toast toast = Toast.makeText(UserUpdatePasswordActivity.this.getApplicationContext(), "用户名长度不能小于6", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0); 
				String oldpassword = mEtOldPassword.getText().toString();
				// The passwords are only checked for being empty and for the two new entries
				// matching; there are no length rules. The first failing check is shown and the
				// rest are skipped.
				if(oldpassword.equals("")){
					toast.setText("旧密码不能为空！");
					toast.show();
				}else if (mEtNewPassword.getText().toString().equals("")){
					toast.setText("新密码不能为空！");
					toast.show();
				}else if (!mEtNewPassword.getText().toString().equals(mEtConfirmNewPassword.getText().toString())){
					toast.setText("两次输入的密码不相同！");
					toast.show();
				}else{
					myProcessDialog = SSReaderApplication.createLoadingDialog(UserUpdatePasswordActivity.this,
        				"正在提交数据...");
					myProcessDialog.show();
					ArrayList<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
					
					// When no user is loaded, the username falls back to an empty string; the
					// request is still sent and the server decides the outcome.
					String username = "";
					if (SSReaderApplication.mUser != null){
						username = SSReaderApplication.mUser.getUsername();
					}
					postParam.add(new BasicNameValuePair("username", username));
					postParam.add(new BasicNameValuePair("old_password", oldpassword));
					postParam.add(new BasicNameValuePair("new_password", mEtNewPassword.getText().toString()));
					OSHttp.postUrl(API._url_8, postParam, new UpdatePasswordAction());
				}
			}
		});
		mBtnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserUpdatePasswordActivity.this.finish();
			}
		});
	}
	
	private class UpdatePasswordAction implements OSAction{
		@Override
		public Object willdoAction() {
			return null;
		}

		@Override
		public void doingAction(int process) {
			
		}

		@Override
		public void doneAction(Object obj) {
			if (myProcessDialog != null) {
				myProcessDialog.dismiss();
				myProcessDialog.hide();
			}
			// A null result only closes the dialog, with no message to the user.
			if (obj == null) {
				return;
			}
			// The raw reply is written to the log under the tag "mytest" before it is parsed.
			Log.i("mytest", obj.toString());
			try {
				JSONObject json = new JSONObject(obj.toString());
				// "status" is converted from its string form, so 1 and "1" both work. A
				// non-numeric value throws into the catch, which only prints the error.
				int status = Integer.valueOf(json.getString("status"));
				String message = json.getString("msg");
				// This toast uses the activity as context and a short duration. It shows the
				// message on success and on failure, and only status 1 closes the screen.
				Toast.makeText(UserUpdatePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
				if (status == 1){
					UserUpdatePasswordActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateHtmlProcess(long book_id, int process) {
	}
	
	/**
	 * 下面是为了友盟添加的统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
