/*
 * Collects device details into a map with fixed string keys: device and subscriber ids and the
 * line number from TelephonyManager, plus model, brand and SDK level from Build. Every call
 * queries the system again. Telephony values can be null when the system has none, and reading
 * them needs the phone-state permission.
 */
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
    	
    	TelephonyManager telephony = (TelephonyManager)myActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
    	String imei			 = telephony.getDeviceId();		//Unique Device ID 
		String imsi		 	 = telephony.getSubscriberId();	//User ID 
		String model		 = Build.MODEL; 			//Phone model name
		String brand		 = Build.BRAND;
		String number		 = telephony.getLine1Number();	//手机号码
		
		info.put("DeviceId", imei);
		info.put("SubscriberId", imsi);
		info.put("PhoneModel", model);
		info.put("PhoneBrand", brand);
		info.put("PhoneNumber", number);
		info.put("version", Build.VERSION.SDK);
		
		return info;
    }
    
}
