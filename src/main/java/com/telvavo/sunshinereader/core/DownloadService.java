/*
 * Downloads books on background threads, one per book id, and records each step through
 * SSBookSQLite. downloadBook starts a DownloadThread. The thread fetches a cover if none is
 * stored, then streams the book file, writing byte counts to the database and sending progress
 * messages to handler, which passes them to the application's top activity. When it finishes, the
 * thread removes itself through delThread. mThreads and mDestroyed are guarded by the service
 * lock, so the database is closed only once the service is destroyed and no thread remains.
 */
package com.telvavo.sunshinereader.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.Book;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadService extends Service {
	SSReaderApplication mApp = null;
	public volatile ArrayList<DownloadThread> mThreads = new ArrayList<DownloadThread>();
	SSBookSQLite mDatabase = null;
	boolean mDestroyed = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApp	= (SSReaderApplication) getApplication();
		// 保存一个该Service的实例
		mApp.LinkService(DownloadService.this);
		if(mDatabase==null)
			mDatabase =	new	SSBookSQLite(this);
	}
 
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is refused by returning null, so DownloadBinder is never handed out here.
		return null;
	}

	/**
	 * 服务销毁时关闭数据库; a download still running closes it when the last one ends.
	 */
	@Override
	public synchronized void onDestroy() {
		// While threads are still running, this flag lets delThread close the database when the
		// last one ends.
		mDestroyed = true;
		if (mApp.mDownloadService == this)
			mApp.LinkService(null);
		if(mDatabase!=null && mThreads.isEmpty()){
			mDatabase.close();
			mDatabase	= null;
		}
	}
	
	public void killThread()
	{
		
	}
	
	/**
	 * 删除该线程
	 */
	public synchronized void delThread(int bookid){
		int n = mThreads.size();
		// The break right after the removal stops the loop from reading past the shortened list.
		for(int i=0; i<n; i++){
			DownloadThread th = mThreads.get(i);
			if( th.getBookId() == bookid )
			{
				// 删除子线程
				mThreads.remove(i);
				if (mDestroyed && mThreads.isEmpty()) {
					mDatabase.close();
					mDatabase = null;
				}
				break;
			}
		}
	}
	
	/**
	 * 下载书籍
	 * @param book
	 */
	public synchronized void downloadBook(Book book){
		
		// 1. 不能下载同一部书籍
		int n = mThreads.size();
		// A book that is already downloading is ignored without error. Ids are compared as ints
		// because DownloadThread casts the long id.
		for(int i=0; i<n; i++){
			DownloadThread th = mThreads.get(i);
			if( book.getId()==th.getBookId() )
				return;
		}
		
		// 2. 新建下载线程
		DownloadThread thread = 	new DownloadThread(handler, book);
		mThreads.add(thread);
		thread.start();
	}
	
	/**
	 * The Handler takes the looper of the thread that constructs the service, so progress is
	 * handled there and not on the download threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// progress is a percentage from 0 to 100, or 0 when the size is unknown. book_id is
			// the remote book id.
			int process = data.getInt("progress");
			long book_id = data.getLong("book_id");
			if(mApp.mTopActivity!=null){
				mApp.mTopActivity.updateHtmlProcess(book_id, process);
			}
		}
	};
	
	/**
	 * 下载线程
	 */
	public class DownloadThread extends Thread {
		private int bookID;
		private Book mBook = null;
		private Handler mHandler ;

		public DownloadThread(Handler handler, Book book) {
			mHandler = handler;
			mBook = book;
			bookID = (int) book.getId();
		}

		public int getBookId(){
			return bookID;
		}
		
		@Override  
	    public void run() {  
			// 下载封面数据
			if( mBook.getCover().equals("") ){
				// For a cover URL ending in cover.png the extension is png. A URL with no dots
				// yields the whole URL as its "extension".
				String[] str_arr = mBook.getRemotecover().split("\\.");
				String cover_ext = str_arr[str_arr.length-1];
				// 图片名称
				String cover = MD5.getMD5( mBook.getRemotecover().getBytes() ) +"."+cover_ext;
				
				boolean isCoverDownload = downloadCover(mBook.getRemotecover() ,cover);		
				if( isCoverDownload ){
					mDatabase.updateBookCover(cover, mBook.getId());
				}
			}
			
			// 下载书籍，更新状态
			String localfile = "";
			if(mBook.getLocalfile().equals("")){
				String[] str_arr = mBook.getRemotefile().split("\\.");
				String file_ext = str_arr[str_arr.length-1];
				// The name comes from the local book id, so repeated downloads of one book reuse
				// the same file name.
				localfile = MD5.getMD5( (mBook.getId()+"").getBytes() ) +"."+file_ext;
			}else{
				localfile = mBook.getLocalfile();
			}
			boolean isFileDownload = downloadFile(mBook.getRemotefile() ,localfile);			
			if( isFileDownload )
			{
				mDatabase.updateBookLocalFile(localfile, mBook.getId());
				// 更改数据库中书籍的状态为 已下载
				mDatabase.updateBookStatus( 1, mBook.getId() );
			}
			
			// 删除子线程
			delThread(bookID);
	    }  
		private boolean downloadCover(String path,String localcover) {
			boolean isDownloaded = false;
			try { 
				URL contentURL = new URL(path);
				URLConnection conn = contentURL.openConnection();
				conn.connect();
				// try-with-resources closes both streams even if copying throws. The exception is
				// then caught below and reported as false.
				try (InputStream is = new BufferedInputStream(conn.getInputStream());
						OutputStream os = new FileOutputStream(Paths.coverDirectory()+"/"+localcover)) {
					byte data[] = new byte[1024]; 
					int count;  
					while ((count = is.read(data)) != -1) {
						os.write(data, 0, count);
					}
					os.flush();
				}
				isDownloaded = true;
			} catch (Exception e) {
				 e.printStackTrace();
			}
			return isDownloaded;  		
		}
		
		private boolean downloadFile(String path,String localfile) {
			boolean isDownloaded = false;
			try { 
				Bundle data = new Bundle();
				// 请求连接
				URL url = new URL(mBook.getRemotefile());
				HttpURLConnection conn =(HttpURLConnection)url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				
				// 记录文件大小
				mBook.setFilesize(conn.getContentLength());
				mDatabase.updateBookFileSize(mBook.getFilesize(), bookID);
				// Status 2 is written before any byte arrives. Only a successful download changes
				// it to 1, in run.
				mDatabase.updateBookStatus( 2, bookID );
				
				int progress = 0;  
				int size = (int) mBook.getFilesize();		// 文件大小，unknown (-1) without a content length
				// 新建文件
				try (FileOutputStream fos = new FileOutputStream(Paths.downloadDirectory()+"/"+localfile); 
						// 准备读文件
						InputStream is = conn.getInputStream()) {
					byte[] buffer = new byte[8192];
					int numRead;
					// A read returning 0 also ends the copy, as does -1.
					while((numRead = is.read(buffer))>0){
						fos.write(buffer,0,numRead);
						
						progress += numRead;
						mDatabase.updateBookDownloadSize(progress, mBook.getId());
						//记录状态
						data.putInt("progress", size > 0 ? Math.round(progress /(float)size *100) : 0);
						data.putLong("book_id",  mBook.getRemote_book_id());	// 更新状态的是remote-book-id  , 具体显示还却于本地库
						// 发送消息
						Message m = new Message();
						// Each message gets its own copy because data is overwritten on the next
						// pass, possibly before the handler reads it.
						m.setData(new Bundle(data));
						mHandler.sendMessage(m);
					}
				}
				if (size <= 0)
					mDatabase.updateBookFileSize(progress, bookID);
				
				isDownloaded = true;
			} catch (Exception e) {
				 e.printStackTrace();
				 // The toast is posted through the handler so it is shown on the handler's thread
				 // rather than the download thread.
				 mHandler.post(new Runnable() {
					 public void run() {
						 Toast.makeText(DownloadService.this, "图书下载失败！", Toast.LENGTH_SHORT).show();
					 }
				 });
			}
			return isDownloaded;  		
		}
	}
	
	public class DownloadBinder extends Binder {
		DownloadService getService() {
			return DownloadService.this;
		}
	}
}
