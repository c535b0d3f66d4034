/*
 * Second step of password recovery. Given a username passed in by the starting activity, it takes
 * a verification code and a new password typed twice, checks them, and posts username, code and
 * new_password to API._url_10 through OSHttp. UpdateForgetPasswordAction.doneAction closes the
 * loading dialog held in myProcessDialog, parses the JSON reply and shows its "msg". When "status"
 * is 1 it sets RESULT_OK with update_status=OK so the caller can react, then finishes. Back
 * finishes without setting a result, and onResume/onPause report to Umeng.
 */
package com.telvavo.sunshinereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserValidateForgetPasswordActivity extends Activity implements SSActivity{
	private LinearLayout btnUpdatePassword = null;
	private EditText mEtCode = null;
	private EditText mEtNewPassword = null;
	private TextView mEtConfirmNewPassword = null;
	private Button mBtnBack = null;
	public Dialog myProcessDialog = null;
	/**
	 * The account this recovery applies to; it is taken from the launching intent and cannot be
	 * edited on this screen.
	 */
	private String mUsername;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_forget_password);
		try{
	    	// If reading the extras throws, for example when the intent carries no extras bundle,
	    	// the username becomes an empty string and the screen still opens.
	    	mUsername = this.getIntent().getExtras().getString("username");
	    }catch(Exception e){
	    	e.printStackTrace();
	    	mUsername = "";
	    }
		init();
	}
	
	@SuppressLint("ShowToast")
	private void init(){
		btnUpdatePassword = (LinearLayout) findViewById(R.id.btnUpdatePassword);
		mEtCode = (EditText) findViewById(R.id.updatepassword_code);
		mEtNewPassword = (EditText) findViewById(R.id.update_password_new_password);
		mEtConfirmNewPassword = (EditText) findViewById(R.id.update_password_confirm_new_password);
		mBtnBack = (Button)findViewById(R.id.user_update_password_back_button);
		
		btnUpdatePassword.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// This first text is never shown, because each failing check replaces it with
				// setText before calling show().
				Toast toast = Toast.makeText(UserValidateForgetPasswordActivity.this.getApplicationContext(), "用户名长度不能小于6", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0); 
				String code = mEtCode.getText().toString();
				// The code and the new password only need to be non-empty, and the two password
				// entries must be equal; the first failing check is the one shown.
				if(code.equals("")){
					toast.setText("验证码不能为空！");
					toast.show();
				}else if (mEtNewPassword.getText().toString().equals("")){
					toast.setText("新密码不能为空！");
					toast.show();
				}else if (!mEtNewPassword.getText().toString().equals(mEtConfirmNewPassword.getText().toString())){
					toast.setText("两次输入的密码不相同！");
					toast.show();
				}else{
					myProcessDialog = SSReaderApplication.createLoadingDialog(UserValidateForgetPasswordActivity.this,
        				"正在提交数据...");
					myProcessDialog.show();
					ArrayList<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
					
					postParam.add(new BasicNameValuePair("username", mUsername));
					postParam.add(new BasicNameValuePair("code", code));
					postParam.add(new BasicNameValuePair("new_password", mEtNewPassword.getText().toString()));
					OSHttp.postUrl(API._url_10, postParam, new UpdateForgetPasswordAction());
				}
			}
		});
		mBtnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserValidateForgetPasswordActivity.this.finish();
			}
		});
	}
	
	private class UpdateForgetPasswordAction implements OSAction{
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
			
			// A null result only closes the dialog and leaves the form as it was.
			if (obj == null) {
				return;
			}
			String jsonstring = obj.toString();
			try {
				JSONObject json = new JSONObject(jsonstring);
				// The status string is converted to an int, so 1 and "1" both work. A non-numeric
				// value throws into the catch below.
				int status = Integer.valueOf(json.getString("status"));
				String msg = json.getString("msg");
				if (status == 1){
					Toast.makeText(UserValidateForgetPasswordActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					Intent i = new Intent();
					i.putExtra("update_status","OK");
					// The result is set before finish() so that it reaches the activity that
					// started this one for a result, with the update_status extra holding "OK".
					setResult(Activity.RESULT_OK, i);
					UserValidateForgetPasswordActivity.this.finish();
				}else{
					// Any status other than 1 shows the server's message and keeps the form open,
					// so the user can correct the code and try again.
					Toast.makeText(UserValidateForgetPasswordActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Unlike the other screens' handlers, a failed parse here is also reported to the
				// user, with a toast saying the network request failed.
				Toast.makeText(UserValidateForgetPasswordActivity.this.getApplicationContext(), "网络请求异常！", Toast.LENGTH_LONG).show();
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
		// Paired with the pause call below so that Umeng records each visible session of this
		// screen.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
