/*
 * Fetches device lists and device status from the devices path of the cloud server. getDeviceList,
 * getDeviceListType and getDeviceJSONString all go through baseApi. baseApi posts the access
 * token, format and timestamp from getParameterList with ten-second timeouts. getDeviceList and
 * getDeviceListType parse the reply into a JSONArray through getBaseDeviceList and map each
 * element into a DeviceInfo or an SNDeviceBean. getDeviceStatus builds its own request with
 * getParameterStatus, which adds the device id, and reads the status field. Every request uses a
 * fresh DefaultHttpClient that is shut down after its body is read.
 */
package com.dordevan.loxcloud.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.SNDeviceBean;
import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有关设别列表的操作和操作状态的api调用 
 * 
 */
public class SNDeviceAPI {
	/**
	 * Method names are appended directly, so the list call posts to BASE_URL followed by
	 * /IOTServer/devices/list.
	 */
	private static final String SERVERPATH = SNAPIContants.BASE_URL + "/IOTServer/devices/";

	/**
	 * 通过云端，获取设备列表，并格式化成DeviceInfo
	 * 
	 * @param method
	 *            访问的接口路径
	 * @param device_type
	 *            设备类型
	 * @param token
	 *            token
	 * @param isLog
	 *            是否为调试模式
	 * @return 设备列表
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 * @throws JSONException
	 *             JSONException
	 */
	public static List<DeviceInfo> getDeviceList(String method,
			String device_type, String token, boolean isLog)
			throws ClientProtocolException, IOException, JSONException {

		// A null array from the parser skips the loop, so this empty list is returned.
		List<DeviceInfo> list = new ArrayList<>();
		JSONArray array = getBaseDeviceList(method, device_type, token, isLog);

		for (int i = 0; array != null && i < array.length(); i++) {
			// Each element must be a JSON object, since any other element type makes the cast
			// throw ClassCastException.
			JSONObject arrayOpti = (JSONObject) array.opt(i);
			// org.json's getString throws JSONException when the key is missing. One incomplete
			// entry therefore aborts the whole call instead of producing a partial list.
			String id = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_ID);
			Log.i("SCINANApiV2", "shujuid:"+id);
			String type = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_TYPE);

			// Every entry becomes a bean with no type filtering here; SCINANApiV2 does its
			// filtering after this returns.
			DeviceInfo bean = new DeviceInfo();
			
			if (id != null) {
				bean.setDeviceId(id);
			}

			if (type != null) {
				bean.setDeviceType(type);
			}
			list.add(bean);
			Log.i("SCINANApiV2", "successs:");
		}

		return list;
	}
	
	/**
	 * 通过云端，获取设备列表，并格式化成SNDeviceBean
	 * 
	 * @param method
	 *            访问的接口路径
	 * @param device_type
	 *            设备类型
	 * @param token
	 *            token
	 * @param isLog
	 *            是否为调试模式
	 * @return 指定类型的设备列表
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 * @throws JSONException
	 *             JSONException
	 */
	public static List<SNDeviceBean> getDeviceListType(String method,
			String device_type, String token, boolean isLog)
			throws ClientProtocolException, IOException, JSONException {

		List<SNDeviceBean> list = new ArrayList<>();
		JSONArray array = getBaseDeviceList(method, device_type, token, isLog);
		
		// This is the same loop as getDeviceList, but an entry is kept only when its type equals
		// device_type exactly. With device_type null nothing matches, because equals(null) is
		// false, so the result is empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject arrayOpti = (JSONObject) array.opt(i);
			String id = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_ID);
			String title = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_TITLE);
			String about = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_ABOUT);
			String type = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_TYPE);
			String image = "";
			// The image field is optional and stays an empty string when absent. A missing id,
			// title, about or type throws and ends the call.
			try {
				image = arrayOpti.getString(SNReturnKeyContants.RESULT_IMAGE);
			} catch (Exception e) {
			}
			//如果为所需类型则保存起来
			if (type != null && type.equals(device_type)) {
				SNDeviceBean bean = new SNDeviceBean();
				bean.setId(id);
				bean.setTitle(title);
				bean.setAbout(about);
				bean.setType(type);
				bean.setImage(image);
				
				list.add(bean);
			}
		}

		return list;
	}

	private static JSONArray getBaseDeviceList(String method, String device_type,
			String token, boolean isLog) throws ClientProtocolException,
			IOException, JSONException {
		// The raw reply is logged in full before parsing.
		String jsonStr = baseApi(method, device_type, token, isLog);
		Log.i("LoginActivity", "网关设备数据" + jsonStr);

		// Parsing is left to SNGetJSON. If it returns null, both callers produce an empty list,
		// because their loops test for null.
		JSONArray array = SNGetJSON.getJsonArray(jsonStr);

		return array;
	}
	
	/**
	 * 通过云端，获取设备列表，直接返回String
	 * @param method
	 *            访问的接口路径
	 * @param device_type
	 *            设备类型
	 * @param token
	 *            token
	 * @param isLog
	 *            是否为调试模式
	 * @return 返回的JSON字符串
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 */
	public static String getDeviceJSONString(String method, String device_type,
			String token, boolean isLog) throws ClientProtocolException,
			IOException {

		// Sends the same request as the list methods, but returns the body without parsing it.
		return baseApi(method, device_type, token, isLog);
	}
	
	private static String baseApi(String method, String device_type, String token, boolean isLog)
			throws ClientProtocolException, IOException {
		// Both the connect and read timeouts are 10000 ms, so a stalled server fails the call with
		// an IOException after about ten seconds.
		HttpClient httpclient = new DefaultHttpClient();
		//设置超时
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

		HttpPost httost = new HttpPost(SERVERPATH + method);
		List<NameValuePair> nvps = new ArrayList<>();
		// Only the access token, format and timestamp are posted; method chooses the endpoint.
		List<NameValuePair> parameterList = getParameterList(token);

		StringBuffer tesmpSb = new StringBuffer(SERVERPATH + method);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}

		// The parameters are sent as a UTF-8 form body.
		httost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httost);
		HttpEntity entity = response.getEntity();
		String result = SNGetJSON.getJSONString(entity);
		// Shutdown comes after getJSONString has read the entity, because the entity streams from
		// the connection that shutdown releases.
		httpclient.getConnectionManager().shutdown();

		return result;
	}
	
	/**
	 * 通过云端，获取设备状态
	 * @param deviceId
	 *            设备id
	 * @param token
	 *            登录后的token
	 * @param isLog
	 *            isLog是否为调试模式
	 * @return 当前设备所处状态
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String getDeviceStatus(String deviceId, String token,
			boolean isLog) throws ClientProtocolException, IOException {

		String method = "status";
		// Unlike baseApi, this request's form also carries the device id, and the reply is parsed
		// as an object rather than an array.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httost = new HttpPost(SERVERPATH + method);
		List<NameValuePair> nvps = new ArrayList<>();
		List<NameValuePair> parameterList = getParameterStatus(deviceId, token);

		StringBuffer tesmpSb = new StringBuffer(SERVERPATH + method);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		// The timeouts only have to be set before execute; each is ten seconds, as in baseApi.
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);

		httost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httost);
		HttpEntity entity = response.getEntity();
		// Stays null when parsing fails or the object has no status field, because the exception
		// is swallowed. Callers must treat null as an unknown status.
		String result = null;
		try {
			JSONObject object = SNGetJSON.getJsonObject(entity);
			result = object.getString("status");
		} catch (Exception e) {
		}
		httpclient.getConnectionManager().shutdown();

		return result;
	}
	
	/**
	 * @param token
	 *            token
	 * @return 返回一个含有基本请求参数的系统列表
	 */
	@SuppressLint("SimpleDateFormat")
	private static List<NameValuePair> getParameterList(String token) {
		// The timestamp is formatted at call time with the default locale and time zone, to second
		// precision.
		List<NameValuePair> result = new ArrayList<>();
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date())));
		return result;
	}
	
	/**
	 * 返回所有的参数符合获取设备状态使用的
	 * @param deviceId 设备id
	 * @param token token
	 * @return 多个参数的List
	 */
	@SuppressLint("SimpleDateFormat")
	private static List<NameValuePair> getParameterStatus(String deviceId,
			String token) {
		// Holds the same fields as getParameterList plus the device id, which sits right after the
		// token in the form's field order.
		List<NameValuePair> result = new ArrayList<>();
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_DEVICE_ID, deviceId));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date())));
		return result;
	}
}
