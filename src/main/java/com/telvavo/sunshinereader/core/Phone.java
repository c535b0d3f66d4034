package com.telvavo.sunshinereader.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class Phone {
    private Activity myActivity;

    public Phone(Activity act) {
    	myActivity = act;
    }
    
    public Map<String, String> getInfo(){
		Map<String, String> info = new HashMap<String, String>();
    	
    	TelephonyManager mTm = (TelephonyManager)myActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
    	String imei			 = mTm.getDeviceId();		//Unique Device ID 
		String imsi		 	 = mTm.getSubscriberId();	//User ID 
		String mtype		 = Build.MODEL; 			//Phone model name
		String mtyb			 = Build.BRAND;
		String numer		 = mTm.getLine1Number();	//手机号码
		
		info.put("DeviceId", imei);
		info.put("SubscriberId", imsi);
		info.put("PhoneModel", mtype);
		info.put("PhoneBrand", mtyb);
		info.put("PhoneNumber", numer);
		info.put("version", Build.VERSION.SDK);
		
		return info;
    }
    
}
