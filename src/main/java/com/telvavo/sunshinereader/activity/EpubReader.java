/*
 * Android reading screen that makes itself the window of the shared FBReaderApp, registers the
 * reader's actions and popups on it, and opens the book the launching intent names. onCreate reads
 * the brightness and ad settings from the book database, builds the view and window, and ends with
 * initStart. initStart chooses a source and hands the loading to openBookAsyncTask or
 * openTocAsyncTask, which share myProcessDialog as a loading indicator. onResume registers
 * one-shot battery and sync receivers that onPause unregisters, and the battery level decides
 * whether a wake lock is wanted. The other public methods drive the text view for paging, font
 * size, bookmarks, sharing and chapter navigation.
 */
package com.telvavo.sunshinereader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.windows.BaseWindow;
import com.telvavo.sunshinereader.activity.windows.SettingWindows;
import com.telvavo.sunshinereader.android.fbreader.AppNotifier;
import com.telvavo.sunshinereader.android.fbreader.MenuData;
import com.telvavo.sunshinereader.android.fbreader.NavigationPopup;
import com.telvavo.sunshinereader.android.fbreader.SearchAction;
import com.telvavo.sunshinereader.android.fbreader.SelectionPopup;
import com.telvavo.sunshinereader.android.fbreader.SetScreenOrientationAction;
import com.telvavo.sunshinereader.android.fbreader.ShowCancelMenuAction;
import com.telvavo.sunshinereader.android.fbreader.ShowMenuAction;
import com.telvavo.sunshinereader.android.fbreader.ShowPreferencesAction;
import com.telvavo.sunshinereader.android.fbreader.TextSearchPopup;
import com.telvavo.sunshinereader.android.fbreader.api.FBReaderIntents;
import com.telvavo.sunshinereader.android.fbreader.api.MenuNode;
import com.telvavo.sunshinereader.android.fbreader.api.PluginApi;
import com.telvavo.sunshinereader.android.fbreader.libraryService.BookCollectionShadow;
import com.telvavo.sunshinereader.android.fbreader.sync.SyncOperations;
import com.telvavo.sunshinereader.android.util.DeviceType;
import com.telvavo.sunshinereader.android.util.SearchDialogUtil;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.MD5;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.fbreader.book.Author;
import com.telvavo.sunshinereader.fbreader.book.Book;
import com.telvavo.sunshinereader.fbreader.book.BookUtil;
import com.telvavo.sunshinereader.fbreader.book.Bookmark;
import com.telvavo.sunshinereader.fbreader.book.SerializerUtil;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.fbreader.fbreader.options.CancelMenuHelper;
import com.telvavo.sunshinereader.model.BookMark;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.utils.OSAction;
import com.telvavo.sunshinereader.utils.OSHttp;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplicationWindow;
import com.telvavo.sunshinereader.zlibrary.core.filesystem.ZLPhysicalFile;
import com.telvavo.sunshinereader.zlibrary.core.image.ZLImage;
import com.telvavo.sunshinereader.zlibrary.core.library.ZLibrary;
import com.telvavo.sunshinereader.zlibrary.core.options.Config;
import com.telvavo.sunshinereader.zlibrary.core.options.ZLIntegerRangeOption;
import com.telvavo.sunshinereader.zlibrary.core.resources.ZLResource;
import com.telvavo.sunshinereader.zlibrary.core.view.ZLViewEnums;
import com.telvavo.sunshinereader.zlibrary.core.view.ZLViewWidget;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextRegion;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextView;
import com.telvavo.sunshinereader.zlibrary.ui.android.image.ZLAndroidImageData;
import com.telvavo.sunshinereader.zlibrary.ui.android.image.ZLAndroidImageManager;
import com.telvavo.sunshinereader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.telvavo.sunshinereader.zlibrary.ui.android.view.AndroidFontUtil;
import com.telvavo.sunshinereader.zlibrary.ui.android.view.ZLAndroidWidget;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the shared FBReaderApp as its window. The book comes from one of three sources: a VIEW
 * intent with a file path, a database record chosen by the "action" extra, or a downloaded
 * table-of-contents page. The reading position of a database book is saved on every pause.
 */
public class EpubReader extends Activity implements SSActivity,
		ZLApplicationWindow {
	/**
	 * Cleared in onResume; nothing in this class sets it back to true.
	 */
	public volatile boolean IsPaused = false;
	/**
	 * One-shot task for the next resume. onResume clears the field before running it, so an action
	 * that stores a new one keeps it for the following resume.
	 */
	public volatile Runnable OnResumeAction = null;
	/**
	 * Loading dialog shared by both async tasks: onPreExecute creates one only when none exists,
	 * and onPostExecute dismisses it and sets it back to null.
	 */
	public Dialog myProcessDialog = null;

	/**
	 * Menu action ids for plugin items are this prefix plus a running index that counts only menu
	 * actions, so the third menu action gets "___2".
	 */
	private final static String PLUGIN_ACTION_PREFIX = "___";

	private final List<PluginApi.ActionInfo> myPluginActions = new LinkedList<PluginApi.ActionInfo>();

	/**
	 * Popup window shown by showPopMenu. It is created on first show, dropped by hidePopMenu and
	 * replaced through updateWnd.
	 */
	private BaseWindow myWnd;
	/**
	 * Brightness read from the "bright" config in onCreate, raised to 1 when zero or negative;
	 * setScreenBright divides it by 255.
	 */
	public int mBright = 1;
	/**
	 * Stays -1 until a database book is opened by the VIEW branch of initStart or by an openBook
	 * method. onPause uses it in place of the "book_id" extra once it is set.
	 */
	private long myBookId = -1;
	/**
	 * Set only when the activity was started by a VIEW intent.
	 */
	public boolean myIsFirst = false;

	/**
	 * Cover path stored for plain-text files, which have no embedded cover image.
	 */
	public static final String TXT_COVER = "./images/bookcover_txt.jpg";

	/**
	 * Passed to useSyncInfo when a sync update arrives.
	 */
	private final FBReaderApp.Notifier myNotifier = new AppNotifier(this);

	private FBReaderApp myFBReaderApp;
	private PowerManager.WakeLock myWakeLock;
	/**
	 * Set by switchWakeLock(true) while no lock is held; createWakeLock acquires the lock and
	 * clears the flag.
	 */
	private boolean myWakeLockToCreate;
	/**
	 * Set on every resume so the next createWakeLock call starts the app timer exactly once.
	 */
	private boolean myStartTimer;
	private ZLAndroidWidget myMainView;

	/**
	 * Request and result codes; onActivityResult in this class ignores every result.
	 */
	public static final int REQUEST_PREFERENCES = 1;
	public static final int REQUEST_CANCEL_MENU = 2;
	public static final int REQUEST_DICTIONARY = 3;

	public static final int RESULT_DO_NOTHING = 1;
	public static final int RESULT_REPAINT = 2;

	private Intent myCancelIntent = null;
	private Intent myOpenBookIntent = null;
	/**
	 * Title of the opened book, set only by openBook() and used in the share text. It stays empty
	 * for the other sources.
	 */
	private String mBookName = "";

	/**
	 * Time of the last resume. The sync receiver passes whether fewer than 10,000 ms have passed
	 * since then.
	 */
	private volatile long myResumeTimestamp;

	/**
	 * Either 0 or FLAG_FULLSCREEN, chosen from the status bar option in onCreate.
	 */
	private int myFullScreenFlag;

	/**
	 * Ad banner holder and banner; both stay null when no ad is shown.
	 */
	RelativeLayout mContainer = null;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The database is opened first because the brightness and ad settings below are read from
		// it.
		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
		}
		// A stored "bright" of 128 gives a window brightness of 128/255, about 0.5. Nothing is
		// applied when the key is absent.
		SSConfig setting = app.mBookDB.getConfig("bright");
		if (setting != null) {
			mBright = Integer.valueOf(setting.getValue());
			if (mBright <= 0) {
				mBright = 1;
			}
			setScreenBright(mBright);
		}
		// Later code reads these back through Instance() and casts them to the Android types, so
		// both are created before any such call.
		new ZLAndroidImageManager();
		new ZLAndroidLibrary(this.getApplication());

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Screen density is kept in a static field on the application class for code outside this
		// activity.
		SSReaderApplication.density = metric.density;
		setContentView(R.layout.activity_main);

		// Ads are considered only when online. The value saved under "ad_" plus the app version
		// decides whether a banner is added or the ad area is hidden.
		if (SSReaderApplication.isOnLine) {
			SSConfig Adconfig = app.mBookDB.getConfig("ad_" + SSReaderApplication.version);
			if (Adconfig != null && Adconfig.getValue().equals("true")) {
				mContainer = (RelativeLayout) findViewById(R.id.adcontainer);
				// 创建广告View
				adView = new AdView(this);
				// 设置监听器
				adView.setListener(new AdViewListener() {
					// Every listener callback below only writes a log line.
					public void onAdSwitch() {
						Log.w("", "onAdSwitch");
					}

					public void onAdShow(JSONObject info) {
						Log.w("", "onAdShow " + info.toString());
					}

					public void onAdReady(AdView adView) {
						Log.w("", "onAdReady " + adView);
					}

					public void onAdFailed(String reason) {
						Log.w("", "onAdFailed " + reason);
					}

					public void onAdClick(JSONObject info) {
						Log.w("", "onAdClick " + info.toString());
					}

					@Override
					public void onVideoStart() {
						Log.w("", "onVideoStart");
					}

					@Override
					public void onVideoFinish() {
						Log.w("", "onVideoFinish");
					}

					@Override
					public void onVideoClickAd() {
						Log.w("", "onVideoFinish");
					}

					@Override
					public void onVideoClickClose() {
						Log.w("", "onVideoFinish");
					}

					@Override
					public void onVideoClickReplay() {
						Log.w("", "onVideoFinish");
					}

					@Override
					public void onVideoError() {
						Log.w("", "onVideoFinish");
					}
				});

				// 添加
				mContainer.addView(adView);
			} else {
				LinearLayout adcontainerparent = (LinearLayout) findViewById(R.id.adcontainerparent);
				adcontainerparent.setVisibility(View.GONE);
			}
			// The ad status is fetched again on every online start. AdshowAction stores the
			// answer, which therefore decides the banner only from the next onCreate on.
			OSHttp.getUrl(API._url_4
					.replace("{app_version}", SSReaderApplication.version) + "&platform=" + SSReaderApplication.platform,
					new AdshowAction(app));

		} else {
			LinearLayout adcontainerparent = (LinearLayout) findViewById(R.id.adcontainerparent);
			adcontainerparent.setVisibility(View.GONE);
		}
		myMainView = (ZLAndroidWidget) findViewById(R.id.main_view);

		// The Android library is told about this activity before the app window is set up.
		getZLibrary().setActivity(this);

		// An existing FBReaderApp is reused; a new one with a fresh collection is built only when
		// none exists. Either way this activity becomes its window.
		myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(new BookCollectionShadow());
		}
		myFBReaderApp.setWindow(this);
		myFBReaderApp.initWindow();

		final ZLAndroidLibrary zlibrary = (ZLAndroidLibrary) ZLibrary
				.Instance();
		// With the status bar option on the flag is 0, so setFlags with the FLAG_FULLSCREEN mask
		// clears fullscreen; with it off, fullscreen is set.
		myFullScreenFlag = zlibrary.ShowStatusBarOption.getValue() ? 0
				: WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				myFullScreenFlag);

		// Each popup is built only while the app has none under its id, so a reused FBReaderApp
		// keeps the popups it already holds.
		if (myFBReaderApp.getPopupById("TextSearchPopup") == null) {
			new TextSearchPopup(myFBReaderApp);
		}
		if (myFBReaderApp.getPopupById("NavigationPopup") == null) {
			new NavigationPopup(myFBReaderApp);
		}
		if (myFBReaderApp.getPopupById("SelectionPopup") == null) {
			new SelectionPopup(myFBReaderApp);
		}

		// Actions are registered under string ids that runAction looks up; the menu listener, for
		// example, runs the id mapped to a tapped item.
		myFBReaderApp
				.addAction("menu", new ShowMenuAction(this, myFBReaderApp));
		myFBReaderApp.addAction("preferences",
				new ShowPreferencesAction(this, myFBReaderApp));
		myFBReaderApp.addAction("search",
				new SearchAction(this, myFBReaderApp));
		myFBReaderApp.addAction("cancelMenu", new ShowCancelMenuAction(this,
				myFBReaderApp));
		myFBReaderApp.addAction("screenOrientationSystem",
				new SetScreenOrientationAction(this, myFBReaderApp,
						ZLibrary.SCREEN_ORIENTATION_SYSTEM));
		myFBReaderApp.addAction("screenOrientationSensor",
				new SetScreenOrientationAction(this, myFBReaderApp,
						ZLibrary.SCREEN_ORIENTATION_SENSOR));
		myFBReaderApp.addAction("screenOrientationPortrait",
				new SetScreenOrientationAction(this, myFBReaderApp,
						ZLibrary.SCREEN_ORIENTATION_PORTRAIT));
		myFBReaderApp.addAction("screenOrientationLandscape",
				new SetScreenOrientationAction(this, myFBReaderApp,
						ZLibrary.SCREEN_ORIENTATION_LANDSCAPE));
		// The reverse orientations are offered only where the library reports support for all
		// orientations.
		if (ZLibrary.Instance().supportsAllOrientations()) {
			myFBReaderApp
					.addAction(
							"screenOrientationReversePortrait",
							new SetScreenOrientationAction(
									this,
									myFBReaderApp,
									ZLibrary.SCREEN_ORIENTATION_REVERSE_PORTRAIT));
			myFBReaderApp
					.addAction(
							"screenOrientationReverseLandscape",
							new SetScreenOrientationAction(
									this,
									myFBReaderApp,
									ZLibrary.SCREEN_ORIENTATION_REVERSE_LANDSCAPE));
		}

		// Runs last because opening a book goes through myFBReaderApp, which needs the window and
		// actions set up above.
		initStart();
	}

	/**
	 * Double-checked creation: the flag is tested outside the monitor and again inside it, and it
	 * is cleared before the lock is made, so two callers create one lock at most.
	 */
	public final void createWakeLock() {
		if (myWakeLockToCreate) {
			synchronized (this) {
				if (myWakeLockToCreate) {
					myWakeLockToCreate = false;
					myWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
							.newWakeLock(
									PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
									"FBReader");
					myWakeLock.acquire();
				}
			}
		}
		if (myStartTimer) {
			myFBReaderApp.startTimer();
			myStartTimer = false;
		}
	}

	/**
	 * Turning on only marks the lock as wanted, and createWakeLock makes it later. Turning off
	 * releases and drops the lock under the same monitor createWakeLock uses.
	 */
	private final void switchWakeLock(boolean on) {
		if (on) {
			if (myWakeLock == null) {
				myWakeLockToCreate = true;
			}
		} else {
			if (myWakeLock != null) {
				synchronized (this) {
					if (myWakeLock != null) {
						myWakeLock.release();
						myWakeLock = null;
					}
				}
			}
		}
	}

	public void finishActivity() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		myStartTimer = true;

		// A stored brightness level other than 0 is a percentage. At 0 the "bright" level chosen in
		// the brightness window, applied in onCreate, stays; with none chosen, the system's is followed.
		Config.Instance().runOnConnect(new Runnable() {
			public void run() {
				SyncOperations.enableSync(EpubReader.this,
						myFBReaderApp.SyncOptions);

				final int brightnessLevel = getZLibrary().ScreenBrightnessLevelOption
						.getValue();
				if (brightnessLevel != 0) {
					setScreenBrightness(brightnessLevel);
				} else if (((SSReaderApplication) getApplication()).mBookDB.getConfig("bright") == null) {
					setScreenBrightnessAuto();
				}
				if (getZLibrary().DisableButtonLightsOption.getValue()) {
					setButtonLight(false);
				}
			}
		});
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right after
		// registering, and the receiver then unregisters itself.
		registerReceiver(myBatteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		IsPaused = false;
		myResumeTimestamp = System.currentTimeMillis();
		if (OnResumeAction != null) {
			final Runnable action = OnResumeAction;
			OnResumeAction = null;
			action.run();
		}

		// Unregistered in onPause, where a receiver that has already unregistered itself is
		// tolerated.
		registerReceiver(mySyncUpdateReceiver, new IntentFilter(
				"android.fbreader.event.sync.UPDATED"));

		// The orientation option is applied again on every resume.
		SetScreenOrientationAction.setOrientation(this, getZLibrary()
				.getOrientationOption().getValue());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * finish() takes the reader off the back stack, so Back from the shelf does not come back
	 * here.
	 */
	public void toBookShelf() {
		Intent intent = new Intent(EpubReader.this, BookShelfActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * A VIEW intent carries a file URI. The file is looked up in the database by path and added as
	 * a new record when absent, and its id is then written back into the intent as action "book"
	 * plus "book_id". After that, getAction, getBookID and onPause see it like a shelf launch. Any
	 * other start needs an "action" extra: "book" opens the book the extras name, and "toc" opens
	 * a chapter page.
	 */
	private void initStart() {
		Intent intent = getIntent();
		if (intent.getAction() != null
				&& intent.getAction().equals("android.intent.action.VIEW")) {

			myIsFirst = true;
			try {
				Uri uri = intent.getData();
				String path = uri.getPath();
				if (path != null) {
					SSReaderApplication app = ((SSReaderApplication) this
							.getApplication());
					if (app.mBookDB == null) {
						app.openBookDatabase(this);
						Log.i("mytest", "app.mBookDB");
					}
					ZLPhysicalFile ZLfile = new ZLPhysicalFile(path);
					// This Book only supplies metadata and the cover for the new record; its id of
					// -1 is not stored.
					Book zlBook = new Book(-1, ZLfile, ZLfile.getShortName(),
							"utf-8", "cn");

					// 查本地数据库，已有则直接使用
					long book_id = 0;
					com.telvavo.sunshinereader.model.Book book = app.mBookDB
							.getBookByLocalFile(path);

					if (book == null) {
						com.telvavo.sunshinereader.model.Book newBook = new com.telvavo.sunshinereader.model.Book();
						zlBook.reloadInfoFromFile();

						String title = zlBook.getTitle();
						// An empty or missing title falls back to the file's short name.
						if (title == null || title.length() <= 0) {
							title = ZLfile.getShortName();
						}
						newBook.setTitle(title);
						newBook.setFilesize(ZLfile.size());
						newBook.setStatus(1);
						newBook.setLocalfile(path);

						// Author display names are joined with ", ", so two authors A and B give
						// "A, B".
						StringBuilder buffer = new StringBuilder();
						final List<Author> authors = zlBook.authors();
						for (Author author : authors) {
							if (buffer.length() > 0) {
								buffer.append(", ");
							}
							buffer.append(author.DisplayName);
						}
						newBook.setAuthor(buffer.toString());

						Date d = new Date();
						// The add time is stored in seconds: milliseconds divided by 1000.
						newBook.setAdd_time(d.getTime() / 1000);

						// 生成封面
						String cover = "";
						// Text files get the bundled cover path. Other files get their embedded
						// cover scaled to 97x130 and saved as a JPEG at quality 100 in the cover
						// directory, named from MD5.getMD5 of the path bytes plus ".jpg". When no
						// image or bitmap is found, cover stays empty.
						if (ZLfile.getExtension().toLowerCase().equals("txt")) {
							cover = TXT_COVER;
						} else {
							final ZLImage image = BookUtil.getCover(zlBook);
							if (image != null) {
								ZLAndroidImageData data = ((ZLAndroidImageManager) ZLAndroidImageManager
										.Instance())
										.getImageData(image);
								if (data != null) {
									Bitmap coverBitmap = data.getBitmap(97,
											130);
									if (coverBitmap != null) {
										try {
											cover = MD5.getMD5(path.getBytes())
													+ ".jpg";
											String picpath = Paths
													.coverDirectory()
													+ "/"
													+ cover;
											FileOutputStream fos = new FileOutputStream(
													picpath);
											coverBitmap.compress(
													Bitmap.CompressFormat.JPEG, 100,
													fos);
											fos.close();
											Log.i("mytest", picpath);
										} catch (Exception ex) {
											Log.i("mytest", "cover create failed1");
											ex.printStackTrace();
										}
									}
								} else {
									Log.i("mytest", "cover create failed");
								}
							} else {
								Log.i("mytest", "cover failed");
							}
						}
						newBook.setCover(cover);

						book_id = app.mBookDB.addBook(newBook);
						// Download size and status are written only when addBook returns a
						// positive id.
						if (book_id > 0) {
							app.mBookDB.updateBookDownloadSize(ZLfile.size(),
									book_id);
							app.mBookDB.updateBookStatus(1, book_id);
						}
					} else {
						book_id = book.getId();
					}

					// Set here so onPause stores the position under this id.
					myBookId = book_id;
					intent.putExtra("action", "book").putExtra("book_id", book_id);
					// With a positive id the task opens through openBook(long), which takes the
					// file path from the database record.
					openBookAsyncTask task = new openBookAsyncTask(book_id);
					task.execute("");
				} else {
					Log.i("mytest", "未知操作1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("mytest", "未知操作");
			}
		} else {
			// Id 0 makes the task use openBook(), which reads the "localfile" and "book_id"
			// extras. A "toc" launch uses the page address in the "url" extra.
			String action = intent.getExtras().getString("action");
			if (action.equals("book")) {
				openBookAsyncTask task = new openBookAsyncTask(0);
				task.execute("");
			} else if (action.equals("toc")) {
				Bundle extras = getIntent().getExtras();
				long book_id = extras.getLong("book_id");
				long toc_id = extras.getLong("toc_id");
				myCurrentTocId = toc_id;
				Log.i("mytest","book_id"+book_id+"toc_id"+toc_id);
				openTocAsyncTask task = new openTocAsyncTask(book_id, toc_id);
				task.execute(extras.getString("url"));
			} else {
				Log.i("mytest", "未知操作2");
			}
		}
	}

	/**
	 * The active popup is hidden while searching and shown again only if the search is cancelled.
	 * The query starts from the last saved search pattern.
	 */
	@Override
	public boolean onSearchRequested() {
		final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
		myFBReaderApp.hideActivePopup();

		if (DeviceType.Instance().hasStandardSearchDialog()) {
			final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
			manager.setOnCancelListener(new SearchManager.OnCancelListener() {
				public void onCancel() {
					if (popup != null) {
						myFBReaderApp.showPopup(popup.getId());
					}
					// The cancel listener is removed after one use, so it does not fire again for
					// a later, unrelated search.
					manager.setOnCancelListener(null);
				}
			});
			startSearch(myFBReaderApp.MiscOptions.TextSearchPattern.getValue(),
					true, null, false);
		} else {
			SearchDialogUtil.showDialog(this, EpubReader.class,
					myFBReaderApp.MiscOptions.TextSearchPattern.getValue(),
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (popup != null) {
								myFBReaderApp.showPopup(popup.getId());
							}
						}
					});
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The search dialog opened by onSearchRequested hands its query back here.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String pattern = intent.getStringExtra(SearchManager.QUERY);
			// The pattern is saved so the next search starts with it, and the view repaints only
			// when a match was found.
			myFBReaderApp.MiscOptions.TextSearchPattern.setValue(pattern);
			if (myFBReaderApp.getTextView().search(pattern)) {
				myFBReaderApp.getViewWidget().repaint();
			}
		}
	}

	/**
	 * The chapter address is built from the API root and toc id. The task still prefers a cached
	 * page for the same book and toc when one exists.
	 */
	public void openBookToc(long book_id, long toc_id) {
		String url = API._root + "webapp4ios_v1/download_toc?id="
				+ toc_id;
		myCurrentTocId = toc_id;
		Log.i("mytest", url);
		openTocAsyncTask task = new openTocAsyncTask(book_id, toc_id);
		task.execute(url);
	}

	/**
	 * After a VIEW launch these extras hold the values initStart wrote back.
	 */
	public String getAction() {
		return getIntent().getExtras().getString("action");
	}

	public long getBookID() {
		return getIntent().getExtras().getLong("book_id");
	}

	/**
	 * Set by initStart for a "toc" launch and by openBookToc.
	 */
	public long getTocID() {
		return myCurrentTocId;
	}

	private long myCurrentTocId = 0;

	/**
	 * Loads one chapter page. A cached file is opened directly; otherwise the page is downloaded
	 * to tocDirectory/<book>/<toc>.html and then opened. The dialog is shown before and dismissed
	 * after, on the UI thread.
	 */
	public class openTocAsyncTask extends AsyncTask<String, Integer, Void> {
		public long mBookID = 0;
		public long mTocID = 0;

		public openTocAsyncTask(long book_id, long toc_id) {
			mBookID = book_id;
			mTocID = toc_id;
		}

		@Override
		protected Void doInBackground(String... params) {
			// findTocCache also creates the book's folder, which lets FileOutputStream below
			// create the file inside it.
			String tocfile = findTocCache(mBookID, mTocID);
			if (tocfile.equals("")) {
				InputStream input = null;
				OutputStream output = null;
				try {
					tocfile = Paths.tocDirectory() + "/" + mBookID + "/"
							+ mTocID + ".html";
					URL url = new URL(params[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					// 下载文件
					input = new BufferedInputStream(url
							.openStream());
					output = new FileOutputStream(tocfile);

					// The page is copied in 1024-byte chunks until read returns -1 at the end of
					// the stream.
					byte data[] = new byte[1024];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
				} catch (IOException ex) {
					// A failed download is closed and deleted, so it is neither opened now nor
					// taken as cached later.
					ex.printStackTrace();
					try {
						if (output != null) {
							output.close();
						}
						if (input != null) {
							input.close();
						}
					} catch (IOException e) {
					}
					new File(tocfile).delete();
					return null;
				}
			}
			// Runs on the task's background thread. After a failed download the early return skips
			// it, but onPostExecute still closes the dialog.
			openToc(tocfile);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (myProcessDialog != null) {
				myProcessDialog.dismiss();
				myProcessDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (myProcessDialog == null) {
				myProcessDialog = SSReaderApplication.createLoadingDialog(
						EpubReader.this, "正在打开目录...");
				myProcessDialog.show();
			}
		}
	}

	/**
	 * Returns tocDirectory/<book>/<toc>.html when that file exists and an empty string otherwise;
	 * book 7, toc 42 gives ".../7/42.html". The book's folder is created either way.
	 */
	private String findTocCache(long book_id, long toc_id) {
		String bookTocDir = Paths.tocDirectory() + "/" + book_id;
		String tocFile = "";

		File file = new File(bookTocDir);

		if (!file.exists()) {
			file.mkdirs();
		}

		tocFile = bookTocDir + "/" + toc_id + ".html";
		file = new File(tocFile);

		if (!file.exists()) {
			tocFile = "";
		}

		return tocFile;
	}

	// 打开本地图书
	public void openBook() {
		Bundle extras = getIntent().getExtras();
		String localFileName = extras.getString("localfile");
		String fullfilename = "";
		if(localFileName.startsWith("/")){
			fullfilename=localFileName;
		}else{
			fullfilename = Paths.downloadDirectory() + "/"
					+ extras.getString("localfile");
		}
		
		ZLPhysicalFile ZLfile = new ZLPhysicalFile(fullfilename);

		long book_id = extras.getLong("book_id");
		// Set before opening, so a pause during or after loading stores the position under this
		// id.
		myBookId = book_id;
		Book curBook = new Book(book_id, ZLfile, "", null, "auto");

		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (myFBReaderApp == null) {
			Log.i("mytest", "myFBReaderApp");
		}
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
			Log.i("mytest", "app.mBookDB");
		}

		com.telvavo.sunshinereader.model.Book _book = app.mBookDB
				.getBook(myBookId);
		if (_book != null) {
			// The title is kept for showShare.
			mBookName = _book.getTitle();
		}

		// The book opens at the position stored for its id in the database.
		myFBReaderApp.openBookInternal(curBook, null, false,
				app.mBookDB.getStoredPosition(book_id));

		app.openBookDatabase(this);

		Date now_date = new Date();
		long last_read_time = now_date.getTime();
		// The last read time is stored in seconds.
		app.mBookDB.updateReadTime(last_read_time / 1000, book_id);
	}

	/**
	 * Same as openBook(), except the file path comes from the database record. A missing record
	 * only logs and opens nothing, and myBookId then keeps its value.
	 */
	public void openBook(long book_id) {
		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (myFBReaderApp == null) {
			Log.i("mytest", "myFBReaderApp");
		}
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
			Log.i("mytest", "app.mBookDB");
		}
		com.telvavo.sunshinereader.model.Book _book = app.mBookDB
				.getBook(book_id);
		if (_book == null) {
			Log.i("mytest", "未找到图书！");
		} else {
			String fullfilename = _book.getLocalfile();
			ZLPhysicalFile ZLfile = new ZLPhysicalFile(fullfilename);

			myBookId = book_id;
			Book curBook = new Book(book_id, ZLfile, "", null, "auto");

			myFBReaderApp.openBookInternal(curBook, null, false,
					app.mBookDB.getStoredPosition(book_id));

			app.openBookDatabase(this);

			Date now_date = new Date();
			long last_read_time = now_date.getTime();
			app.mBookDB.updateReadTime(last_read_time / 1000, book_id);
		}
	}

	/**
	 * Moves to a paragraph, element and character position, resets and repaints the widget as
	 * gotoPage does, then closes the popup window.
	 */
	public void openBookMark(int paragraphIndex, int elementIndex,
			int charIndex) {
		final ZLTextView textView = myFBReaderApp.getTextView();
		textView.gotoPosition(paragraphIndex, elementIndex, charIndex);
		myFBReaderApp.getViewWidget().reset();
		myFBReaderApp.getViewWidget().repaint();
		hidePopMenu();
	}

	/**
	 * A chapter page opens as a book with id -1 and no stored position.
	 */
	public void openToc(String tocfile) {
		ZLPhysicalFile ZLfile = new ZLPhysicalFile(tocfile);

		Book curBook = new Book(-1, ZLfile, "", null, "auto");
		myFBReaderApp.openBookInternal(curBook, null, false, null);
	}

	public void forwardMoreSetting() {
		Intent intent = new Intent(EpubReader.this,
				MoreReaderSettingActivity.class);
		// Request code 1 equals REQUEST_PREFERENCES; onActivityResult ignores the result.
		startActivityForResult(intent, 1);
	}

	/**
	 * Handles the ad status response. A null body stores nothing. A JSON "status" of 1 stores
	 * "true" under "ad_<version>" and any other status stores "false". A body that is not JSON or
	 * has no "status" leaves the config unchanged.
	 */
	private class AdshowAction implements OSAction {
		private SSReaderApplication mApp = null;

		public AdshowAction(SSReaderApplication app) {
			mApp = app;
		}

		@Override
		public Object willdoAction() {
			return null;
		}

		@Override
		public void doneAction(Object obj) {
			if (obj == null) {
				return;
			}
			if (mApp.mBookDB == null) {
				mApp.openBookDatabase(EpubReader.this);
			}

			try {
				JSONObject response = new JSONObject(obj.toString());
				int status = response.getInt("status");
				SSConfig ssconfig = new SSConfig();
				ssconfig.setName("ad_" + SSReaderApplication.version);
				if(status == 1){
					ssconfig.setValue("true");
				}else{
					ssconfig.setValue("false");
				}
				
				mApp.mBookDB.setConfig(ssconfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void doingAction(int process) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Opening the system menu shows the settings window instead, and returning false keeps the
	 * system menu itself from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showPopMenu();
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item keeps the menu non-empty, and returning true lets it open.
		menu.add("menu");
		return true;
	}

	private Menu addSubmenu(Menu root, String id) {
		return root.addSubMenu(ZLResource.resource("menu").getResource(id)
				.getValue());
	}

	/**
	 * The title is the given name, or else the localized "menu" resource for the action id. The
	 * item is mapped to its action id so myMenuListener can run it.
	 */
	private void addMenuItem(Menu menu, String actionId, Integer iconId,
			String name) {
		final MenuItem menuItem = menu
				.add(name != null ? name : ZLResource.resource("menu")
						.getResource(actionId).getValue());
		if (iconId != null) {
			menuItem.setIcon(iconId);
		}
		menuItem.setOnMenuItemClickListener(myMenuListener);
		myMenuItemMap.put(menuItem, actionId);
	}

	private void addMenuItem(Menu menu, String actionId, String name) {
		addMenuItem(menu, actionId, null, name);
	}

	private void addMenuItem(Menu menu, String actionId, int iconId) {
		addMenuItem(menu, actionId, iconId, null);
	}

	private void addMenuItem(Menu menu, String actionId) {
		addMenuItem(menu, actionId, null, null);
	}

	/**
	 * Maps each built menu item to the action id it runs.
	 */
	private final HashMap<MenuItem, String> myMenuItemMap = new HashMap<MenuItem, String>();

	private final MenuItem.OnMenuItemClickListener myMenuListener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			myFBReaderApp.runAction(myMenuItemMap.get(item));
			return true;
		}
	};

	/**
	 * Builds the menu recursively: items become entries with an optional icon, and every other
	 * node is treated as a submenu filled from its children.
	 */
	private void fillMenu(Menu menu, List<MenuNode> nodes) {
		for (MenuNode n : nodes) {
			if (n instanceof MenuNode.Item) {
				final MenuNode.Item item = (MenuNode.Item) n;
				final Integer iconId = item.IconId;
				if (iconId != null) {
					addMenuItem(menu, n.Code, iconId);
				} else {
					addMenuItem(menu, n.Code);
				}
			} else { // instanceof MenuNode.Submenu
				final MenuNode.Submenu submenu = (MenuNode.Submenu) n;
				final Menu subMenu = addSubmenu(menu, n.Code);
				fillMenu(subMenu, submenu.Children);
			}
		}
	}

	/**
	 * Language the menu was last built for; it starts null, so the first setupMenu always builds.
	 */
	private String myMenuLanguage;

	/**
	 * Rebuilds only when the interface language changed: the menu is cleared, the core nodes are
	 * added, then plugin menu actions are appended.
	 */
	private void setupMenu(Menu menu) {
		final String menuLanguage = ZLResource.getLanguageOption().getValue();
		if (!menuLanguage.equals(myMenuLanguage)) {
			myMenuLanguage = menuLanguage;

			menu.clear();
			fillMenu(menu, MenuData.topLevelNodes());
			synchronized (myPluginActions) {
				int index = 0;
				for (PluginApi.ActionInfo info : myPluginActions) {
					if (info instanceof PluginApi.MenuActionInfo) {
						addMenuItem(menu, PLUGIN_ACTION_PREFIX + (index++),
								((PluginApi.MenuActionInfo) info).MenuItemName);
					}
				}
			}

			refresh();
		}
	}

	public ZLAndroidWidget getMainView() {
		return myMainView;
	}

	private static ZLAndroidLibrary getZLibrary() {
		return (ZLAndroidLibrary) ZLAndroidLibrary.Instance();
	}

	/**
	 * Stays 0 until the first battery broadcast arrives.
	 */
	private int myBatteryLevel;

	@Override
	public int getBatteryLevel() {
		return myBatteryLevel;
	}

	private void setBatteryLevel(int percent) {
		myBatteryLevel = percent;
	}

	/**
	 * A missing level counts as 100. The lock is wanted only while the window has focus and the
	 * level is strictly above the threshold option: with a threshold of 50, level 51 asks for it
	 * and level 50 releases it.
	 */
	private BroadcastReceiver myBatteryInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final int level = intent.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 100);
			setBatteryLevel(level);
			switchWakeLock(hasWindowFocus()
					&& getZLibrary().BatteryLevelToTurnScreenOffOption
							.getValue() < level);
			context.unregisterReceiver(this);
		}
	};

	private BroadcastReceiver mySyncUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			myFBReaderApp.useSyncInfo(myResumeTimestamp + 10000 > System
					.currentTimeMillis(), myNotifier);
			context.unregisterReceiver(this);
		}
	};

	/**
	 * Clamps to 1..100 and applies percent/100 to the window, so 0 becomes 1 (0.01) and 150
	 * becomes 100 (1.0). The clamped percent is stored so onResume applies it again.
	 */
	public void setScreenBrightness(int percent) {
		if (percent < 1) {
			percent = 1;
		} else if (percent > 100) {
			percent = 100;
		}
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.screenBrightness = percent / 100.0f;
		getWindow().setAttributes(attrs);
		getZLibrary().ScreenBrightnessLevelOption.setValue(percent);
	}

	/**
	 * A negative window brightness (following the system) is reported as 50; otherwise 0.37 reads
	 * as 37.
	 */
	public int getScreenBrightness() {
		final int level = (int) (100 * getWindow().getAttributes().screenBrightness);
		return level >= 0 ? level : 50;
	}

	/**
	 * A missing or unknown "fbreader.type" makes valueOf throw, and nothing runs. A returnTo
	 * action also needs a bookmark extra.
	 */
	private void runCancelAction(Intent intent) {
		final CancelMenuHelper.ActionType actionType;
		try {
			actionType = CancelMenuHelper.ActionType.valueOf(intent
					.getStringExtra("fbreader.type"));
		} catch (Exception e) {
			return;
		}
		Bookmark bookmark = null;
		if (actionType == CancelMenuHelper.ActionType.returnTo) {
			bookmark = FBReaderIntents.getBookmarkExtra(intent);
			if (bookmark == null) {
				return;
			}
		}
		myFBReaderApp.runCancelAction(actionType, bookmark);
	}

	/**
	 * The window callbacks here do nothing: titles, error messages, refresh, close and exceptions
	 * are ignored, and createExecutor returns null.
	 */
	@Override
	public void setWindowTitle(String title) {
	}

	@Override
	public void showErrorMessage(String key) {
	}

	@Override
	public void showErrorMessage(String key, String parameter) {
	}

	@Override
	public ZLApplication.SynchronousExecutor createExecutor(String key) {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public ZLViewWidget getViewWidget() {
		return myMainView;
	}

	@Override
	public void close() {
	}

	@Override
	protected void onPause() {
		Bundle extras = getIntent().getExtras();
		long book_id;
		// The position is saved under the id of the opened book when known, otherwise under the
		// "book_id" extra. It is saved before super.onPause. An online chapter's "book_id" is the
		// server's, not a shelf book's, so its position is not saved.
		if (myBookId < 0) {
			book_id = extras.getLong("book_id");
		} else {
			book_id = myBookId;
		}
		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (myBookId >= 0 || !"toc".equals(extras.getString("action"))) {
			app.mBookDB.storePosition(book_id, myFBReaderApp.BookTextView
					.getStartCursor());
		}
		// Each receiver may have unregistered itself already, and unregistering twice throws
		// IllegalArgumentException, which is ignored.
		try {
			unregisterReceiver(mySyncUpdateReceiver);
		} catch (IllegalArgumentException e) {
			// ignore
		}
		try {
			unregisterReceiver(myBatteryInfoReceiver);
		} catch (IllegalArgumentException e) {
			// ignore
		}
		// The battery broadcast of the next resume asks for the lock again, and the next draw takes it.
		switchWakeLock(false);
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	public void processException(Exception e) {
	}

	/**
	 * The reading widget sees each key first; the Activity's default handling gets it only when
	 * the widget declines it or is missing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return myMainView != null && myMainView.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return myMainView != null && myMainView.onKeyUp(keyCode, event)
				|| super.onKeyUp(keyCode, event);
	}

	/**
	 * Binds to the collection service and opens the most recent book instead. It opens the help
	 * book when there is no recent book or the recent book is the one passed in.
	 */
	public void onPluginNotFound(final Book book) {
		getCollection().bindToService(this, new Runnable() {
			public void run() {
				Book recent = getCollection().getRecentBook(0);
				if (recent == null || recent.equals(book)) {
					myFBReaderApp.openHelpBook();
				} else {
					myFBReaderApp.openBook(recent, null, null, null);
				}
			}
		});
	}

	/**
	 * Progress is rounded to two decimals: page 3 of 7 gives 3/7*10000 = 4285.7, rounded to 4286,
	 * divided by 100 to 42.86. A positive id from saveBookmark means added and -1 means already
	 * present; any other result shows no toast.
	 */
	public void saveBookMark() {
		final Bookmark bookmark = myFBReaderApp.createBookmark(24, true);
		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
		}

		ZLTextView.PagePosition pagePosition = getCurrentPage();
		// 阅读进度百分比，保留两位小数
		float pp = Math.round(pagePosition.Current
				/ (pagePosition.Total + 0.0f) * 10000) / 100.0f;
		Log.i("mytest", "current:" + pagePosition.Current + "total:"
				+ pagePosition.Total);
		Log.i("mytest", "position" + pp);
		int id = app.mBookDB.saveBookmark(bookmark, pp, true);
		if (id > 0) {
			Toast toast = Toast.makeText(this, "书签添加成功！", Toast.LENGTH_SHORT);
			toast.show();
		} else if (id == -1) {
			Toast toast = Toast.makeText(this, "书签已经存在！", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public ZLTextView.PagePosition getCurrentPage() {
		final ZLTextView textView = myFBReaderApp.getTextView();
		return textView.pagePosition();
	}

	/**
	 * Clamps the target to 1..Total, so 0 becomes 1 and Total+5 becomes Total. The view moves and
	 * repaints only when the target differs from the current page.
	 */
	public void gotoPage(int page) {
		final ZLTextView textView = myFBReaderApp.getTextView();
		ZLTextView.PagePosition pagePosition = textView.pagePosition();

		if (page > pagePosition.Total) {
			page = pagePosition.Total;
		} else if (page < 1) {
			page = 1;
		}

		if (pagePosition.Current != page) {
			textView.gotoPage(page);
			myFBReaderApp.getViewWidget().reset();
			myFBReaderApp.getViewWidget().repaint();
		}
	}

	/**
	 * Starts an animated turn back unless on page 1. The returned page is computed from the
	 * position before the turn, not read back afterwards.
	 */
	public int previousPage() {
		final ZLTextView textView = myFBReaderApp.getTextView();
		ZLTextView.PagePosition pagePosition = textView.pagePosition();

		int page = pagePosition.Current;
		if (page <= 1) {
			page = 1;
		} else {
			myMainView.startAnimatedScrolling(ZLViewEnums.PageIndex.previous,
					ZLViewEnums.Direction.up, 1);
			page = page - 1;
		}

		return page;
	}

	/**
	 * Starts an animated turn forward unless on the last page. The result is the old page plus
	 * one, or Total when already there.
	 */
	public int nextPage() {
		final ZLTextView textView = myFBReaderApp.getTextView();
		ZLTextView.PagePosition pagePosition = textView.pagePosition();
		int page = pagePosition.Current;
		if (page >= pagePosition.Total) {
			page = pagePosition.Total;
		} else {
			myMainView.startAnimatedScrolling(ZLViewEnums.PageIndex.next,
					ZLViewEnums.Direction.rightToLeft, 1);
			page = page + 1;
		}

		return page;
	}

	/**
	 * The current position travels to the bookmark screen as a serialized bookmark in the
	 * "bookmark" extra.
	 */
	public void goBookDirectory() {
		Intent intent = new Intent(EpubReader.this,
				BookMarkActivity.class);
		Bookmark bookmark = myFBReaderApp.createBookmark(20, true);
		intent.putExtra("bookmark",
				SerializerUtil.serialize(bookmark));
		startActivity(intent);
	}

	private RelativeLayout myRootView;

	/**
	 * The root view is looked up once. A new SettingWindows sized to the root's current width and
	 * height is made only when no window is set.
	 */
	public void showPopMenu() {
		if (myRootView == null) {
			myRootView = (RelativeLayout) findViewById(R.id.root_view);
		}
		if (myWnd == null) {
			myWnd = new SettingWindows(this, myRootView.getWidth(),
					myRootView.getHeight());
		}
		myWnd.show(myRootView);
	}

	/**
	 * The field is cleared so the next showPopMenu builds a fresh SettingWindows.
	 */
	public void hidePopMenu() {
		if (myWnd != null) {
			myWnd.hide();
		}
		myWnd = null;
	}

	public void updateWnd(BaseWindow wnd) {
		myWnd = wnd;
	}

	/**
	 * Adds stepsize to the base font size and returns the value read back from the option
	 * afterwards. Text caches are cleared before repainting.
	 */
	public int updateFontSize(int stepsize) {
		final ZLIntegerRangeOption option = myFBReaderApp.ViewOptions
				.getTextStyleCollection().getBaseStyle().FontSizeOption;
		option.setValue(option.getValue() + stepsize);
		myFBReaderApp.clearTextCaches();
		myFBReaderApp.getViewWidget().repaint();

		return option.getValue();
	}

	public int getFontSize() {
		return myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption
				.getValue();
	}

	/**
	 * Looks the title up by the "book_id" extra, which also holds the id initStart wrote back for
	 * VIEW launches.
	 */
	public String getBookName() {
		Bundle extras = getIntent().getExtras();
		long book_id = extras.getLong("book_id");
		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
		}
		com.telvavo.sunshinereader.model.Book _book = app.mBookDB
				.getBook(book_id);

		return _book.getTitle();
	}

	/**
	 * Bookmarks are read under the "book_id" extra.
	 */
	public List<BookMark> getAllBookMarks() {
		Bundle extras = getIntent().getExtras();
		long book_id = extras.getLong("book_id");
		SSReaderApplication app = ((SSReaderApplication) this.getApplication());
		if (app.mBookDB == null) {
			app.openBookDatabase(this);
		}
		return app.mBookDB.getAllBookMarks(book_id);
	}

	// 按键背光亮度
	private void setButtonLight(final boolean enabled) {
		// buttonBrightness exists from API 8 on, so older versions skip the call and the
		// @TargetApi method holds the field access.
		if (Build.VERSION.SDK_INT >= 8) {
			setButtonLightInternal(enabled);
		}
	}

	@TargetApi(8)
	private void setButtonLightInternal(boolean enabled) {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// -1 lets the system decide the button backlight; BRIGHTNESS_OVERRIDE_OFF turns it off.
		attrs.buttonBrightness = enabled ? -1.0f
				: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
		getWindow().setAttributes(attrs);
	}

	// 亮度和跟随系统一至
	private void setScreenBrightnessAuto() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.screenBrightness = -1.0f;
		getWindow().setAttributes(attrs);
	}

	private void onPreferencesUpdate(Book book) {
		// The font cache is cleared before the app is told the book changed.
		AndroidFontUtil.clearFontCache();
		myFBReaderApp.onBookUpdated(book);
	}

	// 设置屏幕亮度
	private void setScreenBright(final int value) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 255 maps to full brightness 1.0.
		lp.screenBrightness = value / 255.0f;
		getWindow().setAttributes(lp);
	}

	public void hideOutline() {
		myFBReaderApp.getTextView().hideOutline();
		myFBReaderApp.getViewWidget().repaint();
	}

	public void outlineRegion(ZLTextRegion.Soul soul) {
		myFBReaderApp.getTextView().outlineRegion(soul);
		myFBReaderApp.getViewWidget().repaint();
	}

	public void hideSelectionPanel() {
		final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
		// Only the selection popup is hidden; any other active popup stays.
		if ((popup != null) && (popup.getId() == "SelectionPopup")) {
			myFBReaderApp.hideActivePopup();
		}
	}

	public void showSelectionPanel() {
		final ZLTextView textView = myFBReaderApp.getTextView();
		((SelectionPopup) myFBReaderApp.getPopupById("SelectionPopup")).move(
				textView.getSelectionStartY(), textView.getSelectionEndY());
		myFBReaderApp.showPopup("SelectionPopup");
	}

	public void navigate() {
		((NavigationPopup) myFBReaderApp.getPopupById("NavigationPopup"))
				.runNavigation();
	}

	private BookCollectionShadow getCollection() {
		return (BookCollectionShadow) myFBReaderApp.Collection;
	}

	/**
	 * The share SDK is initialised on every call. The text names the book in mBookName, which is
	 * empty unless openBook() set it, and SSO is turned off for authorization.
	 */
	public void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("http://share.example/reader");
		oks.setText("我正在使用阳光阅读软件看小说《" + mBookName
				+ "》！点击下载：http://store.example/app/reader");
		oks.setUrl("http://share.example/reader");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/reader");

		// 启动分享GUI
		oks.show(this);
	}

	public FBReaderApp getFBReaderApp() {
		return myFBReaderApp;
	}

	/**
	 * A positive id opens through openBook(long) from the database record, and any other id opens
	 * through openBook() from the intent extras. Loading runs off the UI thread between showing
	 * and dismissing the shared dialog.
	 */
	public class openBookAsyncTask extends AsyncTask<String, Integer, Void> {

		public long mBookID = 0;

		public openBookAsyncTask(long book_id) {
			mBookID = book_id;
		}

		@Override
		protected Void doInBackground(String... params) {
			if (mBookID > 0) {
				openBook(mBookID);
			} else {
				openBook();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (myProcessDialog != null) {
				myProcessDialog.dismiss();
				myProcessDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (myProcessDialog == null) {
				myProcessDialog = SSReaderApplication.createLoadingDialog(
						EpubReader.this, "正在打开图书...");
				myProcessDialog.show();
			}
		}
	}

	@Override
	public void updateHtmlProcess(long book_id, int process) {

	}
}
