/*
 * Logs a user in by posting the credentials and fixed client fields to the OAuth URL, and returns
 * the raw response body as a string for the caller to parse. login sets 10-second connect and read
 * timeouts, gets the form pairs from getParameterLogin, executes the POST, logs the status and
 * elapsed time when asked, and then reads the body. The body is returned whatever the HTTP status,
 * so callers must tell success from error by its content.
 */
package com.dordevan.loxcloud.net;

import android.util.Log;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 登陆
 * 
 */
public class SNLoginAPI {
	private static final String	TAG = "SNLoginAPI";
	/**
	 * 登陆
	 * @param username 用户名
	 * @param password 密码
	 * @param isLog	是否打开log
	 * @return 服务器返回的字符串
	 * @throws Exception
	 */
	public static String login(String username, String password,boolean isLog) throws Exception {
        // 初始化httpclient客户端
		HttpClient httpclient = new DefaultHttpClient();
		// 10000 ms to open the connection; a slower server makes execute throw.
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		// 10000 ms read timeout while waiting for response data.
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);
		HttpPost httpost = new HttpPost(SNAPIContants.URL_OAUTH);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		List<NameValuePair> parameterList = getParameterLogin(username, password);
		StringBuffer tesmpSb = new StringBuffer(SNAPIContants.URL_OAUTH);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=").append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		// The elapsed time logged later covers only execute, not building the form.
		long startTime = System.currentTimeMillis();
		HttpResponse response = httpclient.execute(httpost);
		Log.i("SNLoginAPI",response.getStatusLine().toString());
		// Compares the full status-line text, so a 200 reply with another protocol version or
		// reason phrase, such as "HTTP/1.0 200 OK", takes the first branch. When isLog is false,
		// the else branch runs whatever the status.
		if (isLog&&!response.getStatusLine().toString().equals("HTTP/1.1 200 OK")) {
				Log.d("SNLoginAPI",
						"response status : "+ String.valueOf(response.getStatusLine()));
		}else{
			Log.d("Control",
					"response status : 200");
		}
		if (isLog)
			Log.d("SNLoginAPI", "request time is : " + (System.currentTimeMillis() - startTime));

		// 获取网络返回值，获取JSONString(由于网络问题会导致数据不完整，解析JSON的话将会有异常出现)
		HttpEntity entity = response.getEntity();
		// The body is read and returned without any status check, so error pages reach the caller
		// as the result.
		String reuslt = SNGetJSON.getJSONString(entity);
		if (isLog) {
			Log.d("SNLoginAPI", "result:" + reuslt+"---"+ response.getStatusLine().toString());
		}
		// Logged on every call, independent of isLog.
		Log.d("SNLoginAPI", "不管isLog状态，返回:"+isLog);
		return reuslt;
	}

	/**
	 * Builds five pairs in order: client id, response type, username, password and redirect URI.
	 */
	private static List<NameValuePair> getParameterLogin(String username,
			String password) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();

		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_CLIENT_ID, "YOUR_CLIENT_ID"));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_RESPONSE_TYPE, SNAPIContants.RESPONSE_TYPE));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_USERNAME, username));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_PASSWD, password));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_REDIRECT_URI,
				SNAPIContants.REDIRECT_URI));
		return result;
	}
}
