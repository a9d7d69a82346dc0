/*
 * Sends account changes (password, username, email) and password recovery requests to the server's
 * user endpoints. Each public method assembles its own parameter list and method path and hands
 * both to baseRequest. baseRequest posts the form and reduces the JSON reply to one string. The
 * three account-changing calls send token, format and timestamp, while forgotPassword sends only
 * the email. The string returned is the server's result value, its error value, or "false" when
 * neither can be read.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.utils.MD5Signature;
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
import org.json.JSONObject;

public class SNUserConfigurationAPI
{
	/**
	 * Ends in a slash so each method name is appended directly, e.g. BASE_URL + "user/" +
	 * "changepassword".
	 */
	private final static String SERVERPATH = SNAPIContants.BASE_URL + "user"
			+ "/";

	public static String changePassword(String oldPassword, String password,
			String token, boolean isLog) throws Exception
	{
		String method = "changepassword";
		String url = SERVERPATH + method;
		// Both passwords pass through MD5Signature.md5Signature before they are added, so only the
		// returned values go into the request.
		oldPassword = MD5Signature.md5Signature(oldPassword);
		password = MD5Signature.md5Signature(password);
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN,
				token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		// Timestamp is the local clock at call time in yyyy-MM-dd HH:mm:ss, the same format the
		// other requests use.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_OLD_PASSWORD,
				oldPassword));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_PASSWORD,
				password));
		return baseRequest(parameterList, url, isLog);
	}

	public static String changeUsername(String newName, String token,
			boolean isLog) throws Exception
	{
		String method = "changename";
		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN,
				token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_NAME,
				newName));

		return baseRequest(parameterList, url, isLog);
	}

	public static String changeEmail(String newEmail, String token,
			boolean isLog) throws Exception
	{
		String method = "changeemail";
		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN,
				token));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_EMAIL,
				newEmail));
		return baseRequest(parameterList, url, isLog);
	}

	public static String forgotPassword(String email, boolean isLog)
			throws Exception
	{
		String method = "forgotpwd";
		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		// No token, format or timestamp here: the email is the only parameter, so this call needs
		// no access token.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_EMAIL,
				email));
		return baseRequest(parameterList, url, isLog);
	}

	@SuppressWarnings("resource")
	private static String baseRequest(List<NameValuePair> parameterList,
			String url, boolean isLog) throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Builds a name=value&... query-string copy of the parameters with a trailing ampersand;
		// the request carries them only in the POST body.
		StringBuffer tesmpSb = new StringBuffer(url);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList)
		{
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		// Pairs are URL-encoded as UTF-8, so non-ASCII names or emails survive the form encoding.
		httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httpost);
		HttpEntity entity = response.getEntity();
		JSONObject jsonObject = SNGetJSON.getJsonObject(entity);
		// Stays "false" when the reply has neither the result key nor a readable error entry.
		String result = "false";
		try
		{
			// When the reply object holds the result key, its value is returned as is.
			result = jsonObject
					.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
		} catch (Exception e)
		{
			// Without a result key, the reply text is searched for the error key's string; on a
			// match that key's value becomes the result, and if getString cannot find it as a
			// top-level key the exception leaves baseRequest.
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1)
			{
				result = jsonObject
						.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}
		return result;
	}
}
