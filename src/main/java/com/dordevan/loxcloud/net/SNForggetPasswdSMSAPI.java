/*
 * Handles SMS password recovery: message_valid asks the server to text a verification code to a
 * mobile number, and forgotPassword posts the valid token, code and new password. Both public
 * methods build a parameter list and pass it to baseRequest. baseRequest posts it UTF-8
 * form-encoded with a new client, parses the body as JSON, shuts the client down and returns the
 * object. Each caller then reads a result key from that object, falls back to the error key when
 * the result is absent, and logs the full reply.
 */
package com.dordevan.loxcloud.net;

import android.util.Log;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户手机找回密码
 *
 */
public class SNForggetPasswdSMSAPI {

	/**
	 * The base URL is used as is; each method appends its own path, such as "message_valid".
	 */
	private static final String SERVERPATH = SNAPIContants.BASE_URL;
	private static final String TAG = "SNForggetPasswdSMSAPI";
	/**发送验证码
	 * @param mobile
	 * @param isLog
	 * @return  true--发送成功  false--发送失败
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws JSONException
	 */
	public static String message_valid(String mobile,boolean isLog) throws ClientProtocolException, IOException, IllegalStateException, JSONException{
		String method="message_valid";
		// Stays "false" when the reply has neither the result key nor the error text.
		String result="false";
		String url=SERVERPATH+method;
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_MOBILE,mobile));
		
		JSONObject jsonObject= baseRequest(parameterList,url,isLog);
		
		try{
			// getString throws when the key is missing, which sends control to the error fallback.
			result=jsonObject.getString(SNReturnKeyContants.RESULT_SMS_RESULT);
		}catch(Exception e){
			// 没有结果时，取返回的error
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1) {
				result = jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}
		Log.i(TAG, "返回的jsonObject字串"+jsonObject.toString());
		
		return result;
	}
	/**通用请求方法
	 * @param parameterList
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws JSONException
	 */
	protected static JSONObject baseRequest(List<NameValuePair> parameterList,String url,boolean isLog) throws ClientProtocolException,
			IOException, IllegalStateException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer tesmpSb = new StringBuffer(url);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = httpclient.execute(httpost);
		// 获取网络返回值，获取JSON(由于网络问题会导致数据不完整，解析JSON的话将会有异常出现)
		HttpEntity entity = response.getEntity();
		// A body that fails to parse throws before shutdown; otherwise the parsed object goes back
		// to the caller unchanged.
		JSONObject jsonObject = SNGetJSON.getJsonObject(entity);
		// Runs after the entity has been read, so the body is fully consumed before the
		// connections are released.
		httpclient.getConnectionManager().shutdown();
		return jsonObject;
	}
	
	/**找回密码
	 * @param valid_token
	 * @param valid_code 验证码
	 * @param password 新的密码
	 * @param isLog
	 * @return
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String forgotPassword(String valid_token,String valid_code,String password,boolean isLog) throws ClientProtocolException, IllegalStateException, IOException, JSONException{
		// Defaults to null, unlike message_valid's "false", so a reply with neither key returns
		// null.
		String result=null;
		String method="user/changepassword_m";
		String url=SERVERPATH+method;
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_VALID_TOKEN,valid_token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_VALID_CODE,valid_code));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_PASSWORD,password));
		
		JSONObject jsonObject= baseRequest(parameterList,url,isLog);
		
		try{
			// Reads the sensor result key; a missing key falls through to the error fallback
			// below.
			result=jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
		}catch(Exception e){
			// 没有结果时，取返回的error
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1) {
				result = jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}
		
		// Logs the whole reply on every call, whatever isLog says.
		Log.i(TAG, "返回的jsonObject字串"+jsonObject.toString());
		return result;
	}
}
