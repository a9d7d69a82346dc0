/*
 * Sends device add, rename and delete requests to the server as form-encoded POSTs and turns each
 * reply into an SNAddDeviceResultBean. The three public methods each pick an action name and pass
 * null for any field they do not send. They all hand off to editDevice, which builds the
 * parameters through getParameterEditDevice, posts them with a new HttpClient, and maps the HTTP
 * status and JSON body into the bean. No state is shared between calls apart from the constant
 * base path.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNAddDeviceResultBean;
import com.example.loxfromlu.contans.SNReturnKeyContants;
import com.example.loxfromlu.contans.SNReturnValueContants;
import com.example.loxfromlu.utils.SNGetJSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 设备添加和设备编辑
 */
public class SNEditDeviceAPI {

	/**
	 * Ends with "/", so appending the action name gives BASE_URL + "IOTServer/devices/add",
	 * ".../edit" or ".../del".
	 */
	private static final String SERVERPATH = SNAPIContants.BASE_URL+"IOTServer/devices/";

	/**
	 * 添加设备
	 * 
	 * @param deviceId
	 *            设备序列号
	 * @param deviceTitle
	 *            设备名称
	 * @param deviceType
	 *            设备类型
	 * @param token
	 * @param isLog
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static SNAddDeviceResultBean addDevice(String deviceId,
			String deviceTitle, String deviceType, String token, boolean isLog)
			throws ClientProtocolException, IOException, JSONException {
		// The add action sends the title, and sends the type when it is non-null.
		String method="add";
		return editDevice(method, deviceId, deviceTitle, deviceType, token,
				isLog);
	}

	/**
	 * 编辑设备名称
	 * 
	 * @param deviceId
	 *            设备ID
	 * @param deviceTitle
	 *            设备名称
	 * @param token
	 * @param isLog
	 * @return
	 * @throws Exception
	 */
	public static SNAddDeviceResultBean changeDeviceName(String deviceId,
			String deviceTitle, String token, boolean isLog) throws Exception {
		String method="edit";
		// A null type keeps the type pair out of the request, so a rename posts only the token,
		// format, timestamp, device id and title.
		String deviceType=null;
		return editDevice(method, deviceId, deviceTitle, deviceType, token,
				isLog);
	}

	/**
	 * 删除设备
	 * 
	 * @param deviceId
	 *            设备Id
	 * @param token
	 * @param isLog
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static SNAddDeviceResultBean deleteDevice(String deviceId,
			String token, boolean isLog) throws ClientProtocolException,
			IOException, JSONException {
		String method="del";
		// With title and type both null, a delete posts just four pairs: token, format, timestamp
		// and device id.
		String deviceTitle = null;
		String deviceType = null;
		return editDevice(method, deviceId, deviceTitle, deviceType, token,
				isLog);
	}

	/**
	 * 编辑设备，添加设备，编辑设备名称，删除设备
	 * 
	 * @param method
	 *            编辑的方法
	 * @param deviceId
	 *            设备序列号
	 * @param deviceTitle
	 *            设备名称
	 * @param deviceType
	 *            设备类型
	 * @param token
	 * @param isLog
	 *            是否打开log
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	private static SNAddDeviceResultBean editDevice(String method,
			String deviceId, String deviceTitle, String deviceType,
			String token, boolean isLog) throws ClientProtocolException,
			IOException, JSONException {

		HttpClient httpclient = new DefaultHttpClient();
		// The action name chosen by the public caller selects the endpoint path.
		HttpPost httpost = new HttpPost(SERVERPATH+method);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		List<NameValuePair> parameterList = getParameterEditDevice(deviceId,deviceTitle,deviceType,token);
		StringBuffer tesmpSb = new StringBuffer(SERVERPATH+method);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		// UTF-8 form encoding lets non-ASCII device titles reach the server intact.
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		// Blocks until the server answers. Network failures surface to the caller as IOException
		// or ClientProtocolException.
		HttpResponse response = httpclient.execute(httpost);

		// 判断返回的数据是否合法，成功下载回数据做相应的处理，失败后跳出
		SNAddDeviceResultBean addDeviceResultBean = new SNAddDeviceResultBean();
		// Only status 200 counts as success. Any other status gives a failure bean with code "440"
		// and the status line as its description, and the body is not read.
		if (response.getStatusLine().getStatusCode() != 200) {
			addDeviceResultBean.setResult(SNReturnValueContants.ADD_RESULT_V_FALSE);
			addDeviceResultBean.setError_description(response.getStatusLine().toString());
			addDeviceResultBean.setError_code("440");
		}else{
			// 获取网络返回值，获取JSON(由于网络问题会导致数据不完整，解析JSON的话将会有异常出现)
			HttpEntity entity = response.getEntity();
			// A body that cannot be parsed throws JSONException to the caller, so no failure bean
			// is built in that case.
			JSONObject jsonObject = SNGetJSON.getJsonObject(entity);

			// 判断返回数据中是否包含result,如果包含,表明设备是添加成功的，否则设备是添加失败的
			if (!jsonObject.has(SNReturnKeyContants.RESULT_ADD_RESULT)) {
				// A missing result key counts as failure. The error description and code are then
				// read from the body, and getString throws JSONException if either key is also
				// absent.
				addDeviceResultBean.setResult(SNReturnValueContants.ADD_RESULT_V_FALSE);
				addDeviceResultBean.setError_description(jsonObject
						.getString(SNReturnKeyContants.RESULT_ADD_ERROR_DPN));
				addDeviceResultBean
						.setError_code(jsonObject.getString(SNReturnKeyContants.RESULT_ADD_ERROR_CODE));
			} else {
				// 获取返回数据中是否添加成功
				String reuslt = jsonObject.getString(SNReturnKeyContants.RESULT_ADD_RESULT);
				// 将网络返回的数据保存到bean中
				addDeviceResultBean.setResult(reuslt);
			}
		}
		// Releases this call's connections. Each request uses its own client, so nothing is kept
		// open between calls.
		httpclient.getConnectionManager().shutdown();

		return addDeviceResultBean;
	}

	/**
	 * Always adds token, format "json", a local-time timestamp such as "2000-01-01 12:00:00", and
	 * device id, in that order. Title and type follow only when non-null, giving six pairs for an
	 * add with a type, five for a rename, and four for a delete.
	 */
	private static List<NameValuePair> getParameterEditDevice(String deviceId,String deviceTitle,String deviceType,String token) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT, "json"));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_TIMESTAMP, new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date())));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_ID,deviceId));
		// A null title adds no pair at all rather than an empty value.
		if(deviceTitle!=null)
			result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_TITLE,deviceTitle));
		if(deviceType!=null)
			result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_DEVICE_TYPE,deviceType));
		return result;
	}
}
