/*
 * Posts an SMS verification token and code, together with the user's access token, to
 * user/bind_mobile through the inherited baseRequest. It then reduces the JSON reply to one
 * string. If the reply has a result value, that value is returned. Otherwise the error value is
 * returned when the error key's text appears in the reply. Failing both, the string "false" is
 * returned.
 */
package com.dordevan.loxcloud.net;

import android.util.Log;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定手机号码的操作
 * 
 */
public class SNBindMobileAPI extends SNForggetPasswdSMSAPI {
	private static final String TAG = "SNBindMobileAPI";
	
	private static final String SERVERPATH  = SNAPIContants.BASE_URL;

	/**
	 * 校验手机短信验证码，并将手机号码绑定到用户名下
	 * 绑定号码即需要，在之前进行获得renzheng_code的操作
	 * @param valid_token
	 *            renzheng_code认证码
	 * @param valid_code
	 *            短信收到的validCode
	 * @param token
	 *            user的token
	 * @param isLog
	 *            是否输出日志
	 * @return 成功与否的api
	 * @throws Exception
	 */
	public static String bindMobile(String valid_token,
			String valid_code, String token, boolean isLog) throws Exception {
		String method = "user/bind_mobile";

		// Stays "false" when the reply has neither the result key nor the error key text.
		String result = "false";

		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<>();
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_VALID_TOKEN, valid_token));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_VALID_CODE, valid_code));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		// The timestamp is formatted at call time with second precision in the default time zone.
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date())));

		final JSONObject jsonObject = baseRequest(parameterList, url, isLog);

		try {
			result = jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
		} catch (Exception e) {
			// The check scans the whole serialized object. When the key text is found, its value
			// replaces "false", and a JSONException from that getString leaves the method.
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1) {
				result = jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}

		Log.i(TAG, "result:"+result+"jsonObject:"+jsonObject);

		return result;
	}

}
