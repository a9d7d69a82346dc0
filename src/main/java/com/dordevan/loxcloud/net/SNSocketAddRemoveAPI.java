/*
 * Deletes a socket by passing id, token and log flag straight to SNEditDeviceAPI.deleteDevice and
 * returning its result unchanged.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.contans.SNAddDeviceResultBean;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SNSocketAddRemoveAPI
{

	public static SNAddDeviceResultBean deleteDevice(String deviceId,
			String token, boolean isLog) throws ClientProtocolException,
			IOException, JSONException
	{
		return SNEditDeviceAPI.deleteDevice(deviceId, token, isLog);
	}
}
