/*
 * Holds Wi-Fi configuration result codes 0 to 4 and a device type "10046", which has the same name
 * as DeviceContants.DEVICE_TYPE but a different value.
 */
package com.example.loxfromlu.contans;

public class BindContants {

	/**
	 * 设备绑定时wifi回调参数
	 */
	public static final int WIFI_CONFIG_TIME_OUT = 0;
	public static final int WIFI_CONFIG_SUCCESS = 1;
	public static final int WIFI_CONFIG_CONNECT_SUCCESS =2;
	public static final int WIFI_CONFIG_CONNECT_TIME_OUT =3;
	public static final int WIFI_CONFIG_FORCED_QUIT =4;

	/** 设备类型 **/
	public static final String DEVICE_TYPE = "10046";

}
