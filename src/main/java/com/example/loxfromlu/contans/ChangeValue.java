/*
 * Holds app-wide settings as non-final statics, so any code may reassign them.
 */
package com.example.loxfromlu.contans;

/**
 * NETCONNECT reads the system property lox.server when the class initialises; SNAPIContants copies
 * it into its URLs when that class initialises, so a later reassignment leaves those URLs
 * unchanged.
 */
public class ChangeValue {
	/**
	 * 服务器地址
	 */
	public static String NETCONNECT = System.getProperty("lox.server", "203.0.113.10");
	public static String VERSION = "B";
	
	/**
	 * 发送短信
	 */
	/** 用于校验的Type **/
	public static String SMS_USERTYPE = "0";
	public static String SMS_REGISTERMSGTYPE = "0";
	public static String SMS_PASSWORDMSGTYPE = "1";
	
	/**
	 * 更新APK的name
	 */
	public static String UPDATA_NAME = "gykj";
	
}
