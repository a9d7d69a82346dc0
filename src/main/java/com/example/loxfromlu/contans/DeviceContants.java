/*
 * Holds the login client id "C101" and the device type "0" as compile-time constants.
 */
package com.example.loxfromlu.contans;

public class DeviceContants {

	/** 用于登陆的device_client_id **/
	public static final String DEVICE_CLIENT_ID = "C101";
	/** 设备类型 **/
	public static final String DEVICE_TYPE = "0";

}
