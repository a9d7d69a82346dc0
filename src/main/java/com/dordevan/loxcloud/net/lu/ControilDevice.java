/*
 * Talks to the cloud server's sensor endpoints with form-encoded POST requests. One request lists
 * a gateway's sensors and joins one value field from each into a comma-separated string, keyed by
 * the gateway id. The other sends a new value to one sensor and returns the server's reply as
 * text. Both public methods put the access token and gateway id first in the parameter list, add
 * the endpoint path to SNAPIContants.BASE_URL, and pass the list to a helper. Each helper opens a
 * new DefaultHttpClient per call and converts the response entity through SNGetJSON.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

public class ControilDevice {

	/**
	 * 获取到云中所有的设备 并且全写到一个键值对里面
	 * @param gatewayid//网关id
	 * @param token //服务端生成的token
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> getALLDevices(String gatewayid,String token) throws Exception
	{
		// The map only ever holds one entry, the gateway id passed in.
		Map<String, String> maps=new HashMap<String, String>();
		String url_address="IOTServer/sensors/list_all";
		String url=SNAPIContants.BASE_URL+url_address;
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID, gatewayid));
		JSONArray arrays=baseRequests(parameterList, url);
		StringBuffer buf=new StringBuffer();
		// A null array counts as empty, so the result is then gatewayid mapped to "".
		int arrayslength=arrays==null? 0:arrays.length();
		for (int i = 0; i < arrayslength; i++) {
			JSONObject arrayOpti=(JSONObject)arrays.opt(i);
			// getString throws JSONException if an element lacks the value key, which aborts the
			// whole listing.
			String values=arrayOpti.getString(SNReturnKeyContants.RESULT_DATA_VALUE);
			buf.append(values);
			// The comma goes between items but not after the last one, so values "a", "b", "c"
			// become "a,b,c".
			if (i!=(arrays.length()-1)) {
				buf.append(",");
			}
		}
		maps.put(gatewayid, buf.toString());
		return maps;
	}
	/**
	 * 修改设备属性
	 * @param gatewayid 网关id
	 * @param token
	 * @param controildata 想要改变后的数值
	 * @param sensor_id 传感器的id
	 * @param sensor_type 传感器的类型
	 * @return
	 * @throws Exception
	 */
	public static String controlDevices(String gatewayid,String token,String controildata,String sensor_id,String sensor_type) throws Exception
	{
		String url_address="IOTServer/sensors/control";
		String url=SNAPIContants.BASE_URL+url_address;
		String valueJson="{\"value\":\"0\"}";
		// The template holds a single '0', so controildata "25" gives {"value":"25"}.
		valueJson=valueJson.replace("0", controildata);
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID, gatewayid));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_CONTROL_DATA, valueJson));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SENSOR_ID, sensor_id));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SENSOR_TYPE, sensor_type));
		// The pattern formats the current time in the JVM's default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt=new Date();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP, sdf.format(dt)));
		// The reply is returned as unparsed text, so the caller must interpret the result.
		return baseRequest(parameterList, url);
	}
	
	/**
	 * Parses the response entity straight into a JSONArray, without an explicit Content-Type
	 * header.
	 */
	protected static JSONArray baseRequests(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException 
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		JSONArray array=SNGetJSON.getJsonArray(entity);
		return array;
	}	
	
	protected static String baseRequest(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException 
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		// Sets the request's Content-Type header explicitly, naming the utf-8 charset the form
		// entity was encoded with.
		httpost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");

		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		String result=SNGetJSON.getJSONString(entity);
		return result;
	}	
	
	
	
}
