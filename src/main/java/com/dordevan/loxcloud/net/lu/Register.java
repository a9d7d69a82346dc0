/*
 * Registers a user by phone number. The method sends the phone, password, SMS code and a fixed
 * user type as a form to the register endpoint, reads the JSON reply and returns one string field
 * from it. baseRequest does the network work: it posts the UTF-8 form and hands the response body
 * to SNGetJSON. Nothing is kept between calls.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.contans.ChangeValue;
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

public class Register {
	public static String registerfromphone(String phone, String password,String smscode) throws Exception {
		String method = "IOTServer/user/register";//注册
		// The path is joined straight onto BASE_URL with no separator, so BASE_URL must end in '/'
		// for the URL to be valid.
		String url = SNAPIContants.BASE_URL + method;

		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_PHONE, phone));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_PASSWORD, password));
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SMSCODE, smscode));
		// The user type is not a parameter; every registration sends ChangeValue.SMS_USERTYPE.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_USERTYPE, ChangeValue.SMS_USERTYPE));

		JSONObject jsonObject = baseRequest(parameterList, url);
		// getString throws JSONException if the key is missing, and that goes out to the caller
		// through the declared Exception.
		return jsonObject.getString(SNReturnKeyContants.RESULT_PHONE);
	}

	protected static JSONObject baseRequest(List<NameValuePair> parameterList, String url)
			throws ClientProtocolException, IOException, IllegalStateException, JSONException {
		// A new client is built on each call, so requests share no connections or cookies.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);
		// UTF-8 encoding keeps non-ASCII field values intact in the form body.
		httpost.setEntity(new UrlEncodedFormEntity(parameterList, "UTF-8"));
		HttpResponse response = httpclient.execute(httpost);
		HttpEntity entity = response.getEntity();
		JSONObject jsonObject = SNGetJSON.getJsonObject(entity);
		return jsonObject;
	}
}
