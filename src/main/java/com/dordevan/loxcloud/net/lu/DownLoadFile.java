/*
 * Asks the server's upgrade endpoint for version information about the software named by
 * ChangeValue.UPDATA_NAME, and returns the parsed JSON reply. The request sends that name with the
 * type and version fields both set to "0". The helper opens a fresh DefaultHttpClient with a
 * connection timeout. It reads and parses the reply, then shuts the client's connection manager
 * down before returning. Any network or parse failure propagates to the caller as an exception.
 */
package com.dordevan.loxcloud.net.lu;

import com.example.loxfromlu.contans.ChangeValue;
import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAPIPostKeyContants;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

	public class DownLoadFile {
		/**
		 * 从服务器获取版本号
		 * @return
		 * @throws Exception
		 */
		
		
		public static JSONObject getUpdateInfo() throws Exception {
			String url_address="IOTServer/upgrade/query_ver";
			String url=SNAPIContants.BASE_URL+url_address;
			List<NameValuePair> parameterList=new ArrayList<NameValuePair>();
			parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SOFTWARE_NAME, ChangeValue.UPDATA_NAME));
			parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_SOFTWARE_TYPE, "0"));
			parameterList.add(new BasicNameValuePair(SNAPIPostKeyContants.PARAMETER_VERSION, "0"));
			// The whole reply object is returned, so the caller picks out the version fields.
			JSONObject jsonObject=baseRequest(parameterList, url);
			
			return jsonObject;
		}
		/**
		 * 
		 * 向url发送POST请求
		 * @param parameterList
		 * @param url
		 * @return
		 * @throws IOException 
		 * @throws ClientProtocolException 
		 */
		protected static JSONObject baseRequest(List<NameValuePair> parameterList,String url) throws ClientProtocolException, IOException, IllegalStateException, JSONException  {			
			HttpClient httpclient=new DefaultHttpClient();
			//连接时间5秒
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpPost httpost=new HttpPost(url);
			httpost.setEntity(new UrlEncodedFormEntity(parameterList,HTTP.UTF_8));
			HttpResponse response= httpclient.execute(httpost);
			HttpEntity entity=response.getEntity();
			// The body has to be parsed before the shutdown below, because shutting down closes
			// the connection the entity stream reads from.
			JSONObject jsonObject=SNGetJSON.getJsonObject(entity);
			// This releases the per-call client's connections once the reply has been read.
			httpclient.getConnectionManager().shutdown();
			return jsonObject;
		}
	}
