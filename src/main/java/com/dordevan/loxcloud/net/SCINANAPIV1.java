/*
 * Sends a form-encoded POST to a server path plus an API method and returns the response body as a
 * string. The shorter overload calls the longer one with zero timeouts, and a zero timeout keeps
 * the client's default. Before sending, a query-style URL is printed that shows every parameter
 * name but masks each value with asterisks. Each call creates a new DefaultHttpClient and shuts
 * down its connection manager once the body has been read, so no connection is shared between
 * calls.
 */
package com.dordevan.loxcloud.net;

import com.example.loxfromlu.utils.SNGetJSON;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class SCINANAPIV1 {
	/**
	 * 基本的API访问，使用默认的超时时间
	 * @param isDebug 是否为debug模式
	 * @param SERVERPATH 服务器的path
	 * @param method　　API的子链接
	 * @param parameterList 参数列表
	 * @return 返回的结果的字符串
	 * @throws ClientProtocolException　　ClientProtocolException
	 * @throws IOException IOException
	 */
	static String baseAPI(boolean isDebug, String SERVERPATH,
			String method, List<NameValuePair> parameterList) throws ClientProtocolException, IOException{
		
		// Zero for both timeouts tells the full overload to leave the client defaults untouched.
		return baseAPI(isDebug, SERVERPATH,
				method, parameterList, 0, 0);
	}
	/**
	 * 基本的API访问，可以设置超时时间
	 * @param isDebug 是否为debug模式
	 * @param SERVERPATH 服务器的path
	 * @param method　　API的子链接
	 * @param parameterList 参数列表
	 * @param connection_timeout 连接超时时间
	 * @param so_timeout Socket阻塞超时时间
	 * @return 返回的结果的字符串
	 * @throws ClientProtocolException　　ClientProtocolException
	 * @throws IOException IOException
	 */
	static String baseAPI(boolean isDebug, String SERVERPATH,
			String method, List<NameValuePair> parameterList,
			long connection_timeout, long so_timeout) throws ClientProtocolException, IOException{
		// For parameters a and b the printed line reads path?a=***&b=***&, with a trailing
		// ampersand. Only the names are revealed.
		StringBuffer tesmpSb = new StringBuffer(SERVERPATH + method);
		tesmpSb.append("?");
		
		// 参数值（含token）不输出到日志
		for (NameValuePair tempNameValuePair : parameterList) {
			tesmpSb.append(tempNameValuePair.getName()).append("=")
					.append("***");
			tesmpSb.append("&");
		}
		System.out.println("baseAPI url====" + tesmpSb.toString());

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httost = new HttpPost(SERVERPATH + method);
		
		//设置超时
		if (connection_timeout != 0) {
			// The long is narrowed to int because this HttpClient parameter holds an Integer
			// number of milliseconds.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) connection_timeout);
		}
		
		if (so_timeout != 0) {
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int) so_timeout);
		}
		// Parameter values travel in the UTF-8 form body, not in the URL that is posted to.
		httost.setEntity(new UrlEncodedFormEntity(parameterList, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httost);
		
		HttpEntity entity = response.getEntity();
		//获取值
		String result = SNGetJSON.getJSONString(entity);
		// The body is read into result before shutdown, because shutting down the manager releases
		// the connection the entity streams from.
		httpclient.getConnectionManager().shutdown();
		return result;
	}
}
