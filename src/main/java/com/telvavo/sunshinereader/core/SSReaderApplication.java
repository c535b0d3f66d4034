/*
 * On start, reads version details from the package manager into static fields and creates each
 * directory returned by Paths that is missing. It keeps one lazily opened SSBookSQLite and
 * references to the download service and the current top activity, which components set and clear
 * through the link methods. A static helper builds a cancelable dialog with an animated image and
 * a message.
 */
package com.telvavo.sunshinereader.core;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.User;
import com.telvavo.sunshinereader.zlibrary.ui.android.library.ZLAndroidApplication;

import java.io.File;

public class SSReaderApplication extends ZLAndroidApplication {
	
	/**
	 * Defaults that onCreate overwrites from the package info; any field not yet set stays at its
	 * default when the lookup throws NameNotFoundException.
	 */
	public static String version="2.0.1";
	public static int version_no = 9;
	public static String platform="360";
	public static float density=1;
	public static boolean isOnLine=false;
	public static boolean isShowUpdate =false;
	public static User mUser = null;
	public DownloadService mDownloadService = null;
	public SSActivity mTopActivity = null;
	public SSBookSQLite mBookDB = null;
	@Override
	public void onCreate() {
		super.onCreate();
		// The catch is empty, so a NameNotFoundException leaves the remaining fields at their
		// defaults.
		try {
			PackageManager pkg = getPackageManager(); 
			PackageInfo pinfo = pkg.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS); 
			version = pinfo.versionName; 
			version_no=pinfo.versionCode;
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(),PackageManager.GET_META_DATA);
				    platform= appInfo.metaData.get("UMENG_CHANNEL").toString();
		} catch (PackageManager.NameNotFoundException e) {
		} 
		String cache_dir=Paths.cacheDirectory();
		String book_dir=Paths.downloadDirectory();
		String cover_dir=Paths.coverDirectory();
		String toc_dir=Paths.tocDirectory();
		String data_dir=Paths.dataDirectory();
		// mkdirs also creates missing parent directories; its result is not checked.
		File mydir=new File(cache_dir);
		if(!mydir.exists()){
			mydir.mkdirs();
		}
		mydir=new File(book_dir);
		if(!mydir.exists()){
			mydir.mkdirs();
		}	
		mydir=new File(cover_dir);
		if(!mydir.exists()){
			mydir.mkdirs();
		}
		mydir=new File(toc_dir);
		if(!mydir.exists()){
			mydir.mkdirs();
		}
		mydir=new File(data_dir);
		if(!mydir.exists()){
			mydir.mkdirs();
		}
		
	}
	/**
	 * The database is created on the first call only, so later callers share one connection and
	 * their context argument is ignored.
	 */
	public void openBookDatabase(Context context) {
		if (mBookDB == null) {
			mBookDB = new SSBookSQLite(context);
		}
	}

	public void LinkService(DownloadService mService) {
		mDownloadService = mService;
	}

	public void LinkActivity(SSActivity mActivity) {
		mTopActivity = mActivity;
	}

	/**
	 * Clears the reference unconditionally, even if another activity has linked itself since.
	 */
	public void ClearActivity() {
		mTopActivity = null;
	}
	public static Dialog createLoadingDialog(Context context, String msg) {   
        
        LayoutInflater inflater = LayoutInflater.from(context);  
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView loadingImage = (ImageView) v.findViewById(R.id.img);  
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        
        
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);  
        
        
          loadingImage.startAnimation(loadingAnimation);
        
          
        tipTextView.setText(msg);
        
        
        
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);
        // The inner dialog_view layout becomes the dialog's content, sized to fill the window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;

  }
	  
}
