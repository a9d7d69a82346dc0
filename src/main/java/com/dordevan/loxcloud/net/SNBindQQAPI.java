/*
 * Wraps three QQ account calls. Each posts a form through the inherited baseRequest to a user
 * method under SNAPIContants.BASE_URL and reduces the JSON reply to one string. bindQQ and
 * unbindQQ send the access token, format and timestamp and read the result key. checkBindQQ sends
 * only the QQ openid and reads the user digit key. When the key is missing, every method falls
 * back to the error value if the error key text appears in the reply, and otherwise returns
 * "false".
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
 * 绑定qq的API操作
 * 
 */
public class SNBindQQAPI extends SNForggetPasswdSMSAPI {
	private static final String TAG = "SNBindQQAPI";
	
	private static final String SERVERPATH  = SNAPIContants.BASE_URL;

	/**
	 * 将第三方qq帐户绑定到目前user的账户，点击qq绑定时调用
	 * @param email
	 *            电子邮件
	 * @param qq_openid
	 *            来自qq的令牌，唯一标识qq用户。
	 * @param token
	 *            当前用户的token
	 * @param isLog
	 *            是否打印输出log
	 * @return
	 * @throws Exception
	 */
	public static String bindQQ(final String email, String qq_openid,
			String token, boolean isLog) throws Exception {
		String method = "user/bind_qq";

		String result = "false";

		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<>();
		// Email is optional: a null email leaves the email field out of the form entirely instead
		// of sending it empty.
		if (email != null) {
			parameterList.add(new BasicNameValuePair(
					SNAPIPostKeyContants.PARAMETER_EMAIL, email));
		}
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_QQ_OPENID, qq_openid));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date())));

		final JSONObject jsonObject = baseRequest(parameterList, url, isLog);
		try {
			result = jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
		} catch (Exception e) {
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1) {
				// Unlike the other two methods, bindQQ prefixes the error value, so a reply
				// carrying error X returns "error:X", which callers can tell apart from a result
				// value.
				result = "error:"+jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}
		Log.i(TAG, "SNBindQQAPI---->"+jsonObject.toString()+"result:"+result);
		return result;
	}

	/**
	 * 校验QQ的绑定情况
	 * @param qq_openid
	 * @param isLog
	 * @return 返回的user_digit或错误信息
	 * @throws Exception
	 */
	public static String checkBindQQ(String qq_openid, boolean isLog) throws Exception{
		String method = "user/check_qqbind";

		String result = "false";

		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<>();
		
		// Only the openid is posted, with no access token, format or timestamp.
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_QQ_OPENID, qq_openid));

		final JSONObject jsonObject = baseRequest(parameterList, url, isLog);
		try {
			// When the reply lacks the user digit, the error value or "false" is returned instead,
			// so callers must tell these apart by content.
			result = jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_USER_DIGIT);
		} catch (Exception e) {
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1) {
				result = jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}
		Log.i(TAG, "SNBindQQAPI---->"+jsonObject.toString()+"result:"+result);
		return result;
	}
	
	/**
	 * 解除当前用户的关联qq帐户
	 * @param token
	 *            当前的token
	 * @param isLog
	 * @return 返回的代表成功与否
	 * @throws Exception
	 */
	public static String unbindQQ(String token, boolean isLog) throws Exception{
		String method = "user/unbind_qq";

		String result = "false";

		String url = SERVERPATH + method;
		List<NameValuePair> parameterList = new ArrayList<>();
		
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		parameterList.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date())));
		
		// Unlike bindQQ and checkBindQQ, this call writes no log line.
		final JSONObject jsonObject = baseRequest(parameterList, url, isLog);

		try {
			result = jsonObject.getString(SNReturnKeyContants.RESULT_SENSOR_RESULT);
		} catch (Exception e) {
			if (jsonObject.toString().indexOf(SNReturnKeyContants.RESULT_ERROR) != -1) {
				result = jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
			}
		}

		return result;
	}
	
	

}
