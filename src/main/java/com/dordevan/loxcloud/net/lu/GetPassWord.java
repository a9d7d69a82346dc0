/*
 * Resets an account password through the phone route. It posts the phone number, the new password
 * and the SMS code to the change-password endpoint and returns the server's result field as a
 * string. The helper parses the reply into a JSONObject and then shuts down its per-call client's
 * connection manager. Network errors, a reply that is not JSON, or a missing result key all
 * propagate as exceptions.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPassWord {
	/**
	 * 电话找回密码
	 * @param phone
	 * @param password
	 * @param smscode
	 * @return
	 * @throws Exception
	 */
	public static String getpasswordfromphone(String phone,String password,String smscode) throws Exception
	{
		//获取到返回的json
		String url_address="IOTServer/user/changepassword_m";
		String url=SNAPIContants.BASE_URL+url_address;
		List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_PHONE, phone));
		// The new password goes under the PARAMETER_REPASSWORD key.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_REPASSWORD, password));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SMSCODE_PSW, smscode));
		JSONObject jsonObject=baseRequest(parameterList, url);
		
		// getString throws JSONException when the reply has no result field.
		return jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
		
	}
	protected static JSONObject baseRequest(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException  			
	{
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httpost=new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
		HttpResponse response= httpclient.execute(httpost);
		HttpEntity entity=response.getEntity();
		// The reply is parsed before the connection manager is shut down, because the entity
		// stream cannot be read after shutdown.
		JSONObject jsonObject=SNGetJSON.getJsonObject(entity);
		httpclient.getConnectionManager().shutdown();
		return jsonObject;
	}
}
