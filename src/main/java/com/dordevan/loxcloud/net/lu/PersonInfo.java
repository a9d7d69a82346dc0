/*
 * Fetches the profile for an access token. It posts the token, a format field set to "json" and
 * the current timestamp to the user-info endpoint, and returns the reply parsed as a JSONObject.
 * The two helpers send the same kind of form POST on a fresh client and differ only in whether
 * they return the raw body or a parsed object. Each helper reads the reply before shutting its
 * connection manager down.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo {
	/**
	 * 获取到个人信息
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getPersonInfo(String token) throws Exception
	{
		//获取到返回的json
		String url_address="IOTServer/user/info";
		String url=SNAPIContants.BASE_URL+url_address;
		
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		// The timestamp is formatted in the JVM's default time zone with pattern "yyyy-MM-dd
		// HH:mm:ss".
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt=new Date();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP, sdf.format(dt)));
		// Uses the object-returning helper, so a reply that is not a JSON object raises an
		// exception here.
		JSONObject jsonObject=baseRequestJSONObject(parameterList, url);
		return jsonObject;
		
	}

	
	/*******返回String**********/
	protected static String baseRequestString(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException 
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		// The body is read before the shutdown below, because shutting down closes the connection
		// the entity streams from.
		String result=SNGetJSON.getJSONString(entity);
		httpclient.getConnectionManager().shutdown();
		return result;
	}	
	/*********返回JSON********/
	protected static JSONObject baseRequestJSONObject(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException 
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		// The body is parsed before the shutdown below, because the entity stream cannot be read
		// once the connection manager is closed.
		JSONObject ob=SNGetJSON.getJsonObject(entity);
		httpclient.getConnectionManager().shutdown();
		return ob;
	}
}
