/*
 * Shows the signed-in user's profile from SSReaderApplication.mUser and lets the user edit the
 * nickname, phone and email and pick a new photo. onActivityResult turns a picked image into a
 * Base64 JPEG in mPhotoData. The save button sends that string with the text fields to the server.
 * When the reply has status 1, SaveUserInfoAction writes the values into the book database config
 * and saves the photo to a file named after the returned id. It then updates mUser and finishes
 * with RESULT_OK, carrying the username, nickname and photo path.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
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
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.help.StringValidate;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.telvavo.sunshinereader.widget.OSRoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public  class UserInfoActivity extends Activity implements SSActivity  {
	private  LinearLayout mBtnSaveInfo = null;
	private  TextView mTvUsername = null;
	private  TextView mBtnUpdatePassword = null;
	private  EditText mEtNickname = null;
	private  EditText mEtPhone = null;
	private  EditText mEtEmail = null;
	private  OSRoundImageView mIvPhoto = null;
	private  Button mBtnBack = null;
	/**
	 * Made anew on each valid save and dismissed in SaveUserInfoAction.doneAction once the reply
	 * arrives.
	 */
	public Dialog myProcessDialog = null;	
	/**
	 * Holds the Base64 JPEG of a newly picked photo. The empty string means no new photo, and both
	 * the request and doneAction treat it as "skip photo handling".
	 */
	private String mPhotoData = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_info);  
		init();
	}



	private  void  init(){
		mBtnSaveInfo  = (LinearLayout) findViewById(R.id.btnSaveInfoButton);
		mTvUsername   = (TextView) findViewById(R.id.user_info_username);
		mEtNickname   = (EditText) findViewById(R.id.user_info_nickname);
		mEtPhone      = (EditText) findViewById(R.id.user_info_phone);
		mEtEmail      = (EditText) findViewById(R.id.user_info_email);
		mIvPhoto      = (OSRoundImageView) findViewById(R.id.user_photo);
		mBtnUpdatePassword = (TextView) findViewById(R.id.tvUpdatePassword);
		
		//back button
		mBtnBack =(Button) findViewById(R.id.user_info_back_button);
		
		// Without a signed-in user the fields stay empty.
		if(SSReaderApplication.mUser != null){
			mTvUsername.setText(SSReaderApplication.mUser.getUsername());
			mEtNickname.setText(SSReaderApplication.mUser.getNickname());
			mEtPhone.setText(SSReaderApplication.mUser.getPhone());
			mEtEmail.setText(SSReaderApplication.mUser.getEmail());
			String photofile = SSReaderApplication.mUser.getPhoto();
			// The stored photo is a local file path. It is decoded only when the file exists, so a
			// missing file leaves the layout's default image.
			if(photofile != null && !photofile.equals("")){
				File file = new File(photofile);
				if(file.exists()){
					Bitmap bmp =BitmapFactory.decodeFile(SSReaderApplication.mUser.getPhoto());
					mIvPhoto.setImageBitmap(bmp);
				}
			}
		}
		
		mBtnSaveInfo.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// One centred toast is built up front, and each failing check replaces its text
				// before showing it.
				Toast toast = Toast.makeText(getApplicationContext(), "用户名长度不能小于6", Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);  	
				
				String username = mTvUsername.getText().toString();
				String nickname = mEtNickname.getText().toString();
				
				String phone = mEtPhone.getText().toString();
				String email = mEtEmail.getText().toString();
				
				// The nickname must be 2 to 20 characters: "Al" passes and "A" fails. The checks
				// run in order and only the first failure is shown.
				if(nickname.length() < 2 || nickname.length() > 20){
					toast.setText("昵称格式不正确！");
					toast.show();
					
				}else if(!phone.equals("") && !StringValidate.isMobileNO(phone)){
					toast.setText("电话格式不正确！");
					toast.show();
					
				}else if(!email.equals("") && !StringValidate.isEmail(email)){
					toast.setText("邮箱格式不正确！");
					toast.show();
					
				}else{
					// The dialog stays up until doneAction dismisses it.
					myProcessDialog= SSReaderApplication.createLoadingDialog(UserInfoActivity.this, "正在提交数据...");
					myProcessDialog.show();
					
				    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();  
				    nameValuePairs.add(new BasicNameValuePair("username", username));
				    nameValuePairs.add(new BasicNameValuePair("nickname", nickname ));
				    nameValuePairs.add(new BasicNameValuePair("phone", phone));
				    nameValuePairs.add(new BasicNameValuePair("email", email));
				    // The photo goes as a Base64 string, which is empty when no new photo was
				    // picked in this session.
				    nameValuePairs.add(new BasicNameValuePair("photo", mPhotoData));
				    // SaveUserInfoAction.doneAction parses the reply.
				    OSHttp.postUrl(API._url_9, nameValuePairs, new SaveUserInfoAction());
				}
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v){

				UserInfoActivity.this.finish();
			}
		});
		
		mIvPhoto.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Asks for an image with crop extras for an 80x80 square. Request code 11 must
				// match the case handled in onActivityResult.
				Intent intent = new Intent("android.intent.action.GET_CONTENT");  
                intent.addCategory("android.intent.category.OPENABLE");  
                intent.setType("image/jpg");  
                intent.putExtra("crop", "circle");  
                intent.putExtra("aspectX", 1);  
                intent.putExtra("aspectY", 1);  
                intent.putExtra("outputX", 80);  
                intent.putExtra("outputY", 80);  
                intent.putExtra("return-data", true);  
                startActivityForResult(intent, 11);
			}
		});
		
		
		mBtnUpdatePassword.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(UserInfoActivity.this, UserUpdatePasswordActivity.class);
				UserInfoActivity.this.startActivity(intent);

			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 11 changes anything; case 10 does nothing.
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				
			}
			break;
		case 11:
			if (resultCode == RESULT_OK) {
				// Prefers a bitmap returned in the "data" extra. Otherwise it decodes the full
				// image from the returned content URI, and an error there is only printed, leaving
				// selectimg null.
				Bitmap selectimg = (Bitmap) data.getParcelableExtra("data");
				if (selectimg == null) {
					try {
						InputStream in = getContentResolver().openInputStream(data.getData());
						selectimg = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With no bitmap the current photo and mPhotoData stay as they were.
				if (selectimg == null)
					break;
				mIvPhoto.setImageDrawable(new BitmapDrawable(selectimg));
				mIvPhoto.setImageBitmap(selectimg);
				// Re-encoding here means the save request carries the image itself. doneAction
				// later writes these same bytes to disk.
				mPhotoData = Bitmap2StrByBase64(selectimg);
				
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * SSActivity callback with nothing to do on this screen.
	 */
	public void updateHtmlProcess(long book_id, int process){
		
	}
	
/**
 * OSAction callbacks for the save request; only doneAction does work.
 */
private class SaveUserInfoAction implements OSAction{		
						
		public Object willdoAction(){
			return null;
		}			
				
		public void doneAction(Object obj){

			if (myProcessDialog != null){
				myProcessDialog.dismiss();
				myProcessDialog.hide();				
			}	

			// A null reply leaves the screen open with no message.
			if(obj!=null){
				String jsonstring = obj.toString();
				Log.i("mytest",jsonstring);
				try {
					JSONObject json = new JSONObject(jsonstring);
					// The reply must carry string fields status and msg, and msg is always
					// toasted. A missing field or a bad number jumps to the catch, which shows a
					// save-failure toast.
					int status = Integer.valueOf(json.getString("status"));
					String message = json.getString("msg");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					
					// Only status 1 stores anything; any other status just shows msg and keeps the
					// screen open.
					if (status == 1){
						String id =json.getString("id");
						SSReaderApplication app = ((SSReaderApplication) getApplication());
						// The book database is opened lazily, the first time it is needed.
						if (app.mBookDB == null)
							app.openBookDatabase(getApplicationContext());
						
						String nickname = mEtNickname.getText().toString();
						// One SSConfig is reused, so its name and value are set before each
						// setConfig call.
						SSConfig config = new SSConfig();
						config.setName("nickname");
						config.setValue(nickname);
						app.mBookDB.setConfig(config);
						
						String photoPath = "";
						if(!mPhotoData.equals("")){
							config.setName("photo");
							app.mBookDB.setConfig(config);
							
							// The file is named after the returned id: id "42" gives <main book
							// dir>/42.jpg. It replaces an earlier photo of the same user. A write
							// error lands in the catch after the earlier config rows are already
							// stored.
							photoPath = Paths.mainBookDirectory() + "/"+ id +".jpg";
							decoderBase64File(mPhotoData, photoPath);
							config.setValue(photoPath);
							app.mBookDB.setConfig(config);
						}
						
						
						String phone = mEtPhone.getText().toString();
						config.setName("phone");
						config.setValue(phone);
						app.mBookDB.setConfig(config);
						
						String email = mEtEmail.getText().toString();
						config.setName("email");
						config.setValue(email);
						app.mBookDB.setConfig(config);
						

						// The id is parsed as an int. A non-numeric id throws into the catch after
						// all config writes are done.
						SSReaderApplication.mUser.setId(Integer.valueOf(id));
						SSReaderApplication.mUser.setNickname(nickname);
						SSReaderApplication.mUser.setPhone(phone);
						SSReaderApplication.mUser.setEmail(email);
						
						if(!mPhotoData.equals(""))
							SSReaderApplication.mUser.setPhoto(photoPath);
						
						Intent intent = new Intent();
						// The caller receives the username text, the nickname and the saved photo
						// path, which is empty when no photo was picked.
						intent.putExtra("username", mTvUsername.getText());
						intent.putExtra("nickname", nickname);
						intent.putExtra("photo", photoPath);
						UserInfoActivity.this.setResult(RESULT_OK, intent);
						UserInfoActivity.this.finish();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}			
		public void doingAction(int progress){			
		}		
}




/**
 * Compresses to JPEG at quality 100 in memory and returns Base64 with DEFAULT flags, which include
 * line breaks.
 */
public String Bitmap2StrByBase64(Bitmap bit){
    ByteArrayOutputStream bos=new ByteArrayOutputStream();
    bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    byte[] bytes=bos.toByteArray();
    return Base64.encodeToString(bytes, Base64.DEFAULT);
}

/**
 * Reverses Bitmap2StrByBase64: it decodes with DEFAULT flags and writes the bytes to savePath,
 * replacing any file there. The finally block closes the stream even if the write fails, and the
 * exception still reaches the caller.
 */
public void decoderBase64File(String base64Code,String savePath) throws Exception {
 byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
 FileOutputStream out = new FileOutputStream(savePath);
 try {
  out.write(buffer);
 } finally {
  out.close();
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
