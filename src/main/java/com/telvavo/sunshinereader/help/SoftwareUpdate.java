/*
 * Checks a server for a newer app build and offers it in a dialog. getSoftUpdateInfo starts an
 * AsyncTask that fetches JSON on a background thread; onPostExecute then runs on the UI thread,
 * compares version_no with SSReaderApplication.version_no and shows PreUpdateSoftDialog. Accepting
 * starts an AppFileDownload of file_path. Cancelling with noticeAgain false calls
 * saveNoNoticeFlag, which stores a one-week silence in the database configs.
 */
package com.telvavo.sunshinereader.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.dialogs.PreUpdateSoftDialog;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.model.SSConfig;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareUpdate {
	Activity mActivity = null;
	public SoftwareUpdate(Activity activity) {
		mActivity = activity;
	}

	public void getSoftUpdateInfo() {
			
		class HttpSoftUpdateInfoTask extends AsyncTask<String, Integer, Void> {

			/**
			 * Stays null if the request or the JSON parse fails, and then onPostExecute does
			 * nothing.
			 */
			private JSONObject mData = null;
			private String version = "";
			private int version_no = 0;
			private String file_path = "";
			
			/**
			 * Only url[0] is used; the finally block shuts down the connection manager whether or
			 * not the request succeeded.
			 */
			protected Void doInBackground(String... url) {
				HttpGet getMethod = new HttpGet(url[0]);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getMethod); // 执行GET方法
					String strResult = EntityUtils.toString(response.getEntity());
					Log.i("mytest", strResult);
					mData = new JSONObject(strResult);													
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			protected void onPostExecute(Void result) 
			{
				if(mData != null)
				{
					try 
					{
						int status = mData.getInt("status");
						// Only status 1 is read further; any other value leaves the dialog
						// unshown.
						if(status == 1)
						{
							version = mData.getString("version");
							version_no = Integer.valueOf(mData.getString("version_no"));
							file_path = mData.getString("file_path");

							// The dialog needs a strictly greater build number, e.g. 12 against
							// 11; an equal number shows nothing. isShowUpdate is set before the
							// dialog appears.
							if(version_no > SSReaderApplication.version_no && mActivity != null)
							{
								SSReaderApplication.isShowUpdate = true;
								PreUpdateSoftDialog psd = new PreUpdateSoftDialog(mActivity, R.style.loading_dialog);
								class OnUpdateSoftAction implements PreUpdateSoftDialog.OnOKAction 
								{
									@Override
									public void doAction(boolean noticeAgain) 
									{
										@SuppressLint("HandlerLeak") 
										Handler myHandle = new Handler()
										{ 
											@Override 
											public void handleMessage(Message msg) 
											{ 
												super.handleMessage(msg);
											}

										};
										
										// The downloaded file is saved under the name
										// sunshinereader.apk.
										AppFileDownload afd = new AppFileDownload(mActivity, myHandle, file_path, "sunshinereader.apk");
										
										afd.start();										

									}
								};
								psd.addOKAction(new OnUpdateSoftAction());
								
								class OnCancelUpdateAction implements PreUpdateSoftDialog.OnCancelAction 
								{
									@Override
									public void doAction(boolean noticeAgain) {
										// The flag is saved only when noticeAgain is false;
										// cancelling with it true leaves no record.
										if(!noticeAgain)
											saveNoNoticeFlag();
									}
								};
								psd.addCancelAction(new OnCancelUpdateAction());
								psd.show();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}

		HttpSoftUpdateInfoTask updateInfoTask = new HttpSoftUpdateInfoTask();
		// Returns at once; any dialog appears later, when the task finishes.
		updateInfoTask.execute(API._url_1);
	}
	
	private void saveNoNoticeFlag()
	{
		// 上传软件更新处理过之后，在一周内都不弹出提示对话框，直至下周。
		if(mActivity != null)
		{
			SSReaderApplication app = (SSReaderApplication)mActivity.getApplication();
			// Opens the database on demand; if mBookDB is still null afterwards, nothing is saved.
			if(app.mBookDB == null)
				app.openBookDatabase(mActivity);
			
			if(app.mBookDB != null)
			{
				// One SSConfig object is reused: setConfig first writes no_notice_again as 1, then
				// the same object is renamed and written again with the expiry time.
				SSConfig ssconfig = new SSConfig();
				ssconfig.setName("no_notice_again");
				ssconfig.setValue("1");
				app.mBookDB.setConfig(ssconfig);
				
				Date date = new Date();
				long now = date.getTime();
				// Seven days in milliseconds: 60*60*24*7*1000 = 604,800,000, which fits in an int
				// before widening to long. The stored value is now plus this amount.
				long noticeTime = 60*60*24*7*1000;
				noticeTime = now + noticeTime;
				ssconfig.setName("no_notice_time");
				ssconfig.setValue(String.valueOf(noticeTime));
				app.mBookDB.setConfig(ssconfig);				
			}
		}
			
	}
}
