/*
 * Shows the user's book shelf as a bundled HTML page in a WebView and registers this activity with
 * the page's JavaScript as "BookShelf". Through it the page pulls local book lists as JSON and
 * asks to open, delete or update books. The activity answers the page by loading javascript: URLs
 * that call the page functions delbookitem, showProcessBar, updateProcess and onCancelDelAction.
 * State is shared through SSReaderApplication: the static isOnLine, mUser and version, and the
 * instance fields mBookDB and mDownloadService, with the database opened on demand before most
 * uses. A left sliding menu shows the login state and leads to other screens, whose results come
 * back through onActivityResult by request code.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.dialogs.BookDelConfirmDialog;
import com.telvavo.sunshinereader.activity.dialogs.BookReadOrUpdateDialog;
import com.telvavo.sunshinereader.activity.windows.ShortMenuWindow;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.DownloadService;
import com.telvavo.sunshinereader.core.NetworkUtil;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSBookSQLite;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.help.SoftwareUpdate;
import com.telvavo.sunshinereader.help.htmlParamStorage;
import com.telvavo.sunshinereader.model.Book;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.model.User;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.telvavo.sunshinereader.widget.OSRoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SSActivity, whose updateHtmlProcess pushes download progress into the page. onResume
 * hands this instance to app.LinkActivity and onPause calls app.ClearActivity.
 */
public class BookShelfActivity extends Activity implements SSActivity {

	private SlidingMenu menu;

	private WebView bookShelfWeb = null;

	private ShortMenuWindow shortmenu = null;

	/**
	 * Set by the page through onDelMode and cleared by onCancelDelMode. While it is true, the back
	 * key leaves delete mode instead of starting the exit sequence.
	 */
	private boolean isDelMode = false;

	/**
	 * Volatile because a Timer thread resets it to false three seconds after the first back press,
	 * while onKeyDown reads it on the UI thread.
	 */
	public volatile boolean closeStatus = false;

	/**
	 * The inflated sliding menu layout. It stays null until initSlidingMenu runs at the end of
	 * onCreate, and onActivityResult uses it to refresh the nickname, photo and logout button.
	 */
	private View mSlidingView =  null;
	
	/**
	 * The book mall button is only made visible in code, either from a cached config row or after
	 * the server confirms availability.
	 */
	private Button mBookMallButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_shelf);

		bookShelfWeb = (WebView) findViewById(R.id.bookshelfweb);

		bookShelfWeb.getSettings().setJavaScriptEnabled(true);

		bookShelfWeb.setWebChromeClient(new WebChromeClient());

		bookShelfWeb.requestFocus();

		// Both objects are registered before loadUrl so that the page loaded next can see them.
		// Only methods marked @JavascriptInterface are callable from the page.
		bookShelfWeb.addJavascriptInterface(this, "BookShelf");
		bookShelfWeb.addJavascriptInterface(new htmlParamStorage(), "paramStorage");

		// This same page is loaded again when request code 20 returns, which rebuilds the whole
		// shelf.
		bookShelfWeb.loadUrl("file:///android_asset/html/phone_bookshelf.html");
		
		Button slidingmenu_button = (Button) findViewById(R.id.slidingmenu_button);
		
		slidingmenu_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.showMenu();
			}
		});
		
		mBookMallButton = (Button) findViewById(R.id.books_button);
		mBookMallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookShelfActivity.this, WebAppActivity.class);
				// Request code 10 brings the result back to onActivityResult, which reloads the
				// page when the extra new_download is true and refreshes the profile views.
				startActivityForResult(intent, 10);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// When the shared flag says offline, connectivity is checked again on a background thread
		// and the result is written back to the static flag. Nothing here waits for it, so the
		// rest of onCreate still sees the old value.
		if (!SSReaderApplication.isOnLine) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					NetworkUtil net = new NetworkUtil();
					boolean netState = net.isConnected(BookShelfActivity.this);
					SSReaderApplication.isOnLine = netState;
				}

			}).start();
		}
        
		 // mBookDB is read directly a few lines below, so the database must be opened first.
		 SSReaderApplication app = (SSReaderApplication)getApplication();
	     if(app.mBookDB == null)
	    	 app.openBookDatabase(this);
	     // Opening and updating a book download through this service.
	     startService(new Intent(this, DownloadService.class));
	     
	     // The key includes the app version, so a cached "1" written under one version does not
	     // show the button after an upgrade until the server confirms it again.
	     String ConfigName = "book_mall_" + SSReaderApplication.version;
	     SSConfig config = app.mBookDB.getConfig(ConfigName);
	     	     
	     // "1" is the value setBookMallButtonOk stores. Without it, the server is asked, and
	     // BookMallAction reveals the button when the reply has status 1.
	     if(config != null && config.getValue().equals("1")){
	    	 mBookMallButton.setVisibility(View.VISIBLE);
	     }else{
	    	 
	 		OSHttp.getUrl( API._url_12 + "?app_version=" + SSReaderApplication.version + "&platform=" + SSReaderApplication.platform , new BookMallAction());
	    	 
	     }
	     
	     
	     //检测是否需要升级软件
	    config = app.mBookDB.getConfig("no_notice_time");
	    // The no_notice_time row holds a millisecond timestamp. The update check runs when the row
	    // is missing or that time has already passed.
	    if(config == null || Long.valueOf(config.getValue()) < new Date().getTime()) {
        	 SoftwareUpdate update = new SoftwareUpdate(this);
             update.getSoftUpdateInfo();  
	    }
		// The menu is built last, after the layout and the database are ready, because it reads
		// stored account rows and mUser.
		initSlidingMenu();
	}

	
	/**
	 * Callback for OSHttp. Only doneAction does work. It parses the reply, for example
	 * {"status":"1"} or {"status":1}, because org.json's getString turns numbers into text. A
	 * status of 1 calls setBookMallButtonOk. A null reply, any other status or a parse error
	 * leaves the button hidden, and errors are only printed.
	 */
	class BookMallAction implements OSAction {

		@Override
		public Object willdoAction() {
			return null;
		}

		@Override
		public void doneAction(Object obj) {
			
			if(obj != null) {
				String jsonstring = obj.toString();
				
				try {
					JSONObject json = new JSONObject(jsonstring);
					
					int status = Integer.valueOf(json.getString("status"));
					
					if(status == 1) {
						setBookMallButtonOk();
					}
					
				} catch(Exception e) {
					e.printStackTrace();
				}
					
			}
		}

		@Override
		public void doingAction(int process) {
			
		}
		
	}
	
	/**
	 * Called by the page with a local book id as text. It only shows a confirmation dialog; the
	 * deletion itself runs in OnDelBookAction once the user confirms.
	 */
	@JavascriptInterface
	public void delBook(String id) {
		BookDelConfirmDialog dialog = new BookDelConfirmDialog(this,
				R.style.loading_dialog);

		// delfile decides whether the downloaded book file is removed as well. The database row is
		// deleted in both branches.
		class OnDelBookAction implements BookDelConfirmDialog.OnOKAction {
			@Override
			public void doAction(boolean delfile) {
				int ID = Integer.valueOf(id);

				SSReaderApplication app = (SSReaderApplication) getApplication();
				if (app.mBookDB == null)
					app.openBookDatabase(BookShelfActivity.this);

				// The book is read before delBook so that its file and cover names are still
				// available after the row is gone.
				Book book = app.mBookDB.getBook(ID);
				
				if (delfile) {
					app.mBookDB.delBook(ID);

					String filename = book.getLocalfile();

					// A relative local file name is resolved against the download directory. For
					// example, "a.epub" becomes downloadDirectory() + "/a.epub", while a name
					// starting with "/" is used as it is.
					if (!filename.startsWith("/"))
						filename = Paths.downloadDirectory() + "/" + filename;

					File f = new File(filename);
					if (f.exists())
						f.delete();
				} else {
					app.mBookDB.delBook(ID);
				}

				// The cover file is removed whichever choice was made, since the row that
				// referenced it is gone.
				String cover = book.getCover();

				File fcover = new File(Paths.coverDirectory() + "/" + cover);

				if (fcover.exists())
					fcover.delete();

				// The page is told to drop the item only after the row and files have been
				// handled.
				bookShelfWeb.loadUrl("javascript:delbookitem(" + id + ");");
			}
		}

		dialog.addOKAction(new OnDelBookAction());

		dialog.show();
	}

	/**
	 * The page passes the local id and the version it offers. The dialog lets the user either read
	 * the book or update it to that version.
	 */
	@JavascriptInterface
	public void actionChoice(String id, String bookversion) {
		BookReadOrUpdateDialog dialog = new BookReadOrUpdateDialog(this,
				R.style.loading_dialog, id, bookversion);

		class BookReadAction implements BookReadOrUpdateDialog.OnReadAction {
			@Override
			public void doAction(String id) {
				dialog.hide();
				dialog.dismiss();
				openBook(id);
			}
		}
		
		dialog.addReadAction(new BookReadAction());

		class BookUpdateAction implements BookReadOrUpdateDialog.OnUpdateAction{
			@Override
			public void doAction(String id ,String bookversion) {
				dialog.hide();
				dialog.dismiss();
				
				// Parsed as a long here, while openBook and delBook parse ids as int.
				long ID = Long.valueOf(id);
				
				SSReaderApplication app = (SSReaderApplication) getApplication();
				if (app.mBookDB == null)
					app.openBookDatabase(BookShelfActivity.this);

				Book book = app.mBookDB.getBook(ID);
				if(book != null){					
					// The new version is stored before the download starts, so the row already
					// names the version being fetched.
					app.mBookDB.updateBookVersion(ID, Long.valueOf(bookversion));
					
					if(app.mDownloadService == null)
						Log.i("mytest","服务未启动");
					else {
						// The page's bar is shown and set to 0 before downloadBook, so the user
						// sees an empty bar before the first progress callback. The page
						// identifies the item by remote_book_id, not by the local id.
						bookShelfWeb.loadUrl("javascript:showProcessBar("+book.getRemote_book_id()+");");
						
						updateHtmlProcess(book.getRemote_book_id(), 0);
						
						app.mDownloadService.downloadBook(book);
						
						Toast.makeText(BookShelfActivity.this, "开始更新图书！",Toast.LENGTH_SHORT).show();
					}					
				}
			}
		}

		dialog.addUpdateAction(new BookUpdateAction());
		
		dialog.show();
	}

	/**
	 * Picks an action from the book's status. Status 1 opens the reader; 0 or 2 resumes the
	 * download through the download service; any other value shows a "cannot read" toast.
	 */
	@JavascriptInterface
	public void openBook(String id) {
		int ID = Integer.valueOf(id);

		SSReaderApplication app = (SSReaderApplication) getApplication();
		if (app.mBookDB == null)
			app.openBookDatabase(this);

		Book book = app.mBookDB.getBook(ID);

		if (book.getStatus() == 1) {

			final long fbook_id = book.getId();
			final String fbookfile = book.getLocalfile();

			// The reader is started from a Runnable posted to a Handler. Request code 20 makes
			// onActivityResult reload the shelf page when the reader closes.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(BookShelfActivity.this,
							EpubReader.class);

					// The extras EpubReader receives: the action "book", the local book id as a
					// long, and the local file name as stored.
					intent.putExtra("action", "book");
					intent.putExtra("book_id", fbook_id);
					intent.putExtra("localfile", fbookfile);

					startActivityForResult(intent, 20);
				}
			});

		} else if (book.getStatus() == 0 || book.getStatus() == 2) {
			if (app.mDownloadService == null)
				Log.i("mytest", "服务未启动");
			else {
				app.mDownloadService.downloadBook(book);

				Toast.makeText(BookShelfActivity.this, "继续下载该图书！",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Log.i("mytest", "text:" + book.getStatus());
			Toast.makeText(BookShelfActivity.this, "该图书无法阅读",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateHtmlProcess(long book_id, int process) {
		bookShelfWeb.loadUrl("javascript:updateProcess(" + book_id + ","
				+ process + ");");
	}

	@JavascriptInterface
	public void onDelMode() {
		isDelMode = true;
	}

	/**
	 * Tells the page to leave delete mode and clears the flag, keeping both sides in step.
	 */
	public void onCancelDelMode() {
		bookShelfWeb.loadUrl("javascript:onCancelDelAction();");
		isDelMode = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			if(menu != null && menu.isMenuShowing())
				menu.showContent();
			
			else if (isDelMode) {
				onCancelDelMode();
				if (shortmenu != null)
					shortmenu.hide();
			} else {
				// A second press within three seconds of the first finishes the activity and ends
				// the process.
				if (closeStatus) {
					finish();
					System.exit(0);
				} else {
					Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
					closeStatus = true;

					// Each first press schedules a new Timer that clears closeStatus after 3000
					// ms, ending the window for the second press.
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							closeStatus = false;
						}
					};
					(new Timer()).schedule(task, 3000);
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@JavascriptInterface
	public String getLocalBooks() {
		String coverRoot = Paths.coverDirectory();
		Paths.downloadDirectory();

		SSBookSQLite db = new SSBookSQLite(this);

		List<Book> books = db.getAllBooks(1);

		int len = books.size();

		JSONArray arrays = new JSONArray();

		for (int i = 0; i < len; i++) {
			Book item = books.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", item.getId());
				obj.put("title", item.getTitle());
				obj.put("author", item.getAuthor());
				String cover = item.getCover();
				
				// An empty local cover falls back to the remote cover. A value starting with "./"
				// is passed through unchanged, and anything else is prefixed with the cover
				// directory. For example, "c1.jpg" becomes coverRoot + "/c1.jpg".
				if(cover.equals("")){
					cover = item.getRemotecover();
				}
				if(cover.startsWith("./")){
					obj.put("cover", cover);
				}else{
					obj.put("cover", coverRoot + "/" + cover);
				}

				obj.put("remotefile", item.getRemotefile());
				obj.put("status", item.getStatus());
				obj.put("remote_book_id",item.getRemote_book_id());
				obj.put("bookversion", item.getBookversion());

				// The percentage is download_size / filesize * 100, computed in float and rounded:
				// 512 of 2048 gives 25. With a filesize of 0, a download size of 0 gives NaN,
				// which rounds to 0, and a positive download size gives Infinity, which rounds to
				// Integer.MAX_VALUE.
				long size = item.getFilesize();
				obj.put("process", Math.round((float) item.getDownload_size()
						/ size * 100.0f));

			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			arrays.put(obj);
		}
		
		JSONObject data = new JSONObject();
		
		try {
			data.put("count", arrays.length());
			data.put("result", 0);
			data.put("v", 0);
			data.put("items", arrays);
			data.put("total", arrays.length());
			data.put("more", false);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		String json = data.toString();
		Log.i("mytest", json);

		return json;
	}

	@JavascriptInterface
	public String getLastReadBooks() {
		String coverRoot = Paths.coverDirectory();
		Paths.downloadDirectory();

		SSBookSQLite db = new SSBookSQLite(this);
		
		List<Book> books = db.getLastReadBooks(3);

		int len = books.size();

		JSONArray arrays = new JSONArray();

		for (int i = 0; i < len; i++) {
			Book item = books.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", item.getId());
				obj.put("title", item.getTitle());
				obj.put("author", item.getAuthor());
				
				String cover = item.getCover();
				
				if(cover.equals("")){
					cover = item.getRemotecover();
				}
				if(cover.startsWith("./")){
					obj.put("cover", cover);
				}else{
					obj.put("cover", coverRoot + "/" + cover);
				}
				
				obj.put("remotefile", item.getRemotefile());
				obj.put("status", item.getStatus());

				long size = item.getFilesize();
				long dsize = item.getDownload_size();

				Log.i("mytest","size:"+size+"dsize:"+dsize);
				
				obj.put("process", Math.round((float) dsize / size * 100.0f));

			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			arrays.put(obj);
		}
		
		JSONObject data = new JSONObject();
		
		try {
			data.put("count", arrays.length());
			data.put("result", 0);
			data.put("v", 0);
			data.put("items", arrays);
			data.put("total", arrays.length());
			data.put("more", false);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		String json = data.toString();
		Log.i("mytest", json);

		return json;
	}

	public String getShelfBookList() {
		return "";
	}

	public String getLastRead() {
		return "";
	}

	@Override
	public void onResume() {

		SSReaderApplication app = (SSReaderApplication) getApplication();
		app.LinkActivity(this);

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		SSReaderApplication app = (SSReaderApplication) getApplication();
		app.ClearActivity();

		if (shortmenu != null)
			shortmenu.hide();
		
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the left-hand menu, which slides the content aside and can be opened with a swipe
	 * anywhere on the screen. It then fills the profile area either from the in-memory user or
	 * from stored account rows, and wires the menu list.
	 */
	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setShadowWidthRes(R.dimen.shadow_width);

		menu.setShadowDrawable(R.drawable.shadow);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMode(SlidingMenu.LEFT);
		
		mSlidingView = View.inflate(this, R.layout.menu_frame, null);
		
		final ImageView ivPhoto = (ImageView) mSlidingView
				.findViewById(R.id.user_photo);
		final TextView tvWelcome = (TextView) mSlidingView
				.findViewById(R.id.user_nickname_text);
		
		final Button logout_button = (Button) mSlidingView
				.findViewById(R.id.logout_button);
	
		// Deletes every stored account row, including save_password, so the next launch does not
		// restore the user. It also clears the shared user and resets the profile views to the
		// logged-out state.
		logout_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SSReaderApplication app = (SSReaderApplication) getApplication();
				if (app.mBookDB == null)
					app.openBookDatabase(BookShelfActivity.this.getApplicationContext());
				
				app.mBookDB.delConfig("user_id");
				app.mBookDB.delConfig("username");
				app.mBookDB.delConfig("nickname");
				app.mBookDB.delConfig("phone");
				app.mBookDB.delConfig("email");
				app.mBookDB.delConfig("photo");
				app.mBookDB.delConfig("save_password");
				
				SSReaderApplication.mUser = null;
				
				logout_button.setVisibility(View.GONE);				
				ivPhoto.setImageResource(R.drawable.bg_unknown_contacts);

				tvWelcome.setText("未登陆");
						
			}
		});
	
		// With no user in memory, the user is restored from config rows only when save_password is
		// "true"; otherwise the logout button is hidden.
		if(SSReaderApplication.mUser == null) {
			SSReaderApplication app = (SSReaderApplication) getApplication();
			if (app.mBookDB == null)
				app.openBookDatabase(BookShelfActivity.this.getApplicationContext());
		
		SSConfig config = app.mBookDB.getConfig("save_password");
		
		if( config != null && config.getValue().equals("true")) {
			
			config = app.mBookDB.getConfig("user_id");
			User u = new User();
			
			if(config != null)
				u.setId(Integer.valueOf(config.getValue()));
			
			config = app.mBookDB.getConfig("username");
			if(config !=null) {
				u.setUsername(config.getValue());
				// The logout button becomes visible only when a username row exists.
				logout_button.setVisibility(View.VISIBLE);
				
			}
			
			
			config = app.mBookDB.getConfig("nickname");
			if(config !=null){
				u.setNickname(config.getValue());
				tvWelcome.setText( config.getValue());
			}
			
			config = app.mBookDB.getConfig("phone");
			if(config !=null)
				u.setPhone(config.getValue());
	 		
			config = app.mBookDB.getConfig("email");
			if(config !=null)
				u.setEmail(config.getValue());
			
			config = app.mBookDB.getConfig("photo");
			if(config !=null) {
				u.setPhoto(config.getValue());
				// BitmapFactory.decodeFile returns null for an unreadable path, which leaves the
				// ImageView with no image.
				Bitmap bmp = BitmapFactory.decodeFile(config.getValue());
				ivPhoto.setImageBitmap(bmp);
			} 
			
			SSReaderApplication.mUser = u;
		} else {
			logout_button.setVisibility(View.GONE);
		}
		} else {
				
				// With a user already in memory, the photo is shown only when its path is
				// non-empty and the file exists on disk.
				logout_button.setVisibility(View.VISIBLE);
				
				String photo = SSReaderApplication.mUser.getPhoto();
				
				if (photo != null && !photo.equals("")) {
					  if(new File(photo).exists()) {
							Bitmap bmp = BitmapFactory.decodeFile(photo);
							ivPhoto.setImageBitmap(bmp);
					  }

				} 
				
				String nickname = SSReaderApplication.mUser.getNickname();

				if(nickname != null)
				tvWelcome.setText(nickname);
			
		}
			
		Button change_user_button = (Button) mSlidingView
				.findViewById(R.id.change_login_user_button);
		
		change_user_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLoginActivity();
			}
		});

		// The same view as ivPhoto, referenced as OSRoundImageView. Tapping it opens user info, or
		// the login screen when nobody is logged in.
		OSRoundImageView image = (OSRoundImageView) mSlidingView.findViewById(R.id.user_photo);
		
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				toUserInfoActivity();
				
			}
		});
		
		ListView list = (ListView) mSlidingView.findViewById(R.id.lv_func_list);
		SlidingAdapter adapter = new SlidingAdapter();

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SlidingAdapter tags each row with its string resource id, so the cases compare
				// resource ids, not list positions.
				int action = Integer.valueOf(view.getTag().toString());

				switch (action) {
					case R.string.account_text:	
						toUserInfoActivity();
						break;
					case R.string.import_local:
						toBookBrowsesActivity();
						break;

					case R.string.bookshelf_text:
						Intent intent = new Intent(BookShelfActivity.this, WebAppActivity.class);
						intent.putExtra("Activity_From_Key", WebAppActivity.Tag);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						break;

					case R.string.message_text:
						toMyMessageActivity();
						break;

					case R.string.setting_text:
						Intent intent2 = new Intent(BookShelfActivity.this, SettingActivity.class);
						startActivity(intent2);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						break;

						
					default:
						break;
				}

			}
		});
		
		// The menu view is attached only after all of its listeners are wired.
		menu.setMenu(mSlidingView);
	}
	
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
		super.onActivityResult(requestCode, resultCode, data);  
		
		// The whole block is inside try, so a missing result intent or extra stops the refresh
		// with a printed trace instead of crashing.
		if(requestCode == 0){
			
			try{
				
		        data.getStringExtra("username");
		        String nickname = data.getStringExtra("nickname");
		        String photo = data.getStringExtra("photo");
				
				if(mSlidingView != null) {
					TextView tvWelcome = (TextView) mSlidingView.findViewById(R.id.user_nickname_text);
					tvWelcome.setText(nickname);
				}
				
				// The returned photo path only decides whether to redraw. The bitmap itself is
				// decoded from SSReaderApplication.mUser's photo path.
				if (!photo.equals("")) {
					File file = new File(photo);
					if (file.exists()) {

						ImageView ivPhoto = (ImageView) mSlidingView
								.findViewById(R.id.user_photo);
						Bitmap bmp = BitmapFactory.decodeFile(SSReaderApplication.mUser.getPhoto());

						if (bmp != null)
							ivPhoto.setImageBitmap(bmp);
						else
							Log.i("mytest", "bmp is null");
						
					}
				}
				
				Button logout_button = (Button) mSlidingView
						.findViewById(R.id.logout_button);
				
				logout_button.setVisibility(View.VISIBLE);				
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1){
			
			try{
				
				User mUser = SSReaderApplication.mUser;
					
			}catch(Exception e) {
				e.printStackTrace();
			}
			
		} else if (20 == requestCode) {
			
			// Reloading the page refetches the book list, so changes made in the reader or by an
			// import appear on the shelf.
			bookShelfWeb.loadUrl("file:///android_asset/html/phone_bookshelf.html");
			
		} else if(10 == requestCode) {
		
			try{
				boolean new_download = data.getBooleanExtra("new_download", false);
				
				if(new_download)
					bookShelfWeb.loadUrl("javascript:window.location.reload()");
				
		        data.getStringExtra("username");
		        String nickname = data.getStringExtra("nickname");
		        String photo = data.getStringExtra("photo");
				
				if(mSlidingView != null) {
					TextView tvWelcome = (TextView) mSlidingView.findViewById(R.id.user_nickname_text);
					tvWelcome.setText(nickname);
				}
		
				if (!photo.equals("")) {
					File file = new File(photo);
					if (file.exists()) {

						ImageView ivPhoto = (ImageView) mSlidingView
								.findViewById(R.id.user_photo);
						Bitmap bmp = BitmapFactory.decodeFile(SSReaderApplication.mUser.getPhoto());

						if (bmp != null)
							ivPhoto.setImageBitmap(bmp);
						else
							Log.i("mytest", "bmp is null");
						
					}
				}
				
				Button logout_button = (Button) mSlidingView
						.findViewById(R.id.logout_button);
				
				logout_button.setVisibility(View.VISIBLE);				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Request code 0 routes the result to the profile refresh in onActivityResult.
	 */
	private void toLoginActivity(){
		
		Intent intent = new Intent(BookShelfActivity.this, UserLoginActivity.class);
		startActivityForResult(intent , 0);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Opens user info only for a logged-in user; otherwise it opens the login screen.
	 */
	private void toUserInfoActivity(){
		if(!isUserLogin()){
			toLoginActivity();
		} else{
			Intent intent = new Intent(BookShelfActivity.this, UserInfoActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
	}
	
	@JavascriptInterface
	public void toBookBrowsesActivity(){
		Intent intent = new Intent(BookShelfActivity.this, BookBrowses.class);
		// Request code 20 makes the shelf page reload when the import screen returns.
		startActivityForResult(intent,20);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * A user counts as logged in when mUser exists and the username is not the empty string. A
	 * null username also counts, because "".equals(null) is false.
	 */
	private boolean isUserLogin() {
		
		if(SSReaderApplication.mUser == null || "".equals(SSReaderApplication.mUser.getUsername()))
			return false;
		
		return true;
	}
	
	private void toMyMessageActivity(){
		
		if(isUserLogin() == false) {
			toLoginActivity();
		} else {
			Intent intent = new Intent(BookShelfActivity.this, MyMessageActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Stores "1" under the version-specific key so later launches show the button without asking
	 * the server, then shows it.
	 */
	public void setBookMallButtonOk(){
	     SSReaderApplication app = (SSReaderApplication)getApplication();
	     if(app.mBookDB == null)
	    	 app.openBookDatabase(this);
	     
	     String ConfigName = "book_mall_" + SSReaderApplication.version;
	     
	     SSConfig config = new SSConfig();
	     config.setName(ConfigName);
	     config.setValue("1");
	     app.mBookDB.setConfig(config);
	     
		 if(mBookMallButton != null)
			 mBookMallButton.setVisibility(View.VISIBLE);
    }
	
	private class SlidingAdapter extends BaseAdapter {

		/**
		 * icons and texts are parallel arrays, so row i uses icons[i] and texts[i]. getCount uses
		 * the length of icons, so both arrays must keep the same length (four).
		 */
		private int[] icons = { R.drawable.ic_account_sliding,
				R.drawable.phone , R.drawable.ic_message_sliding,
				R.drawable.marker_setting };

		private int[] texts = { R.string.account_text, R.string.import_local,
				R.string.message_text, R.string.setting_text };

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0, because clicks are identified by the row's
			// tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(BookShelfActivity.this,
					R.layout.sliding_menu, null);
			view.setTag(texts[position]);

			ImageView image = (ImageView) view.findViewById(R.id.sliding_icon);
			image.setImageResource(icons[position]);

			TextView text = (TextView) view.findViewById(R.id.sliding_text);
			text.setText(texts[position]);

			return view;
		}
	}
	
}
