/*
 * Logs a user in by phone. It posts the client id, response type and redirect URI from
 * SNAPIContants to the authorize endpoint, together with the phone number as the username and the
 * password. The reply body comes back as an unparsed string, so the caller must read any token or
 * error from it. The helper sets a connection timeout on a fresh client and shuts its connection
 * manager down after the body has been read.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONException;

public class Login {
	/**
	 * 电话登录
	 * @param phone 电话
	 * @param password 密碼
	 * @return
	 * @throws Exception
	 */
	public static String loginfromphone(String phone,String password) throws Exception
	{
		String url_address="IOTServer/authorize";
		String url=SNAPIContants.BASE_URL+url_address;
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		// The three client fields are fixed constants; only the username and password change from
		// call to call.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_CLIENT_ID, SNAPIContants.CLIENT_ID));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_RESPONSE_TYPE, SNAPIContants.RESPONSE_TYPE));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_REDIRECT_URI, SNAPIContants.REDIRECT_URI));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_USERNAME, phone));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_PASSWD, password));
		
		return baseRequest(parameterList, url);
	}
	protected static String baseRequest(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException  			
	{
		HttpClient httpclient=new DefaultHttpClient();
		//连接时间5秒
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		// The body is read into a string before the shutdown below closes the connection.
		String reuslt=SNGetJSON.getJSONString(entity);
		httpclient.getConnectionManager().shutdown();
		return reuslt;
	}
	
}
