/*
 * Builds a settings screen of four single-choice grids: line spacing, page-turn animation,
 * page-turn speed and volume-key paging. Each grid has its own adapter, which highlights the cell
 * whose label equals its current value. onCreate reads each setting once from Config (or, for
 * volume keys, from ZLKeyBindings) and turns the stored value into a label to seed the adapter. It
 * then installs a click listener that moves the highlight and writes the chosen value back at
 * once. Numeric settings are bucketed into labels on read and mapped to fixed numbers on write, so
 * the read and write mappings must stay consistent.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLKeyBindings;
import com.telvavo.sunshinereader.zlibrary.core.options.Config;
import com.telvavo.sunshinereader.zlibrary.core.options.StringPair;
import com.umeng.analytics.MobclickAgent;

public class MoreReaderSettingActivity extends Activity implements SSActivity{
    
	/**
	 * These fields only hold the grids found in the layout; each adapter is created, seeded and
	 * attached in onCreate.
	 */
	private GridView mLineHeight = null;
	private GridView mPageTurnStyle = null;
	private GridView mPageTurnSpeed = null;
	private GridView mTurnByVolume = null;
	private GridView mReadBackgroundColor = null;
	private Button mBackButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);
		mBackButton = (Button) this.findViewById(R.id.setting_back_button);
		mBackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MoreReaderSettingActivity.this.finish();
			}
		});
		//行间距
		mLineHeight = (GridView) this.findViewById(R.id.line_height);
		//翻页风格
		mPageTurnStyle = (GridView) this.findViewById(R.id.page_turn_style);
		//翻页速度
		mPageTurnSpeed = (GridView) this.findViewById(R.id.page_turn_speed);
		//音量键翻页
		mTurnByVolume = (GridView) this.findViewById(R.id.turn_by_volume);
		
		// The stored spacing string (default "12") is bucketed: 8 or less is 紧凑, 9 to 14 is 适中,
		// and 15 and up is 松散. The default 12 therefore highlights 适中.
		int lineSpacingPercent = Integer.valueOf(Config.Instance().getValue(new StringPair("Style", "Base:lineSpacing"), "12"));
		String text ="";
		if (lineSpacingPercent <=8){
			text="紧凑";
		}
		else if(lineSpacingPercent > 8 && lineSpacingPercent <15){
			text="适中";
		}
		else{
			text="松散";
		}
		//行间距设置
		final LineHeightAdapter lineHeightAdapter = new LineHeightAdapter(text);
		mLineHeight.setAdapter(lineHeightAdapter);
		mLineHeight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight is moved and the grid redrawn before saving, so the new selection
				// shows even though nothing else on screen changes.
				lineHeightAdapter.setCurrentText(position);
				lineHeightAdapter.notifyDataSetChanged();
				StringPair tmpPair = new StringPair("Style","Base:lineSpacing");
				// The label, not the position, picks the stored number: 紧凑 writes "8", 适中 "12" and
				// anything else "16". Each value falls inside the read bucket of the label that
				// wrote it, so reopening the screen highlights the same cell.
				String text = lineHeightAdapter.getTextValue(position);
				String line_height = "";
				if(text.equals("紧凑")){
					line_height = "8";
				}else if(text.equals("适中")){
					line_height = "12";
				}else{
					line_height = "16";
				}
				Config.Instance().setValue(tmpPair,line_height);
			}
		});
		
		//翻页风格设置
		final PageTurnStyleAdapter  pageTurnStyleAdapter = new PageTurnStyleAdapter();
		// The stored animation key (default "slide") is turned into its display label. A key not
		// in the adapter's value list yields "", which matches no cell, so nothing is highlighted.
		String animation = Config.Instance().getValue(new StringPair("Scrolling", "Animation"), "slide");
		pageTurnStyleAdapter.setCurrentText(pageTurnStyleAdapter.getTextValue(animation));
		mPageTurnStyle.setAdapter(pageTurnStyleAdapter);
		mPageTurnStyle.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				pageTurnStyleAdapter.setCurrentText(position);
				pageTurnStyleAdapter.notifyDataSetChanged();
				StringPair tmpPair = new StringPair("Scrolling","Animation");
				// Writes the internal key paired with the clicked cell, not the label shown; for
				// example, position 0 writes "curl".
				Config.Instance().setValue(tmpPair, pageTurnStyleAdapter.getValue(position));
			}
		});
		
		//翻页速度
		String animationSpeed = Config.Instance().getValue(new StringPair("Scrolling", "AnimationSpeed"), "7");
		// Speed is bucketed like line spacing: 3 or less is 慢, 4 to 6 is 中, and 7 and up is 快, so
		// the default "7" shows 快. Clicks write 3, 5 or 8, each inside its own bucket, so a saved
		// choice round-trips to the same cell.
		final int speed = Integer.valueOf(animationSpeed);
		String speedType ="";
		if(speed <= 3){
			speedType = "慢";
		}else if(speed >3 && speed <7){
			speedType ="中";
		}else{
			speedType = "快";
		}
		final PageTurnSpeedAdapter pageTurnSpeedAdapter  = new PageTurnSpeedAdapter(speedType);
		mPageTurnSpeed.setAdapter(pageTurnSpeedAdapter);
		mPageTurnSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				pageTurnSpeedAdapter.setCurrentText(position);
				pageTurnSpeedAdapter.notifyDataSetChanged();
				StringPair tmpPair = new StringPair("Scrolling","AnimationSpeed");
				String text = pageTurnSpeedAdapter.getTextValue(position);
				int choice = 3;
				if(text.equals("慢"))
					choice =3;
				else if(text.equals("中"))
					choice =5;
				else
					choice =8;
				
				Config.Instance().setValue(tmpPair, choice+"");
				
			}
		});
		
		//音量键翻页
		
		final ZLKeyBindings keyBindings  = new ZLKeyBindings();
		// The on/off state is taken only from whether volume-up has a binding (with false as the
		// second argument). The same ZLKeyBindings instance is captured by the click handler below
		// and written to there.
		String volumeState = (keyBindings.hasBinding(KeyEvent.KEYCODE_VOLUME_UP, false))?"开启":"关闭";
		//set adapter
		final TurnByVolumeAdapter turnByVolumeAdapter = new TurnByVolumeAdapter(volumeState);
		mTurnByVolume.setAdapter(turnByVolumeAdapter);
		mTurnByVolume.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				turnByVolumeAdapter.setCurrentText(position);
				turnByVolumeAdapter.notifyDataSetChanged();
				// 开启 binds volume-down to scrolling forward and volume-up to scrolling backward.
				// 关闭 rebinds both keys to the action name "none" rather than removing the
				// bindings.
				String text = turnByVolumeAdapter.getTextValue(position);
				//set volume strategy
				if(text.equals("开启")){
					keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
					keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
				}else{
					keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
					keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");
				}
				
			}
		});
		
	}
	///////////////////////////////////////////
	//行高设置
	private class LineHeightAdapter extends BaseAdapter{
		/**
		 * Label of the highlighted cell. getView compares it by string equality, so it must
		 * exactly equal an entry of mTexts for any cell to light up.
		 */
		private String mCurrentValue = "";
		/**
		 * Display order of the cells; click positions index this array directly.
		 */
		private String[] mTexts = new String[]{"松散","适中","紧凑"};
		LineHeightAdapter(String value){
			mCurrentValue = value;
		}
		@Override
		public int getCount() {
			return mTexts.length;
		}
		@Override
		public Object getItem(int position) {
			// Callers look items up by position through getTextValue instead, so getItem and
			// getItemId carry no data.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, so no cell inherits
			// styling from a reused view. That is why only the selected cell needs its background
			// and text colour set here.
			View itemView = View.inflate(MoreReaderSettingActivity.this, R.layout.setting_grid_item, null);
			String txt = mTexts[position];
			TextView txtView = (TextView) itemView.findViewById(R.id.setting_item);
			txtView.setText(txt);
			if(mCurrentValue.equals(txt)){
				txtView.setBackgroundResource(R.drawable.blue_rect_background);
				txtView.setTextColor(Color.WHITE);
			}
			return itemView;
		}
		public String getTextValue(int position){
			return mTexts[position];
		}
		public void setCurrentText(int position){
			mCurrentValue = getTextValue(position);
		}
		public void setCurrentText(String value){
			mCurrentValue =value;
		}
	}
	
	////////////////////////////////////////
	//翻页风格设置
	private class PageTurnStyleAdapter extends BaseAdapter{
		private String mCurrentValue = "";
		private String[] mTexts =  new String[]{"仿真","滑动","移动","无"};
		/**
		 * Parallel to mTexts: mTexts[i] is shown and mValues[i] is stored under
		 * Scrolling/Animation, so both arrays must keep the same order and length.
		 */
		private String[] mValues = new String[]{"curl","slide","shift","none"};
		PageTurnStyleAdapter(){
			
		}
		PageTurnStyleAdapter(String value){
			mCurrentValue = value;
		}
		@Override
		public int getCount() {
			return mTexts.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = View.inflate(MoreReaderSettingActivity.this, R.layout.setting_grid_item, null);
			String txt = mTexts[position];
			TextView txtView = (TextView) itemView.findViewById(R.id.setting_item);
			txtView.setText(txt);
			if(mCurrentValue.equals(txt)){
				txtView.setBackgroundResource(R.drawable.blue_rect_background);
				txtView.setTextColor(Color.WHITE);
			}
			return itemView;
		}
		public String getValue(int position){
			return mValues[position];
		}
		public String getTextValue(int position){
			return mTexts[position];
		}
		public String getTextValue(String value){
			// Linear search from a stored key to its label; returns "" when the key is not in
			// mValues.
			int n = mValues.length;
			for(int i = 0;i < n; ++i){
				if(mValues[i].equals(value)){
					return getTextValue(i);
				}
			}
			return "";
		}
		public void setCurrentText(int position){
			mCurrentValue = getTextValue(position);
		}
		public void setCurrentText(String value){
			mCurrentValue = value;
		}
		
	}
	//////////////////////////////////////////
	//翻页速度设置
	private class PageTurnSpeedAdapter extends BaseAdapter{
		private String mCurrentValue = "";
		/**
		 * Labels only; the numbers they stand for are chosen in the speed click listener in
		 * onCreate.
		 */
		private String[] mTexts = new String[]{"慢","中","快"};
		PageTurnSpeedAdapter(String value){
			mCurrentValue = value;
		}
		@Override
		public int getCount() {
			return mTexts.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = View.inflate(MoreReaderSettingActivity.this, R.layout.setting_grid_item, null);
			String txt = mTexts[position];
			TextView txtView = (TextView) itemView.findViewById(R.id.setting_item);
			txtView.setText(txt);
			if(mCurrentValue.equals(txt)){
				txtView.setBackgroundResource(R.drawable.blue_rect_background);
				txtView.setTextColor(Color.WHITE);
			}
			return itemView;
		}
		public String getTextValue(int position){
			return mTexts[position];
		}
		public void setCurrentText(int position){
			mCurrentValue = getTextValue(position);
		}
		public void setCurrentText(String value){
			mCurrentValue = value;
		}
	}
	
	///////////////////////////////////////////
	private class TurnByVolumeAdapter extends BaseAdapter{
		private String mCurrentValue = "";
		/**
		 * Order fixes the positions: 0 is 开启 and 1 is 关闭.
		 */
		private String[] mTexts = new String[]{"开启","关闭"};
		TurnByVolumeAdapter(String value){
			mCurrentValue = value;
		}
		@Override
		public int getCount() {
			return mTexts.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = View.inflate(MoreReaderSettingActivity.this, R.layout.setting_grid_item, null);
			String txt = mTexts[position];
			TextView txtView = (TextView) itemView.findViewById(R.id.setting_item);
			txtView.setText(txt);
			if(mCurrentValue.equals(txt)){
				txtView.setBackgroundResource(R.drawable.blue_rect_background);
				txtView.setTextColor(Color.WHITE);
			}
			return itemView;
		}
		public String getTextValue(int position){
			return mTexts[position];
		}
		public void setCurrentText(int position){
			mCurrentValue = getTextValue(position);
		}
		public void setCurrentText(String value){
			mCurrentValue = value;
		}
	}
	/**
	 * Required by SSActivity; this screen leaves it empty.
	 */
	@Override
	public void updateHtmlProcess(long book_id, int process) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; MobclickAgent.onResume and onPause are called as a
		// pair from the matching lifecycle methods.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
