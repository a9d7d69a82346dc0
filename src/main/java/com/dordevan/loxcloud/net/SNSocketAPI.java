package com.dordevan.loxcloud.net;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.SNDeviceBean;
import com.example.loxfromlu.bean.SNHistoricalDataBean;

import java.util.ArrayList;
import java.util.List;

public class SNSocketAPI
{

	public static List<DeviceInfo> getSocketList(String token, boolean isLog)
			throws Exception
	{

		String method = "list";
		String device_type = "10003";
		List<DeviceInfo> result = SNDeviceAPI.getDeviceList(method, device_type, token, isLog);
		List<DeviceInfo> socketlist = new ArrayList<DeviceInfo>();
		for (int i = 0; result != null && i < result.size(); i++)
		{
			DeviceInfo bean = result.get(i);
			if ("10003".equals(bean.getDeviceType()) || "10005".equals(bean.getDeviceType()))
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
		String device_type = "10003";
		String result = SNDeviceAPI.getDeviceJSONString(method, device_type, token, isLog);
		return result;
	}

	public static List<SNDeviceBean> getSocketListType(String token, boolean isLog)
			throws Exception
	{
		String method = "list";
		String device_type = "10003";
		return SNDeviceAPI.getDeviceListType(method, device_type, token, isLog);
	}

	public static String getSocketOnlineStatus(String deviceId, String token,boolean isLog)
			throws Exception
	{
		return SNDeviceAPI.getDeviceStatus(deviceId, token, isLog);
	}

	public static SNHistoricalDataBean getSocketIP(String deviceId,
			String token, boolean isLog) throws Exception
	{
		String sensorType = "1";
		String dataType = "0";
		return SNHistoricalDataAPI.getDeviceIP(deviceId, sensorType, dataType, token, isLog);
	}
}
