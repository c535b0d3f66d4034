/*
 * Runs the in-app store as local HTML pages inside a WebView and exposes this activity to page
 * scripts as the "WebApp" bridge. The four bottom tabs swap which asset page is loaded, while
 * scripts call back in to show or hide the loading dialog, set the title, toggle the back button,
 * read and write cache files, start downloads, open the reader and post comments. Bridge methods
 * arrive off the UI thread, so every view change is posted with runOnUiThread. Results go back to
 * the page by loading "javascript:" URLs, and the bookshelf button returns user data and a
 * download flag to the caller through setResult.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.DownloadService;
import com.telvavo.sunshinereader.core.Phone;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.help.htmlParamStorage;
import com.telvavo.sunshinereader.model.Book;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class WebAppActivity extends Activity implements SSActivity {
	public static String Tag = "com.telvavo.sunshinereader.activity.WebAppActivity";
	private WebView webApp = null;
	
	public Dialog myProcessDialog = null;
	public Activity myActivity = null;
	public TextView myTitle = null;

	/**
	 * Starts on the Recommend tab to match phone_index.html, which onCreate loads first;
	 * onTagItemChanged compares against it to skip reloading the tab already shown.
	 */
	private int currentTagItemId = R.id.buttonRecommend;
	
	public volatile boolean closeStatus = false;
	
	 private Button mBackButton = null;// 返回按钮
	 /**
	  * Set by DownloadBook once a new book record is created, then returned as the "new_download"
	  * extra when the bookshelf button closes this screen.
	  */
	 public boolean hasDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_app);
		myActivity = this;
		webApp = (WebView) findViewById(R.id.webapp);

		// The book database must be open before any bridge call such as DownloadBook or
		// getBookDetail reads it.
		SSReaderApplication app = (SSReaderApplication) getApplication();
		// 打开图书数据库
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
		}

		webApp.getSettings().setJavaScriptEnabled(true);
		webApp.setWebChromeClient(new WebChromeClient());
		webApp.setWebViewClient(new SSWebViewClient());
		webApp.requestFocus();
		// The page's scripts call the methods of this class marked @JavascriptInterface through
		// the "WebApp" name.
		webApp.addJavascriptInterface(new htmlParamStorage(), "paramStorage");
		webApp.addJavascriptInterface(this, "WebApp");
		loadLocalHtml("phone_index.html");
		// This first dialog stays up until hideProcessDialog runs, either from the page or after a
		// comment post.
		myProcessDialog = SSReaderApplication.createLoadingDialog(this, "数据加载中...");
		myProcessDialog.show();	 
		myTitle = (TextView) findViewById(R.id.webappTitle);
		
		mBackButton = (Button) findViewById(R.id.back_button);
		// Hidden at first; the page turns it on with showUiBackButton, and goBack only acts while
		// it is visible.
		mBackButton.setVisibility(View.INVISIBLE);
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goBack();
			}
		});
		Button bookShelfButton = (Button) findViewById(R.id.bookshelf_button);
		bookShelfButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();

				// With no user, empty strings are sent so the caller always receives all three
				// extras.
				if(SSReaderApplication.mUser!=null){
					intent.putExtra("username",SSReaderApplication.mUser.getUsername());
					intent.putExtra("nickname",SSReaderApplication.mUser.getNickname());
					intent.putExtra("photo",SSReaderApplication.mUser.getPhoto());
				}
				else {
					intent.putExtra("username","");
					intent.putExtra("nickname","");
					intent.putExtra("photo","");
				}
				intent.putExtra("new_download",hasDownload);
				setResult(RESULT_OK,intent);
				finish();

			}
		});
		LinearLayout buttonRecommend = (LinearLayout) findViewById(R.id.buttonRecommend);
		buttonRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTagItemChanged(v);

			}
		});
		LinearLayout buttonRank = (LinearLayout) findViewById(R.id.buttonRank);
		buttonRank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTagItemChanged(v);

			}
		});
		LinearLayout buttonCategory = (LinearLayout) findViewById(R.id.buttonCategory);
		buttonCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTagItemChanged(v);

			}
		});
		LinearLayout buttonSearch = (LinearLayout) findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTagItemChanged(v);

			}
		});
		BindService();

	}

	@JavascriptInterface
	public void showProcessDialog(final String msg) { 
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When a dialog already exists it is shown again and keeps its old message;
				// hideProcessDialog nulls the field so the next call builds one with the new text.
				if (myProcessDialog == null) {
					myProcessDialog = SSReaderApplication.createLoadingDialog(myActivity, msg);
					myProcessDialog.show();
				} else {
					myProcessDialog.show();
				}
			}
		});
	}

	@JavascriptInterface
	public void hideProcessDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myProcessDialog != null) {
					myProcessDialog.dismiss();
					myProcessDialog = null;
				}

			}
		});
	}

	@JavascriptInterface
	public void showToastMessage(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(getApplicationContext(),// 上下文环境
						message, // 要显示的信息
						Toast.LENGTH_SHORT).show();
			}

		});


	}

	/**
	 * Reports true only when the WebView had history and the back button was visible, so onKeyDown
	 * can fall through to the default back handling otherwise. Called from the UI thread (button
	 * or key), runOnUiThread runs the task at once, so get() does not wait.
	 */
	@JavascriptInterface
	public boolean goBack() {
		// The page calls this on its bridge thread: the WebView is used on the UI thread only.
		FutureTask<Boolean> back = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean result = false;
				if (webApp.canGoBack() && mBackButton.getVisibility() == View.VISIBLE) {
					webApp.goBack();
					result = true;
				}
				return result;
			}
		});
		runOnUiThread(back);
		try {
			return back.get();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@JavascriptInterface
	public void updateWebTitle(final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myTitle.setText(message);
			}

		});
		
		
	}

	public void updateWebAppTitle(int resid) {
		myTitle.setText(resid);
	}

	@JavascriptInterface
	public void showUiBackButton() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBackButton.setVisibility(View.VISIBLE);
			}

		});

	}

	@JavascriptInterface
	public void hideUiBackButton() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBackButton.setVisibility(View.INVISIBLE);

			}
		});

	}

	/**
	 * Example: tapping Rank matches index 1, so the title becomes tagitemrank, that tab gets the
	 * active background, phone_rank.html loads and the loading dialog opens; the other three tabs
	 * are reset to the normal background.
	 */
	public void onTagItemChanged(View v) {
		if (v.getId() == currentTagItemId) {
			return;

		}
		
		int id = v.getId();
		int[] ids = new int[] { R.id.buttonRecommend, R.id.buttonRank,
				R.id.buttonCategory, R.id.buttonSearch };
		int[] labelids = new int[] { R.string.tagitemrecommend,
				R.string.tagitemrank, R.string.tagitemcategory,
				R.string.tagitemsearch };
		String[] htmls = new String[] { "phone_index.html", "phone_rank.html",
				"phone_category.html", "phone_search.html" };
		for (int i = 0; i < ids.length; i++) {
			LinearLayout tagItem = (LinearLayout) findViewById(ids[i]);
			if (id == ids[i]) {
				currentTagItemId = id;
				updateWebAppTitle(labelids[i]);
				tagItem.setBackgroundResource(R.drawable.tagitemactive);
				loadLocalHtml(htmls[i]);

				showProcessDialog("正在加载数据...");

			} else {
				tagItem.setBackgroundResource(R.drawable.tagitemnormal);
			}
		}

	}

	private void loadLocalHtml(String file) {
		// Drops the back history of the page being left, so a new tab does not start with back
		// steps into another tab.
		webApp.clearHistory();
		webApp.loadUrl("file:///android_asset/html/" + file);
		
	}
	
	/**
	 * Only starts DownloadService; it does not bind, and the service reference is read later from
	 * the application object.
	 */
	private void BindService() {
		Intent in = new Intent(this, DownloadService.class);
		
		 this.startService(in);
	}

	// 根据返回的书信息决定下载book
	@JavascriptInterface
	public void DownloadBook(String book_id, String book_title, String url,
			String cover, String author, String price,String bookversion) {

		// The remote id is parsed as an int and widened to long; a non-numeric id throws before
		// anything is stored.
		long id = Integer.valueOf(book_id);
		SSReaderApplication app = (SSReaderApplication) getApplication();
		Book book = app.mBookDB.getBookByRemoteID(id);

		app.LinkActivity(this);
		// A book already known by its remote id is never added twice; the user only gets a toast.
		if (book == null) {

			// Add time is stored in whole seconds since the epoch.
			long addtime = (new Date().getTime()) / 1000;
			Book newBook = new Book();
			newBook.setRemote_book_id(id);
			newBook.setTitle(book_title);
			newBook.setCover("");
			newBook.setAuthor(author);
			newBook.setLast_read_time(0);
			newBook.setLocalfile("");
			newBook.setFilesize(0);
			newBook.setRemotecover(cover);
			newBook.setAdd_time(addtime);
			newBook.setRemotefile(url);
			int iBookVersion=Integer.valueOf(bookversion);
			// Versions below 1 are raised to 1, so "0" or "-3" are both stored as 1.
			if (iBookVersion<1) iBookVersion=1;
			newBook.setBookversion(iBookVersion);

			long last_id = app.mBookDB.addBook(newBook);

			// The row id from the database is set on the object before it is handed to the
			// download service.
			newBook.setId(last_id);

			// When the service is not yet available this call only starts it; the new book is not
			// passed to it here.
			if (app.mDownloadService == null) {

				BindService();
			} else {

				app.mDownloadService.downloadBook(newBook);
			}

			hasDownload = true;

		} else {
			Log.i("mytest", "已经下载！");
			Toast.makeText(this, "该图书已经下载了！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_app, menu);
		return true;
	}

	private class SSWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the app's own pages load here, beside the WebApp bridge; other links open in the browser.
			if (url.startsWith("file:///android_asset/"))
				view.loadUrl(url);
			else
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			// Always true: every URL is either loaded here or handed to another activity, so the
			// WebView never loads it on its own.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			//is user login ,if true, pass user_id to JS
			if (SSReaderApplication.mUser != null) {
				view.loadUrl("javascript:setUserId(" +SSReaderApplication.mUser.getId() + ");");
			}
		}
	}

	@JavascriptInterface
	public void jsoutput(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("测试输出1").setMessage(msg)
				.setIcon(R.drawable.ic_launcher).create();
		alertDialog.show();
	}

	@JavascriptInterface
	public void openToc(final String id, final String bid, final String url) {

		Handler mHandler = new Handler();
		// Both ids are parsed inside the posted task and sent as long extras; action "toc" tells
		// EpubReader to open a table of contents rather than a book.
		mHandler.post(new Runnable() {
			public void run() {
				int ID = Integer.valueOf(id);
				int book_id = Integer.valueOf(bid);
				Intent intent = new Intent(WebAppActivity.this, EpubReader.class);
				intent.putExtra("action", "toc");
				intent.putExtra("toc_id", (long) ID);
				intent.putExtra("book_id", (long) book_id);
				intent.putExtra("url", url);
				startActivity(intent);
				WebAppActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

	}

	/**
	 * Pushes download progress into the page by calling its updateProcess(book_id, process) script
	 * function.
	 */
	@Override
	public void updateHtmlProcess(long book_id,int process)
	{
		webApp.loadUrl("javascript:updateProcess("+book_id+","+process+");");
	}

	/**
	 * Returns a JSON string such as {"book_id":5,"localfile":"...","status":1} only for a book
	 * found by remote id whose status is 1; any other case, including a JSON error, yields an
	 * empty string.
	 */
	@JavascriptInterface
	public String getBookDetail(String id) {

		SSReaderApplication app = (SSReaderApplication) getApplication();
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
		}
		String result="";
		Book book = app.mBookDB.getBookByRemoteID(Integer.valueOf(id));
		JSONObject json=new JSONObject();
		if (book != null) {
			if (book.getStatus() == 1) {
				try{
					json.put("book_id",book.getId());
					json.put("localfile",book.getLocalfile());
					json.put("status",1);
					result=json.toString();
				}catch(Exception e){
					result="";
					e.printStackTrace();
				}
			}

		}

		return result;

	}

	@JavascriptInterface
	public void openBook(final String book_id,final String localfile) {

		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				// Action "book" opens the given local file in EpubReader under the local book id.
				int ID = Integer.valueOf(book_id);
				Intent intent = new Intent(WebAppActivity.this, EpubReader.class);
				intent.putExtra("action", "book");
				intent.putExtra("book_id", (long) ID);
				intent.putExtra("localfile", localfile);
				startActivity(intent);
				WebAppActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});


	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount()==0) {
			// A consumed back press stays in the WebView; otherwise the default handling runs.
			if(goBack()) return true;else return super.onKeyDown( keyCode, event );

		}
		return super.onKeyDown(keyCode, event);
	}

	// javascript 保存缓存
	@JavascriptInterface
	public void saveCache(String filename,String json){

		// A null file means the name resolved outside the data directory or could not be resolved,
		// and nothing is written.
		File file=cacheFile(filename);
		if(file==null){
			return;
		}

		// The file is overwritten each time, and try-with-resources closes the stream even when
		// the write fails.
		try(OutputStream dos= new FileOutputStream(file)){

			dos.write(json.getBytes());

			dos.flush();
		}catch(Exception e){
			e.printStackTrace();
		}

}
	// javascript 获取缓存
	@JavascriptInterface
	public String getCache(String filename){
		// An empty string is returned when the name is rejected, the file does not exist or
		// reading fails.
		String json="";

		File f=cacheFile(filename);
		if(f!=null && f.exists()){
			try(FileInputStream fin = new FileInputStream(f)){
				int length = fin.available();
				byte [] buffer = new byte[length];
				fin.read(buffer);
				// The bytes read are decoded as UTF-8.
				json=EncodingUtils.getString(buffer, "UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}

		}

		return json;

	}

	/**
	 * Resolves filename under Paths.dataDirectory() and keeps it only if its canonical path still
	 * starts with that directory plus a separator; for example "../x" resolves one level up and
	 * gives null. The trailing separator stops a sibling such as "data2" from matching "data".
	 */
	private static File cacheFile(String filename) {
		String dir=Paths.dataDirectory();
		File f=new File(dir+"/"+filename);
		try{
			String base=new File(dir+"/").getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base=base+File.separator;
			}
			return f.getCanonicalPath().startsWith(base)?f:null;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}
	//获取手机deviceId
	@JavascriptInterface
	public String getPhoneDeviceId(){
		Phone p=new Phone(this);
		Map<String, String> info=p.getInfo();
		return info.get("DeviceId").toString();
	}

	//跳转到登录界面
	private void toLoginActivity()
	{
		Intent intent=new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent,0);
	}
	@JavascriptInterface
	public void toLoginActivityFromComment()
	{
		Toast.makeText(this, "请先登录！", Toast.LENGTH_LONG).show();
		Intent intent=new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent,1);
	}

	@JavascriptInterface
	public int getUserId(){
		// 0 means no user; postComment treats a user_id of 0 as not logged in.
		return (SSReaderApplication.mUser!=null)?SSReaderApplication.mUser.getId():0;
	}

	//post a comment
	@JavascriptInterface
	public void postComment(String book_id,String user_id, String content,String pid){

		// Request code 1 makes onActivityResult send the new user id to the page after login.
		if(Integer.valueOf(user_id)==0){
			Toast.makeText(getApplicationContext(),// 上下文环境
					"请先登录！", // 要显示的信息
					Toast.LENGTH_SHORT).show();
			toLoginActivityFromComment();
			return ;
		}

		// Content of fewer than 6 characters is rejected before any request, so "hello" (5) never
		// reaches the server.
		if(content.length()<6){

			Toast.makeText(getApplicationContext(),// 上下文环境
					"评论太短！", // 要显示的信息
					Toast.LENGTH_SHORT).show();
			return ;
		}

		postCommentAction action=new postCommentAction();
		ArrayList<BasicNameValuePair> valuePairs=new ArrayList<BasicNameValuePair>();
		valuePairs.add(new BasicNameValuePair("book_id",book_id));
		valuePairs.add(new BasicNameValuePair("user_id",user_id));
		valuePairs.add(new BasicNameValuePair("content",content));
		valuePairs.add(new BasicNameValuePair("pid",pid));
		// The request runs through OSHttp, which reports back through postCommentAction.
		OSHttp.postUrl(API._url_11,valuePairs,action);
	}

	//跳转到自己的信息
	private void toMyMessageActivity()
	{

		if(!isUserLogin()){
			toLoginActivity();
		}else{

			Intent intent=new Intent(this, MyMessageActivity.class);
			startActivity(intent);
		}
	}
	//跳转到我的信息
	private void toUserInfoActivity()
	{

		if(!isUserLogin()){
			toLoginActivity();
		}else{

			Intent intent=new Intent(this, UserInfoActivity.class);
			startActivityForResult(intent,0);
		}
	}
	//判断是否登录
	private boolean isUserLogin()
	{
		// A user object with an empty username still counts as logged out.
		return SSReaderApplication.mUser!=null && !"".equals(SSReaderApplication.mUser.getUsername());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1, from the comment login, refreshes the page's user id; results for
		// request code 0 are ignored here.
		if(requestCode==1){
			try{
				if(SSReaderApplication.mUser!=null)
					webApp.loadUrl("javascript:setUserId(" +SSReaderApplication.mUser.getId() + ");");
			}catch(Exception e){
				e.printStackTrace();
			}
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



	private class postCommentAction implements OSAction
	{
		@Override
		public Object willdoAction() {

			// Opens the loading dialog before the request; doneAction closes it.
			showProcessDialog("提交评论...");

			return null;
		}

		@Override
		public void doingAction(int n) {

		}
		@Override
		public void doneAction(Object obj) {
			//show result


			if(myProcessDialog!=null && myProcessDialog.isShowing()){
				hideProcessDialog();
			}
			// A null reply ends the flow after closing the dialog, with no success toast and no
			// page update.
			if (obj == null) {
				return;
			}
			Toast.makeText(WebAppActivity.this,// 上下文环境
					"评论成功！", // 要显示的信息
					Toast.LENGTH_LONG).show();

			// pass the server reply as an escaped JS string literal
			webApp.loadUrl("javascript:frontComment("
					+JSONObject.quote(obj.toString())+")");
		}
	}

}
