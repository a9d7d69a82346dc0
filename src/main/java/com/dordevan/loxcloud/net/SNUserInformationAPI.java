/*
 * Reads the signed-in user's profile from the user info endpoint and returns one field at a time.
 * Each of the three public getters calls baseInfo, which posts token, format and timestamp, parses
 * the JSON object and fills a UserInfoBean. Every getter therefore makes its own request, so
 * reading all three fields takes three round trips. A null bean, from a non-200 status or a null
 * parse result, becomes a null field value.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.bean.UserInfoBean;
import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class SNUserInformationAPI
{

	/**
	 * No trailing slash: this is the full endpoint, posted to without a method suffix.
	 */
	private final static String SERVERPATH = SNAPIContants.BASE_URL + "user"
			+ "/" + "info";

	public static String getEmailUserOnBind(String token, boolean isLog) throws Exception
	{
		UserInfoBean userinfo = baseInfo(token, isLog);
		String email = null;
		if (userinfo != null)
		{
			email = userinfo.getEmail();
		}
		return email;
	}

	public static String getNickname(String token, boolean isLog)
			throws Exception
	{

		UserInfoBean userinfo = baseInfo(token, isLog);
		String nickname = null;
		if (userinfo != null)
		{
			nickname = userinfo.getNickname();
		}
		return nickname;
	}

	public static String getUsername(String token, boolean isLog)
			throws Exception
	{

		UserInfoBean userinfo = baseInfo(token, isLog);
		String username = null;
		if (userinfo != null)
		{
			username = userinfo.getUsername();
		}
		return username;
	}

	private static UserInfoBean baseInfo(String token, boolean isLog)
			throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(SERVERPATH);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		List<NameValuePair> parameterList = getParameter(token);
		StringBuffer tesmpSb = new StringBuffer(SERVERPATH);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList)
		{
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httpost);
		// Any non-200 status ends the call with null after shutting the client down, so such
		// replies never reach the JSON parser.
		if (response.getStatusLine().getStatusCode() != 200)
		{
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		// The body is parsed before the connection manager is shut down, because the entity is
		// read from the still open connection.
		JSONObject jsonobject = SNGetJSON.getJsonObject(response.getEntity());
		httpclient.getConnectionManager().shutdown();
		// The bean is created up front and replaced by null when parsing gives null; a present
		// object must hold all three keys, since getString throws on any missing one.
		UserInfoBean userinfo = new UserInfoBean();
		if (jsonobject != null)
		{
			String username = jsonobject
					.getString(SNReturnKeyContants.RESULT_USER_NAME);
			String nickname = jsonobject
					.getString(SNReturnKeyContants.RESULT_USER_NICK_NAME);
			String email = jsonobject
					.getString(SNReturnKeyContants.RESULT_USER_EMAIL);
			userinfo.setUsername(username);
			userinfo.setNickname(nickname);
			userinfo.setEmail(email);
		} else
		{
			userinfo = null;
		}
		return userinfo;
	}

	private static List<NameValuePair> getParameter(String token)
	{
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN,
				token));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		// Timestamp is the local clock at call time in yyyy-MM-dd HH:mm:ss, so each getter's
		// request carries its own time.
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return result;
	}

}
