/*
 * Wraps the cloud server's gateway endpoints. It binds and unbinds a gateway for the token's
 * account, lists gateways as DeviceInfo objects, and queries a gateway's status. The status comes
 * back either as an online/offline label or as a check of whether the gateway's reported timestamp
 * has moved forward. getGateWayList calls freshState once for each listed gateway, so a list of N
 * gateways costs N+1 POSTs. freshenTime keeps the last server timestamp for each gateway id in the
 * static beforedate map, so its answer depends on earlier calls for the same id. Three helpers
 * send the POSTs; they differ only in how they turn the response body into a JSON object, a JSON
 * array or a string.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControilGateWay {

	/**
	 * Holds the last timestamp seen by freshenTime for each gateway id; the first call for an id
	 * compares against the seed "2015-00-04 00:00:24".
	 */
	private static final Map<String, String> beforedate=Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * 绑定网关，向云端申请资源
	 */
	public static  String bindGateWay(String token,String deviceid) throws Exception
	{
		
		//设置请求的路径
		String url_address="IOTServer/devices/add";
		String url=SNAPIContants.BASE_URL+url_address;
		
		//存放POST的参数
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		//设置POST的参数
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID, deviceid));
		// The user-type field is sent only when binding, not when unbinding.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_USERTYPE, "0"));
		//请求返回结果集
		JSONObject jsonObject=baseRequest(parameterList, url);
		// Returns the server's result field as a string; getString throws JSONException if that
		// key is missing.
		return jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
	}
	
	
	/**
	 * 解绑网关
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public static String unBindGateWay(String token,String deviceid) throws Exception
	{
		String url_address="IOTServer/devices/del";
		String url=SNAPIContants.BASE_URL+url_address;
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID, deviceid));
		// Uses the same request and reply shape as bindGateWay, minus the user-type field.
		JSONObject jsonObject=baseRequest(parameterList, url);
		return jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
	}
	/**
	 * 获取到云中所有的网关信息
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public static List<DeviceInfo> getGateWayList(String token) throws Exception
	{
		List<DeviceInfo> deInfos;
		DeviceInfo deviceInfo;
		String id;
		// These are start values for version and title, replaced whenever a listed entry carries
		// those keys.
		String version="无";
		String title="服务器";

		String url_address="IOTServer/devices/list";
		String url=SNAPIContants.BASE_URL+url_address;
		deInfos=new ArrayList<DeviceInfo>();
		JSONArray arrays;
		
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		arrays=baseRequests(parameterList, url);
		// A null array gives an empty list instead of an exception.
		int arrayslength=arrays==null? 0:arrays.length();
		for (int i = 0; i <arrayslength; i++) {
			deviceInfo=new DeviceInfo();
			JSONObject arrayOpti=(JSONObject)arrays.opt(i);
			 id=arrayOpti.getString(SNReturnKeyContants.RESULT_GATEWAY_ID);
			// The key test matches if the key name appears anywhere in the object's serialized
			// JSON text, not only as a key.
			if (arrayOpti.toString().contains(SNReturnKeyContants.RESULT_GATEWAY_VERSION)) {
				 version=arrayOpti.getString(SNReturnKeyContants.RESULT_GATEWAY_VERSION);
			}
			if (arrayOpti.toString().contains(SNReturnKeyContants.RESULT_GATEWAY_TITLE)) {
				 title=arrayOpti.getString(SNReturnKeyContants.RESULT_GATEWAY_TITLE);
			}
			deviceInfo.setDeviceId(id);
			// Cloud gateways get a fixed IP label because the listing reply is not read for an
			// address.
			deviceInfo.setDeviceIP("云ip");
			if (title!=null) {
				deviceInfo.setName(title);
			}else {
				deviceInfo.setName("未命名"+i);
			}
			deviceInfo.setVersion(version);
			deviceInfo.setMode(2);
			// This makes one extra status request per gateway; an exception here propagates and
			// discards the entries already built.
			String mStatus=freshState(token, id);
			deviceInfo.setStatus(mStatus);
			deInfos.add(deviceInfo);
		}
		return deInfos;
	}

	/**
	 * 刷新网关状态
	 * @param token
	 * @param id
	 * @return
	 * @throws Exception
     */
	public static String freshState(String token,String id)throws Exception{
		String url_address="IOTServer/devices/status";
		String url=SNAPIContants.BASE_URL+url_address;
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID, id));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt=new Date();
		String time=sdf.format(dt);
		// The timestamp is the current time in the default time zone, formatted as "yyyy-MM-dd
		// HH:mm:ss".
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP, time));
		String sta;
		JSONObject jsonObject=baseRequest(parameterList, url);
		String status=jsonObject.getString("status");
		// Only the exact string "1" maps to online; any other status string yields offline.
		if (status.equals("1")) {
			sta="在线";
		}else {
			sta="离线";
		}
		return sta;
	}

	/**
	 * 网关状态刷新时间
	 * @param token
	 * @param id
	 * @return
	 * @throws Exception
     */
	public static boolean freshenTime(String token,String id)throws Exception{
		String url_address="IOTServer/devices/status";
		String url=SNAPIContants.BASE_URL+url_address;
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID, id));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt=new Date();
		String time=sdf.format(dt);
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP, time));
		JSONObject jsonObject=baseRequest(parameterList, url);
		// The timestamp from the server's reply, not the local one sent, is what gets compared and
		// stored.
		String stamp=jsonObject.getString("timestamp");
		// Both formatters parse in the same default time zone, so the ordering of the two parsed
		// dates stays correct.
		SimpleDateFormat simnow=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		SimpleDateFormat simbf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date d=simnow.parse(stamp);
		// The value is stored in the same step that reads this gateway's previous one.
		String before=beforedate.put(id, stamp);
		// The synchronized map makes put atomic, so two concurrent calls for the same id each read
		// a different previous stamp.
		Date bd=simbf.parse(before==null? "2015-00-04 00:00:24" : before);
		// If the stored stamp reads 10:00:00 and the new one 10:00:05 on the same day, advanced is
		// true and the method returns false. An equal or earlier stamp returns true.
		boolean  advanced=bd.before(d);
		return !advanced;
	}

	/**
	 * Parses the response entity directly into a JSONObject.
	 */
	protected static JSONObject baseRequest(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException  
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		JSONObject jsonObject=SNGetJSON.getJsonObject(entity);
		return jsonObject;
	}
	
	/**
	 * Reads the body as a string first, then parses that string into a JSONArray.
	 */
	protected static JSONArray baseRequests(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException 
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		String result=SNGetJSON.getJSONString(entity);
		JSONArray array=SNGetJSON.getJsonArray(result);
		return array;
	}	
	
	/**
	 * Returns the raw response body without any JSON parsing.
	 */
	protected static String baseRequestString(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException 
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		String result=SNGetJSON.getJSONString(entity);
		return result;
	}
	
	
}
