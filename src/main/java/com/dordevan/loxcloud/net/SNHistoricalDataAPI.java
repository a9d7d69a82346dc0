package com.dordevan.loxcloud.net;

import android.util.Log;

import com.example.loxfromlu.bean.SNHistoricalDataBean;
import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
import com.example.loxfromlu.contans.SNReturnKeyContants;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every query posts to sensors/list_all, and f_type selects the kind: "1" for current status, "2"
 * for history, "3" for timers.
 */
public class SNHistoricalDataAPI {
	private static final String SERVERPATH = SNAPIContants.BASE_URL;

	/**
	 * 获取历史数据
	 * 
	 * @param deviceId
	 *            设备ID 设备序列号
	 * @param sensorId
	 *            灯的ID
	 * @param sensorType
	 *            灯的类型:灯光、窗帘、风速等
	 * @param dataType
	 * @param page
	 *            查询的页码
	 * @param token
	 * @param isLog
	 * @return
	 * @throws Exception
	 */
	public static List<SNHistoricalDataBean> getHistoricalData(String deviceId,
			String sensorId, String sensorType, String dataType, String page,String token,boolean isLog)
			throws Exception {
		// History query. The page is passed through and is sent only when it is not null.
		String f_type="2";
		return baseGetData(deviceId,sensorId,sensorType,dataType,f_type,page,token,isLog);
	}

	/**
	 * 获取实时状态
	 * 
	 * @param deviceId
	 *            设备ID 设备序列号
	 * @param sensorId
	 *            灯的ID
	 * @param sensorType
	 *            灯的类型:灯光、窗帘、风速等
	 * @param dataType
	 * @param token
	 * @param isLog
	 * @return
	 * @throws Exception
	 */
	public static List<SNHistoricalDataBean> getStatusData(String deviceId,
			String sensorId, String sensorType, String dataType, String token,boolean isLog)
			throws Exception {
		String f_type="1";
		// A null page leaves the page field out of the request.
		String page=null;
		return baseGetData(deviceId,sensorId,sensorType,dataType,f_type,page,token,isLog);
	}

	/**获取设备ip
	 * @param deviceId 设备ID 设备序列号
	 * @param sensorType 传感器类型
	 * @param dataType
	 * @param token
	 * @param isLog
	 * @return
	 * @throws Exception
	 */
	public static SNHistoricalDataBean getDeviceIP(String deviceId, String sensorType,
			String dataType, String token, boolean isLog)throws Exception {
			// The IP query is a status query with the fixed sensor ID "999", and only the first
			// returned entry is used.
			String sensorId=SNAPIContants.sensor_id_ip;
			String f_type="1";
			String page=null;
			List<SNHistoricalDataBean> list =baseGetData(deviceId,sensorId,sensorType,dataType,f_type,page,token,isLog);
			// An empty list gives null. When the response holds only an error, the error bean is
			// the first item and is returned.
			if(list!=null&&list.size()>0)
			return list.get(0);
			else return null;
	}
	
	
	/**
	 * 获取定时信息
	 * @param deviceId 设备ID 设备序列号
	 * @param sensorId 灯的ID
	 * @param sensorType 传感器类型
	 * @param token
	 * @param isLog
	 * @return
	 * @throws Exception
	 */
		public static List<SNHistoricalDataBean> getTimer(String deviceId,
				String sensorId, String sensorType,String token,boolean isLog)
				throws Exception {
			// Timer query: no data type, f_type "3" and always page "1".
			String dataType=null;
			String f_type="3";
			String page="1";
			return baseGetData(deviceId,sensorId,sensorType,dataType,f_type,page,token,isLog);
		}
	
	/**通用查询传感器数据的方法
	 * @param deviceId
	 * @param sensorId
	 * @param sensorType
	 * @param dataType
	 * @param f_type
	 * @param page
	 * @param token
	 * @param isLog
	 * @return
	 * @throws Exception
	 */
	private static List<SNHistoricalDataBean> baseGetData(String deviceId,
			String sensorId, String sensorType, String dataType,String f_type, String page,String token,boolean isLog)
			throws Exception {
		String method = "/IOTServer/sensors/list_all";
		List<SNHistoricalDataBean> list =new ArrayList<SNHistoricalDataBean>();
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(SERVERPATH + method);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		List<NameValuePair> parameterList = getParameterList_getData(deviceId,
				sensorId,sensorType,dataType,f_type,page,token);
		StringBuffer tesmpSb = new StringBuffer(SERVERPATH + method);
		tesmpSb.append("?");
		for (NameValuePair tempNameValuePair : parameterList) {
			nvps.add(tempNameValuePair);
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append(tempNameValuePair.getValue());
			tesmpSb.append("&");
		}
		Log.d("aaa","request url is: "+ SERVERPATH + method);
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = httpclient.execute(httpost);

		// 判断返回的数据是否合法，成功下载回数据做相应的处理，失败后跳出
		HttpEntity entity = response.getEntity();
		// The body can be read only once: the array step reads it and the error step reuses it.
		String body = null;
		// Failures while reading or parsing the array are only logged. The list keeps whatever
		// entries were added before the failure.
		try {
			// 获取网络返回值，获取JSON(由于网络问题会导致数据不完整，解析JSON的话将会有异常出现)
			body = SNGetJSON.getJSONString(entity);
			JSONArray array = SNGetJSON.getJsonArray(body);
			Log.i("LoginActivity", "array:"+array.length());
				for (int i = 0; i < array.length(); i++) {
					// Each element must be an object holding the data value key. Otherwise the
					// loop ends in the catch below and later elements are dropped.
					JSONObject jsonObject= (JSONObject) array.opt(i);
					String reuslt = jsonObject.getString(SNReturnKeyContants.RESULT_DATA_VALUE);
					SNHistoricalDataBean dataBean = new SNHistoricalDataBean();
					dataBean.setValue(reuslt);
					list.add(dataBean);
					Log.i("LoginActivity", "灯数据:"+reuslt);
				}
		} catch (Exception e) {
			Log.i("LoginActivity", "错误原因"+e.toString());
		} finally {
			// 返回数据中含有错误描述时，把错误信息保存到bean中
			try {
				// This runs after the array step whether or not that step succeeded.
				// An error bean is appended after any data beans, so callers have to check entries
				// for error fields. Any exception here is swallowed, so a malformed error body
				// adds nothing.
				if (body != null
						&& body
								.indexOf("error_description") != -1) {
					SNHistoricalDataBean errorBean = new SNHistoricalDataBean();
					JSONObject jsonObject = new JSONObject(body);
					String error_code = jsonObject
							.getString(SNReturnKeyContants.RESULT_ERROR_CODE);
					String error = jsonObject.getString(SNReturnKeyContants.RESULT_ERROR);
					String error_description = jsonObject
							.getString(SNReturnKeyContants.RESULT_ERROR_DESCRIPTION);

					errorBean.setError(error);
					errorBean.setError_code(error_code);
					errorBean
							.setError_description(error_description);
					list.add(errorBean);
				}
			} catch (Exception ex) {
			}
		}
		return list;
	}

	/**
	 * Sensor ID and type are always added, even when null. Data type and page are added only when
	 * they are not null.
	 */
	private static List<NameValuePair> getParameterList_getData(
			String deviceId, String sensorId, String sensorType, String dataType, String f_type,
			String page, String token) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_ACCESS_TOKEN, token));
		result.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_FORMAT,
				"json"));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_TIMESTAMP,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_DEVICE_ID, deviceId));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_SENSOR_ID, sensorId));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_SENSOR_TYPE, sensorType));
		if (dataType != null)
			result.add(new BasicNameValuePair(
					SNAPIPostKeyContants.PARAMETER_DATA_TYPE,dataType));
		result.add(new BasicNameValuePair(
				SNAPIPostKeyContants.PARAMETER_F_TYPE, f_type));
		if (page != null)
			result.add(new BasicNameValuePair(
					SNAPIPostKeyContants.PARAMETER_PAGE, page));
		return result;
	}
}
