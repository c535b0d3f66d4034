/*
 * Holds the service endpoint URLs as static strings, each made by appending a path to _root. _root
 * is taken from the system property sunshinereader.api.root when set, otherwise from the default,
 * and is read once at class initialisation. The URL fields are built at that same moment, so later
 * changes to the property or to _root leave them unchanged.
 */
package com.telvavo.sunshinereader.core;

/**
 *	定义接口URL
 */
public class API {
	
	public static String _root = System.getProperty("sunshinereader.api.root", "http://203.0.113.10/");
	/**
	 * URL地址
	 */
	public static String _url_1 = _root + "webapp4android_v2/soft_update_info";  // 关于软件
	public static String _url_2 = _root + "webapp4android_v2/savePhoneState";  //  发送手机信息
	/**
	 * The {id} and {app_version} placeholders stay literal text; nothing here fills them in.
	 */
	public static String _url_3 = _root + "webapp4ios_v1/book_toc?id={id}";  //  章节
	public static String _url_4 = _root + "webapp4android_v2/ad_show?app_version={app_version}";  //  广告
	
	public static String _url_5 = _root + "webapp4android_v3/login_user";  //  登录
	public static String _url_6 = _root + "webapp4android_v3/reg_user";    //  注册
	public static String _url_7 = _root + "webapp4android_v3/forget_password";   //  验证身份
	public static String _url_8 = _root + "webapp4android_v3/update_password";   //  完成重置
	public static String _url_9 = _root + "webapp4android_v3/save_user_info";    //  用户登录后 修改信息
	public static String _url_10 = _root + "webapp4android_v3/validate_forget_password";   //  用户 验证码校验. 
	
	public static String _url_11 = _root + "webapp4android_v3/post_comment"; 	//  评论 发布
	public static String _url_12 = _root + "webapp4android_v3/book_mall"; 	//  图书下载
	
}
