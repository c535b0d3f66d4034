/*
 * A popup listing a book's online table of contents, fetched over HTTP as JSON. initView starts a
 * DownloadTocListTask for the activity's book id. The task shows a loading dialog, stores the
 * response's "items" array in myList off the main thread, then installs a CatalogAdapter. Tapping
 * a row reads its "bid" and "id", marks that id as current, opens the entry through the activity
 * and hides the popup. hide drops the PopupWindow, so the next show re-inflates the view and
 * downloads the list again.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.SSReaderApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookOnlineIndexWindow implements BaseWindow {
	private EpubReader myActivity;
	private PopupWindow myWnd;
	
	private int myWidth;
	private int myHeight;
	
	private ListView IndexListView; 
	private View myView;
	
	/**
	 * Id of the entry drawn grey. It is loaded from the activity in initView and updated when a
	 * row is tapped.
	 */
	private long myCurrentToc = 0;
	/**
	 * Written by the background task and read by the row listener. It stays null until a download
	 * succeeds.
	 */
	private JSONArray myList = null;

	public BookOnlineIndexWindow(EpubReader act, int width, int height) {
		myActivity = act;
		this.initView();
		this.myWidth = width;
		this.myHeight = height;
		myWnd = new PopupWindow (myView, width, height);		
		myWnd.setFocusable(true);
		myActivity.updateWnd(this);
	}
	
	private View initView() {
		myView = View.inflate (myActivity, R.layout.bookindexonlienwindow, null);
		myView.setFocusableInTouchMode (true);
		myView.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					myActivity.hidePopMenu();
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					myActivity.hidePopMenu();
				}
				return false;
			}							
		});

		IndexListView	= (ListView)  myView.findViewById (R.id.bookindexlist);

		IndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				try {
					// If myList is still null or the item lacks a key, the exception is printed
					// and nothing opens.
					JSONObject item = myList.getJSONObject(position);
					long book_id = item.getLong("bid");
					long toc_id = item.getLong("id");
					myCurrentToc = toc_id;
					myActivity.openBookToc(book_id, toc_id);
					myActivity.hidePopMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		myCurrentToc = myActivity.getTocID();

		DownloadTocListTask task = new DownloadTocListTask();
		int id = (int)myActivity.getBookID();
		// The "{id}" placeholder in the URL template is replaced by the book id written as a
		// decimal int.
		String url = API._url_3.replace("{id}", id + "");
		// doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it.
		task.execute(url);
		return myView;
	}

	public void show(View rootView) {
		if(this.myWnd == null) {
			View v = this.initView();
			this.myWnd = new PopupWindow(v, this.myWidth, this.myHeight);		
			this.myWnd.setFocusable(true);
		}
		if(!this.myWnd.isShowing()) {
			this.myWnd.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		}
	}
	public void hide(){
		if(this.myWnd != null) {
			myView.setFocusableInTouchMode(false);
			this.myWnd.dismiss();
			this.myWnd = null;
		}
	}	
	public boolean isShow() {
		if(this.myWnd != null) {
			return this.myWnd.isShowing();
		} else {
			return false;
		}
	}

	private class CatalogAdapter extends BaseAdapter {

		/**
		 * Shadows the outer myList. getCount and getView read the reference passed at
		 * construction.
		 */
		JSONArray myList = null;

		public CatalogAdapter(JSONArray jsonList) {
			this.myList = jsonList;
		}

		@Override
		public int getCount() {
			// the list stays null when the download failed
			return myList == null ? 0 : myList.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {


			try {
				JSONObject item = (JSONObject) myList.get(position);
				final String title = item.getString("title");
				long id = item.getLong("id");
				// Each row is inflated fresh; the recycled view passed in is not reused.
				view = View.inflate(myActivity, R.layout.bookonlinetoc_item, null);
				TextView itemText = (TextView) view.findViewById(R.id.toc_tree_item_text);
				itemText.setText(title);
				// The row matching the current TOC id is highlighted grey, and all others are
				// white.
				if (id == myCurrentToc) {
					view.setBackgroundColor(0xff808080);
				} else {
					view.setBackgroundColor(Color.WHITE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	private class DownloadTocListTask extends AsyncTask<String, Integer, Void> {
		private Dialog myDialog = null;
		@Override
		protected Void doInBackground(String... arg) {
			String url = arg[0];
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				String resultString = EntityUtils.toString(response.getEntity());
				// The body is parsed as one JSON object, and its "items" array becomes the list.
				JSONObject datas = new JSONObject(resultString);
				myList = datas.getJSONArray("items");
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			myDialog = SSReaderApplication.createLoadingDialog(myActivity, "正在加载在线目录...");
			myDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The loading dialog closes whether or not the download succeeded.
			myDialog.dismiss();
			CatalogAdapter catalogAdapter = new CatalogAdapter(myList);
			IndexListView.setAdapter(catalogAdapter);
		}
	}
}
