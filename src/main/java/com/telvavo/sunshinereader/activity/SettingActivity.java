/*
 * Shows the app name with its version and a list of two actions: checking for updates and clearing
 * the cache. Each list row is tagged with its label's string resource id, and the click handler
 * reads that tag back to choose the action, so the adapter's label array and the switch cases must
 * use the same ids.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.help.SoftwareUpdate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends Activity implements SSActivity{
	private Button mBtnBack = null;
	private ListView mList = null;
	public Dialog myProcessDialog = null;
	private TextView mVersionText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}
	private void init(){
		mVersionText = (TextView) this.findViewById(R.id.setting_item);
		//set value of the view
		mVersionText.setText(getString(R.string.app_name)+ SSReaderApplication.version);
		mBtnBack = (Button)this.findViewById(R.id.setting_back_button);
		//set back button listener
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		mList = (ListView)this.findViewById(R.id.listActionView);
		final ListActionAdapter adapter = new ListActionAdapter();
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The tag is the boxed resource id set in getView; going through its string form
				// recovers the int for the switch on R.string ids.
				int action = Integer.valueOf(view.getTag().toString());
				switch(action){
					case R.string.clear_cache:
						//清空缓存目录的所有文件
						String cache_dir = Paths.cacheDirectory();
		        		File f = new File(cache_dir);
		        		// listFiles returns null when the directory is missing or cannot be
		        		// listed, hence the check. Only direct children are deleted, and
		        		// File.delete does not remove a non-empty subdirectory.
		        		File[] files = f.listFiles();
		        		if(files != null){
		        			for(File file:files){
		        				file.delete();
		        			}
		        		}
		        		// The success message is shown whether or not each delete succeeded.
		        		Toast.makeText(SettingActivity.this, "缓存清除成功！", Toast.LENGTH_SHORT).show();
						break;
					case R.string.check_update:
						SoftwareUpdate update = new SoftwareUpdate(SettingActivity.this);
						// Update checking is handed entirely to SoftwareUpdate, which gets this
						// activity as its context.
						update.getSoftUpdateInfo();
						break;
				}
			}
		});
	}
	private class ListActionAdapter extends BaseAdapter{
		/**
		 * Row order is check update first, then clear cache; each id serves as both the row text
		 * and its tag.
		 */
		private int[] mLabels = new int[]{R.string.check_update,R.string.clear_cache};
		@Override
		public int getCount() {
			return mLabels.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = View.inflate(SettingActivity.this, R.layout.setting_list_item, null);
			TextView tvTitle = (TextView)itemView.findViewById(R.id.item_text);
			tvTitle.setText(mLabels[position]);
			itemView.setTag(mLabels[position]);
			return itemView;
		}
	}
	public void updateHtmlProcess(long fileID, int progress){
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
}
