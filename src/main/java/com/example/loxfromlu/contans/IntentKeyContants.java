/*
 * Holds the string keys for Intent extras, so that sender and receiver agree; INTENT_WIFI_PASSWD
 * and INTENT_PASSWD share "password" and so name the same extra.
 */
package com.example.loxfromlu.contans;

public class IntentKeyContants {

    /**
     * 重置密码传设备ID
     **/
    public static String INTENT_LOCAL = "islocal";
    /**
     * This key and the two around it are non-final, unlike the keys below, so reassigning one
     * changes the key for every later reader.
     */
    public static String INTENT_DEVICE_ID = "device_id";
    public static String INTENT_TOKEN = "TOKEN";

    /**
     * 传系统用户名
     **/
    public static final String INTENT_USER_DIGIT = "user_digit";
    /**
     * 传系统用户email
     **/
    public static final String INTENT_USER_EMAIL = "user_email";
    /**
     * 配网之前的wifi名
     **/
    public static final String INTENT_WIFI_SSID = "wifi_ssid";
    /**
     * 配网之前的wifi密码
     **/
    public static final String INTENT_WIFI_PASSWD = "password";
    /**
     * 手机网络密码
     **/
    public static final String INTENT_PASSWD = "password";
    /**
     * 配网后设备wifi名
     **/
    public static final String INTENT_DEVICE_SSID = "device_ssid";

    public static final String INTENT_IS_SKIP_CONFIG = "is_skip_config";
}
