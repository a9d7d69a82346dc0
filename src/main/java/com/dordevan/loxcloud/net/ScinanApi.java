/*
 * Static wrappers over the login, device-list, socket-status, password and cloud-control API
 * classes. All wrappers except cloudControl catch any exception, print its stack trace and return
 * null, so a caller sees null for both failure and a null result. cloudControl returns nothing and
 * lets its I/O exceptions reach the caller. login and changePassword pass true as the last flag;
 * the device-list and status calls pass false.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.bean.DeviceInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ScinanApi {
	
	public static String login(String username, String password){
	String token = null;
		try {
			token = SNLoginAPI.login(username, password,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	public static List<DeviceInfo> getDevicelist(String user_token){
		List<DeviceInfo> deviceList = null;
		try {
			deviceList = SCINANApiV2.getDeviceList(
					user_token, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceList;
	
	}
	public static List<DeviceInfo> getDevicelist(String user_token,String deviceType){
		List<DeviceInfo> deviceList = null;
		try {
			deviceList = SCINANApiV2.getDeviceList(
					user_token,deviceType, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceList;
	
	}
	/**
	 * A null result comes either from the call throwing or from SNSocketAPI itself returning null;
	 * the two cases cannot be told apart here.
	 */
	public static String getSocketOnlineStatus(String deviceId,String token){
		String state = null;
		try {
			state = SNSocketAPI.getSocketOnlineStatus(
					deviceId, token,false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
	public static String changePassword(String oldPassword,String newPassword,String token){
		String state = null;
		try {
			state = SNUserConfigurationAPI.changePassword(
					oldPassword, newPassword,token ,true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
	public static void cloudControl(Boolean isLog, String deviceId, String sensor_id, String token,
			String controlData) throws ClientProtocolException,  IOException{
		SCINANApiV2.cloudControl(isLog, deviceId, sensor_id, token, controlData);
	}

}
