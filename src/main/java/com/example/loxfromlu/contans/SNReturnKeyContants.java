/*
 * Holds the field names read from server responses; many share a string, for example
 * RESULT_SENSOR_RESULT, RESULT_SMS_RESULT and RESULT_ADD_RESULT are all "result", so constants
 * from different groups read the same field.
 */
package com.example.loxfromlu.contans;

public class SNReturnKeyContants {

	/** 基本的error返回 格式 **/
	public static String RESULT_ERROR = "error";
	/**
	 * "error_code" and the next key come back as RESULT_ADD_ERROR_CODE and RESULT_ADD_ERROR_DPN.
	 */
	public static String RESULT_ERROR_CODE = "error_code";
	public static String RESULT_ERROR_DESCRIPTION = "error_description";

	/** 检验系统用户返回的fail **/
	public static String RESULT_SENSOR_RESULT = "result";
	/** 检验系统用户返回的用户 **/
	public static String RESULT_SENSOR_USER_DIGIT = "user_digit";
	/**
	 * "email", while RESULT_USER_EMAIL below reads "user_email".
	 */
	public static String RESULT_SENSOR_USER_EMAIL = "email";

    public static String RESULT_PHONE = "phonecode";

    

    /** 设备信息返回字段 **/
	public static String RESULT_DEVICE_ID = "id";
	/**
	 * The device keys "id", "title" and "type" are also the gateway-list keys further down.
	 */
	public static String RESULT_DEVICE_TITLE = "title";
	public static String RESULT_DEVICE_ABOUT = "about";
	public static String RESULT_DEVICE_TYPE = "type";
	public static String RESULT_IMAGE = "image";

	/** 同步传感器数据返回字段 **/
	public static String RESULT_DATA_TIMESTAMP = "timestamp";
	public static String RESULT_DATA_VALUE = "value";

	/** 发送短信返回字段 **/
	public static String RESULT_SMS_RESULT = "result";

	/** 创建系统用户 **/
	public static String RESULT_ADD_RESULT = "result";
	public static String RESULT_USER_NAME = "user_name";
	public static String RESULT_USER_NICK_NAME = "user_nickname";
	public static String RESULT_USER_EMAIL = "user_email";
	public static String RESULT_ADD_ERROR_DPN = "error_description";
	public static String RESULT_ADD_ERROR_CODE = "error_code";

	/** 请求网关升级信息返回信息 **/
	public static String RESULT_UPGRADE_VERSION = "version";
	public static String RESULT_UPGRADE_UTYPE = "utype";
	public static String RESULT_UPGRADE_CONTENT = "content";
	/**
	 * "url" for the upgrade link, unlike RESULT_UPDATE_URL, which reads "local".
	 */
	public static String RESULT_UPGRADE_URL = "url";
	public static String RESULT_UPGRADE_UPDATE_TIME = "update_time";
	public static String RESULT_UPGRADE_CTYPE = "ctype";
	
	/** 配网管理接口返回的网关列表 **/
	public static String RESULT_GATEWAY_ID = "id";
	public static String RESULT_GATEWAY_TYPE = "type";
	public static String RESULT_GATEWAY_TITLE = "title";
	/**
	 * The gateway version comes under "ver", not "version" as in RESULT_UPGRADE_VERSION.
	 */
	public static String RESULT_GATEWAY_VERSION = "ver";
	
	
	public static String RESULT_UPDATE_URL = "local";
	
	
}
