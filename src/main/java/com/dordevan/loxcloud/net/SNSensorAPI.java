/*
 * Fetches a device's sensors from the server's sensors endpoint and turns the JSON reply into
 * SNSensorBean objects. Both public entry points pick a path suffix and delegate to
 * baseSensorRequest. That method builds the form parameters through getParameterList, posts them
 * as a UTF-8 form body and maps each array element to a bean. The two calls differ only in the
 * path and in whether a sensor type filter is sent, and each request uses a fresh HTTP client, so
 * calls share no state.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.contans.SNSensorBean;
import com.example.loxfromlu.utils.SNGetJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class SNSensorAPI
{

	/**
	 * Ends in a slash so that the suffix appended in baseSensorRequest forms the endpoint, e.g.
	 * BASE_URL + "sensors/" + "list_all".
	 */
	private final static String SERVERPATH = SNAPIContants.BASE_URL
			+ "sensors" + "/";

	public static List<SNSensorBean> getSensorList(String device_id,
			String sensor_type, String token, boolean isLog) throws Exception
	{
		String uri = "list";
		return baseSensorRequest(uri, device_id, sensor_type, token, isLog);
	}

	public static List<SNSensorBean> getSensorListAll(String device_id,
			String token, boolean isLog) throws Exception
	{
		String uri = "list_all";
		// A null type makes getParameterList leave out the sensor type pair, so list_all sends
		// only token, format, timestamp and device id.
		String sensor_type = null;
		return baseSensorRequest(uri, device_id, sensor_type, token, isLog);
	}

	private static List<SNSensorBean> baseSensorRequest(String uri,
			String device_id, String sensor_type, String token, boolean isLog)
			throws Exception
	{
		List<SNSensorBean> list = new ArrayList<SNSensorBean>();
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(SERVERPATH + uri);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		List<NameValuePair> parameterList = getParameterList(device_id,
				sensor_type, token);
		// Mirrors the parameters as a query string of the form ...list?name=value&name=value&,
		// with a trailing ampersand after the last pair; the request itself carries them only in
		// the POST body.
		StringBuffer tesmpSb = new StringBuffer(SERVERPATH + uri);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList)
		{
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		// Pairs are URL-encoded as UTF-8, so the space inside the timestamp is sent as a plus
		// sign.
		httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httpost);
		HttpEntity entity = response.getEntity();
		try
		{
			// The reply must be a JSON array of objects, and each must hold all four keys, because
			// getString throws on a missing key and the whole call then fails instead of skipping
			// that entry.
			JSONArray array = SNGetJSON.getJsonArray(entity);
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject arrayOpti = (JSONObject) array.opt(i);
				String id = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_ID);
				String title = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_TITLE);
				String about = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_ABOUT);
				String type = arrayOpti.getString(SNReturnKeyContants.RESULT_DEVICE_TYPE);
				SNSensorBean bean = new SNSensorBean();
				bean.setId(id);
				bean.setTitle(title);
				bean.setAbout(about);
				bean.setType(type);
				list.add(bean);
			}
		} catch (Exception e)
		{
			// a reply that is no sensor list (an error object) is a failure, not an empty list
			throw e;
		}
		// An empty array yields an empty list, not null.
		return list;
	}

	private static List<NameValuePair> getParameterList(String device_id,
			String sensor_type, String token)
	{
		// Order is token, format, timestamp, device id, then the optional sensor type; the
		// timestamp is the local clock at call time in yyyy-MM-dd HH:mm:ss.
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN,
				token));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID,
				device_id));
		if (sensor_type != null)
		{
			result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SENSOR_TYPE, sensor_type));
		}
		return result;
	}
}
