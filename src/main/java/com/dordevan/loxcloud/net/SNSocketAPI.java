/*
 * Socket-specific wrappers that forward to SNDeviceAPI and SNHistoricalDataAPI with the socket
 * device type and socket sensor constants filled in. Only getSocketList does work of its own,
 * filtering the generic device list down to socket types.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.SNDeviceBean;
import com.example.loxfromlu.bean.SNHistoricalDataBean;
import com.example.loxfromlu.contans.SNAPISocketContants;
import com.example.loxfromlu.contans.SNDeviceType;

import java.util.ArrayList;
import java.util.List;

public class SNSocketAPI
{

	public static List<DeviceInfo> getSocketList(String token, boolean isLog)
			throws Exception
	{

		String method = "list";
		List<DeviceInfo> result = SNDeviceAPI.getDeviceList(method, SNDeviceType.SN_SOCKET, token, isLog);
		List<DeviceInfo> socketlist = new ArrayList<DeviceInfo>();
		// A null list from SNDeviceAPI gives an empty result instead of an exception, and entries
		// of any other type are dropped even though the request already names the socket type;
		// both the older and newer socket types are kept.
		for (int i = 0; result != null && i < result.size(); i++)
		{
			DeviceInfo bean = result.get(i);
			if (SNDeviceType.SN_SOCKET.equals(bean.getDeviceType()) || SNDeviceType.SN_SOCKET_NEW.equals(bean.getDeviceType()))
			{
				socketlist.add(bean);
			}
		}
		return socketlist;
	}

	public static String getSocketJSONString(String token, boolean isLog)
			throws Exception
	{
		String method = "list";
		return SNDeviceAPI.getDeviceJSONString(method, SNDeviceType.SN_SOCKET, token, isLog);
	}

	public static List<SNDeviceBean> getSocketListType(String token, boolean isLog)
			throws Exception
	{
		String method = "list";
		return SNDeviceAPI.getDeviceListType(method, SNDeviceType.SN_SOCKET, token, isLog);
	}

	public static String getSocketOnlineStatus(String deviceId, String token,boolean isLog)
			throws Exception
	{
		return SNDeviceAPI.getDeviceStatus(deviceId, token, isLog);
	}

	public static SNHistoricalDataBean getSocketIP(String deviceId,
			String token, boolean isLog) throws Exception
	{
		// The IP is read through the historical-data API, using the socket sensor type and the
		// status data type.
		return SNHistoricalDataAPI.getDeviceIP(deviceId, SNAPISocketContants.sensor_type,
				SNAPISocketContants.data_type_status, token, isLog);
	}
}
