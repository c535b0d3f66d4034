package com.telvavo.sunshinereader.help;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

public class htmlParamStorage {
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	@JavascriptInterface
	public void setParam(String name, String value){
		paramMap.put(name, value);
	}
	@JavascriptInterface
	public String getParam(String name){
		Log.i("mytest", "name:" + name);
		String ret = "";
		try {
			ret = paramMap.get(name).toString() ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
