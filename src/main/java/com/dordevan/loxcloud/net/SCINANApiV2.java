/*
 * Adds device-list and cloud-control calls on top of SCINANAPIV1. The device-list methods delegate
 * to SNDeviceAPI. One passes the configured BindContants.DEVICE_TYPE, and the other fetches every
 * device and keeps only those whose type matches its argument. cloudControl builds a form from the
 * token, format, timestamp, device id, sensor type, sensor id and control data. It posts that form
 * through the inherited baseAPI, with default timeouts, to the sensors/control method under
 * base_url.
 */
package com.dordevan.loxcloud.net;

import android.util.Log;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.contans.BindContants;
import com.example.loxfromlu.contans.ChangeValue;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SCINANApiV2 extends SCINANAPIV1 {
	private static final String TAG = "SCINANApiV2";	

	/**
	 * Built once when the class loads, from ChangeValue.NETCONNECT, port 8080 and the IOTServer
	 * path. This root differs from the SNAPIContants.BASE_URL that SNDeviceAPI uses.
	 */
	private static final String base_url = "http://" + ChangeValue.NETCONNECT + ":8080/IOTServer/";

	/**
	 * 请求的数据格式
	 */
	private static final String DATA_FORMAT = "json";
	/**
	 * 时间戳的格式
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 通过云服务器获得设备列表
	 * @param token
	 * @param isLog
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static List<DeviceInfo> getDeviceList(String token, boolean isLog)
			throws ClientProtocolException, IOException, JSONException {
		Log.i(TAG, "获取制定类型的设备列表");
		String method = "list";
		// Calls SNDeviceAPI's list method with the bound device type and hands its list back
		// unchanged.
		List<DeviceInfo> result = SNDeviceAPI.getDeviceList(method, BindContants.DEVICE_TYPE,
				token, isLog);
		
		return result;
	}
	
	/**
	 * 即获得指定制定设备的设备列表
	 * @param token token
	 * @param deviceType 只返回此设备类型的设备
	 * @param isLog 是否为debug模式
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static List<DeviceInfo> getDeviceList(String token, String deviceType, boolean isLog)
			throws ClientProtocolException, IOException, JSONException {
		String method = "list";
		
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		
		// Fetches the list with no type, then filters it here by comparing each device's type with
		// deviceType.
		List<DeviceInfo> result = SNDeviceAPI.getDeviceList(method, null,
				token, isLog);
		
		// A null or empty response yields a new empty list rather than null, so callers can
		// iterate without a check.
		if (result == null || result.isEmpty()) {
			return list;
		}
		for (DeviceInfo bean : result) {
			Log.i(TAG, "网关：" + bean.getDeviceId() + "type:"+bean.getDeviceType()+"deviceType:");
			// The match is exact and case-sensitive: with deviceType "A", an entry of type "a" is
			// dropped.
			if (bean.getDeviceType().equals(deviceType)) {
				list.add(bean);
			}
		}
		
		return list;
	}	

	/**
	 * 此API使用的是设备的ID来控制设备的状态,即通过云端控制指定的opt
	 * 
	 * @param isDebug
	 *            是否为debug模式
	 * @param deviceId
	 *            设备id
	 * @param sensor_id
	 *            传感器id
	 * @param token_value
	 *            token
	 * @param controlData
	 *            控制数据
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String cloudControl(boolean isDebug, String deviceId,
			String sensor_id, String token_value, String controlData)
			throws ClientProtocolException, IOException {
		//传感器类型
		String type = "1";
		
		// The timestamp is taken at call time in the default time zone, formatted as
		// year-month-day hour:minute:second.
		String timestamp_value = new SimpleDateFormat(TIME_FORMAT)
				.format(new Date());

		final List<NameValuePair> parameterList = new ArrayList<>();

		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token_value));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_FORMAT, DATA_FORMAT));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP, timestamp_value));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_DEVICE_ID, deviceId));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_SENSOR_TYPE, type));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_SENSOR_ID, sensor_id));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_CONTROL_DATA, controlData));

		String method = "sensors/control";

		// The debug flag is passed as false, and the four-argument overload leaves both timeouts
		// at the client defaults.
		return baseAPI(false, base_url, method, parameterList);
	}

}
