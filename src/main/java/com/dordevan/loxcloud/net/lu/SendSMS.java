/*
 * Asks the server to handle an SMS message for a mobile number. sms_valid sends the number, a
 * fixed custom type and a caller-chosen message type as a form to the message_valid endpoint. It
 * then returns the result field from the JSON reply. baseRequest posts the form in UTF-8 and
 * parses the body through SNGetJSON, using a fresh client each time. No state is shared between
 * calls.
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

public class SendSMS {
	
	public static String sms_valid(String phone, String type) throws Exception {
		String method = "IOTServer/user/message_valid";
		// Plain string join, so BASE_URL needs a trailing '/' to make a valid path.
		String url = SNAPIContants.BASE_URL + method;

		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_MOBILE, phone));
		// The custom type is always ChangeValue.SMS_USERTYPE, the same value Register sends as the
		// user type.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_CUSTOM_TYPE, ChangeValue.SMS_USERTYPE));
		// The type argument is passed through unchecked; the server decides which message types it
		// accepts.
		parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_MSG_TYPE, type));

		JSONObject jsonObject = baseRequest(parameterList, url);
		// If the reply has no such key, getString throws JSONException, and the caller receives
		// it.
		return jsonObject.getString(SNReturnKeyContants.RESULT_SMS_RESULT);
	}
	
	protected static JSONObject baseRequest(List<NameValuePair> parameterList, String url)
			throws ClientProtocolException, IOException, IllegalStateException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);
		httpost.setEntity(new UrlEncodedFormEntity(parameterList, "UTF-8"));
		HttpResponse response = httpclient.execute(httpost);
		HttpEntity entity = response.getEntity();
		JSONObject jsonObject = SNGetJSON.getJsonObject(entity);
		return jsonObject;
	}
}
