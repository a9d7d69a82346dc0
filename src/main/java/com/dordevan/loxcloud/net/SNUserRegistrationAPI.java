package com.dordevan.loxcloud.net;

import android.util.Log;

import com.example.loxfromlu.bean.SNRegisterResultBean;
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
 * 注册API
 * 
 */
public class SNUserRegistrationAPI {
	private static final String TAG = "SNUserRegistrationAPI";
	private static final String SERVERPATH = SNAPIContants.BASE_URL;

	/**
	 * Delegates to SNForggetPasswdSMSAPI.message_valid and returns its result unchanged.
	 */
	public static String message_valid(String phone, boolean isLog)
			throws ClientProtocolException, IllegalStateException, IOException,
			JSONException {
		return SNForggetPasswdSMSAPI.message_valid(phone, isLog);
	}

	/**
	 * 邮箱注册
	 * 
	 * @param email
	 * @param password
	 * @param type
	 * @param isLog
	 * @return
	 */
	public static SNRegisterResultBean register(String email, String password,
			String type, boolean isLog) throws JSONException, Exception {
		String method = "IOTServer/user/register";
		// The URL is BASE_URL followed directly by the method path; no separator is inserted.
		String url = SERVERPATH + method;

		// A null email leaves the email field out of the posted form. The two trailing nulls fill
		// slots that getParameter_email never adds to the body.
		List<NameValuePair> parameterList = getParameter_email(email, password,
				type, null, null);
		return baseRequest(parameterList, url, isLog);
	}

	/**
	 * 无邮箱注册
	 * 
	 * @param password
	 * @param type
	 * @param isLog
	 * @return
	 */
	public static SNRegisterResultBean register(String password, String type,
			boolean isLog) throws Exception {
		String email = null;

		// Passing a null email makes this the email overload with no email field posted.
		return register(email, password, type, isLog);
	}

	/**
	 * QQ注册
	 * 
	 * @param password
	 * @param type
	 * @param qq_openid
	 * @param user_name
	 * @param isLog
	 * @return
	 */
	public static SNRegisterResultBean register_qq(String password,
			String type, String qq_openid, String user_name, boolean isLog)
			throws Exception {
		String method = "register";
		String url = SERVERPATH + method;

		String email = null;
		List<NameValuePair> parameterList = getParameter_email(email, password,
				type, qq_openid, user_name);
		// getParameter_email leaves out its last two arguments, so the QQ ones are added here.
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_QQ_OPENID, qq_openid));
		parameterList.add(new BasicNameValuePair("user_name", user_name));

		return baseRequest(parameterList, url, isLog);

	}

	/**
	 * 手机注册
	 * 
	 * @param phone
	 * @param password
	 * @param type
	 * @param valid_token
	 * @param valid_code
	 * @param isLog
	 * @return
	 */
	public static SNRegisterResultBean register(String phone, String password,
			String type, String valid_token, String valid_code, boolean isLog)
			throws Exception {
		String method = "register_m";
		String url = SERVERPATH + method;

		// The phone number is posted under PARAMETER_PHONE by getParameter_sms.
		List<NameValuePair> parameterList = getParameter_sms(phone, password,
				type, valid_token, valid_code);
		return baseRequest(parameterList, url, isLog);

	}

	/**
	 * 注册主方法
	 * 
	 * @param parameterList
	 * @param url
	 * @param isLog
	 * @return
	 * @throws IOException
	 * @throws Exception
	 * @throws JSONException
	 */
	private static SNRegisterResultBean baseRequest(
			List<NameValuePair> parameterList, String url, boolean isLog)
			throws IOException, Exception, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);

		// Builds a new list, so the caller's parameter list is never modified.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
		}
		// Encodes the form as UTF-8 so non-ASCII values arrive intact.
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = httpclient.execute(httpost);
		HttpEntity entity = response.getEntity();

		JSONObject jsonObject = SNGetJSON.getJsonObject(entity);
		httpclient.getConnectionManager().shutdown();

		SNRegisterResultBean bean = new SNRegisterResultBean();

		// Success is decided only by the user field being readable. A reply with neither the user
		// field nor the error key throws to the caller.
		try {
			String user_degit = jsonObject
					.getString(SNReturnKeyContants.RESULT_SENSOR_USER_EMAIL);
			bean.setUser_digit(user_degit);
			Log.i(TAG, "注册成功用户名.:" + user_degit);
		} catch (Exception e) {
			// The error branch runs only when the serialized JSON contains the error key text. If
			// error_code or error_description is then missing, the JSONException is thrown out of
			// this catch to the caller.
			if (jsonObject != null
					&& jsonObject.toString().indexOf(
							SNReturnKeyContants.RESULT_ERROR) != -1) {
				String error = jsonObject
						.getString(SNReturnKeyContants.RESULT_ERROR);
				String error_code = jsonObject
						.getString(SNReturnKeyContants.RESULT_ERROR_CODE);
				String error_description = jsonObject
						.getString(SNReturnKeyContants.RESULT_ERROR_DESCRIPTION);
				Log.i(TAG, "注册失败-失败英文信息:" + error);
				Log.i(TAG, "注册失败-失败编码:" + error_code);
				Log.i(TAG, "注册失败-描述信息:" + error_description);

				bean.setError(error);
				bean.setError_code(error_code);
				bean.setError_description(error_description);
			} else {
				throw e;
			}
		}
		return bean;
	}

	/**
	 * 邮箱注册 Get Body
	 * 
	 * @param email
	 * @param password
	 * @param type
	 * @param valid_token
	 * @param valid_code
	 * @return
	 */
	private static List<NameValuePair> getParameter_email(String email,
			String password, String type, String valid_token, String valid_code) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		// Email is optional, but password and type are always added, even when null.
		if (email != null) {
			result.add(new BasicNameValuePair(
					SNAPIPostKeyContants.PARAMETER_EMAIL, email));
		}
		
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_PASSWORD, password));
		
		
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TYPE,
				type));
		return result;
	}

	/**
	 * 短信注册 Get Body
	 * 
	 * @param phone
	 * @param password
	 * @param type
	 * @param valid_token
	 * @param valid_code
	 * @return
	 */
	private static List<NameValuePair> getParameter_sms(String phone,
			String password, String type, String valid_token, String valid_code) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		// Phone is optional. Password, type, token and code are always added, even when null.
		if (phone != null) {
			result.add(new BasicNameValuePair(
					SNAPIPostKeyContants.PARAMETER_PHONE, phone));
		}
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_PASSWORD, password));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TYPE,
				type));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_VALID_TOKEN, valid_token));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_VALID_CODE, valid_code));
		return result;
	}

}
