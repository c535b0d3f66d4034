/*
 * Key-value store that web pages reach through a JavaScript bridge; both methods are exposed with
 * @JavascriptInterface.
 */
package com.telvavo.sunshinereader.help;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telvavo.sunshinereader.core.API;

import java.util.HashMap;

public class htmlParamStorage {
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	// the pages reach the book server through this root
	{ paramMap.put("api_root", API._root); }
	@JavascriptInterface
	public void setParam(String name, String value){
		paramMap.put(name, value);
	}
	@JavascriptInterface
	public String getParam(String name){
		Log.i("mytest", "name:" + name);
		String ret = "";
		try {
			// For a missing name, get returns null, so toString throws; the catch then leaves ret
			// as the empty string.
			ret = paramMap.get(name).toString() ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
