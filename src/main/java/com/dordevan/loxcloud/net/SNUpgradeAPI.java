/*
 * Asks the server's app update endpoint about a build for a given OS, client type and version, and
 * parses the reply into an UpgradeBean. update gets its three form parameters from
 * getParameterList_getupdate and posts them with ten-second connect and read timeouts. It then
 * reads six fields from the returned JSON object. The per-call client is shut down before
 * returning, so nothing is kept between calls.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.contans.UpgradeBean;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class SNUpgradeAPI
{
	private final static String SERVERPATH = SNAPIContants.BASE_URL
			+ "app/update";

	public static UpgradeBean update(String os, String ctype, String version,boolean isLog)
			throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(SERVERPATH);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		List<NameValuePair> parameterList = getParameterList_getupdate(os,
				ctype, version);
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
		// Both timeouts are in milliseconds: a server that does not connect or answer within 10
		// seconds makes execute throw rather than block.
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);
		HttpResponse response = httpclient.execute(httpost);
		UpgradeBean bean = null;
		// Any status other than 200 returns null rather than throwing, so callers must treat null
		// as no update information.
		if (response.getStatusLine().getStatusCode() == 200)
		{
			HttpEntity entity = response.getEntity();

			JSONObject jsonObject = SNGetJSON.getJsonObject(entity);

			// A null object from SNGetJSON also leaves bean null; a present object must carry all
			// six keys, since getString throws on a missing one and the exception goes to the
			// caller.
			if (jsonObject != null)
			{
				bean = new UpgradeBean();
				String versionString = jsonObject
						.getString(SNReturnKeyContants.RESULT_UPGRADE_VERSION);
				String utype = jsonObject
						.getString(SNReturnKeyContants.RESULT_UPGRADE_UTYPE);
				String content = jsonObject
						.getString(SNReturnKeyContants.RESULT_UPGRADE_CONTENT);
				String url = jsonObject
						.getString(SNReturnKeyContants.RESULT_UPGRADE_URL);
				String ctypeString = jsonObject
						.getString(SNReturnKeyContants.RESULT_UPGRADE_CTYPE);
				String time = jsonObject
						.getString(SNReturnKeyContants.RESULT_UPGRADE_UPDATE_TIME);
				bean.setVersion(versionString);
				bean.setUtype(utype);
				bean.setContent(content);
				bean.setUrl(url);
				bean.setCtype(ctypeString);
				bean.setTime(time);
			}
		}
		// Reached on both the 200 and non-200 paths, releasing this call's connection manager.
		httpclient.getConnectionManager().shutdown();
		return bean;
	}

	private static List<NameValuePair> getParameterList_getupdate(String os,
			String ctype, String version)
	{
		// Order is os, ctype, version, each value sent exactly as passed in.
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_OS, os));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_CTYPE, ctype));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_VERSION, version));
		return result;
	}
}
