/*
 * Sends one HTTP request on a new thread and reports the outcome to the RequestListener from that
 * thread, not from the UI thread. getRequeest or postRequest records the method and starts the
 * thread. run checks the network, then sends the requestDataMap pairs as a query string or form
 * body with 10 s connect and read timeouts. A 200 body goes to requestVo.parser. Every handled
 * outcome ends in one listener event: no network, network error, data error, or success with the
 * parsed map.
 */
package com.example.loxfromlu.network;
// GET/POST of an HttpRequestVo, reported through RequestListener (BaseFragmentActivity.getDataFromServer).

import android.content.Context;

import com.example.loxfromlu.callback.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpManager implements Runnable{

	private static final int TYPE_GET = 1;

	private static final int TYPE_POST = 2;

	/**
	 * 当前Http请求线程
	 */
	private Thread currentRequest=null;
	/**
	 * 请求参数
	 */
	private HttpRequestVo requestVo;

	private RequestListener listener;

	private Context context;

	private int requestType;

	public HttpManager(Context mContext, RequestListener mListener, HttpRequestVo vo){

		context = mContext;
		listener = mListener;
		requestVo = vo;
	}

	/**
	 * GET请求
	 */
	public void getRequeest(){
		requestType = TYPE_GET;
		currentRequest = new Thread(this);
		currentRequest.start();
	}

	/**
	 * POST请求
	 */
	public void postRequest(){
		requestType = TYPE_POST;
		currentRequest = new Thread(this);
		currentRequest.start();
	}

	@Override
	public void run() {
		// With no network nothing is sent, and EVENT_NOT_NETWORD is the only event.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			listener.action(RequestListener.EVENT_NOT_NETWORD, null);
			return;
		}
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

		String body;
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// A null map sends no parameters.
			if (requestVo.requestDataMap != null) {
				for (Map.Entry<String, String> entry : requestVo.requestDataMap.entrySet()) {
					nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			HttpUriRequest request;
			if (requestType == TYPE_GET) {
				String url = requestVo.requestUrl;
				// Example: "…/list" with {a=1} becomes "…/list?a=1", and "…/list?x=2" becomes
				// "…/list?x=2&a=1". Values are UTF-8 URL-encoded.
				if (!nvps.isEmpty()) {
					url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nvps, "UTF-8");
				}
				request = new HttpGet(url);
			} else {
				HttpPost httpost = new HttpPost(requestVo.requestUrl);
				httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				request = httpost;
			}
			HttpResponse response = httpclient.execute(request);
			// Any status other than 200 is a data error, and the body is never read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				listener.action(RequestListener.EVENT_GET_DATA_EEEOR, null);
				return;
			}
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			listener.action(RequestListener.EVENT_NETWORD_EEEOR, null);
			return;
		} finally {
			// Runs on every exit from the try, including the early returns, so the client is
			// always shut down before the body is parsed.
			httpclient.getConnectionManager().shutdown();
		}

		HashMap<String, Object> result;
		try {
			// JSONParser reads result/code; a body it cannot read is a data error.
			result = requestVo.parser.parseJSON(body);
		} catch (Exception e) {
			e.printStackTrace();
			listener.action(RequestListener.EVENT_GET_DATA_EEEOR, null);
			return;
		}
		// Success carries the map the parser built.
		listener.action(RequestListener.EVENT_GET_DATA_SUCCESS, result);
	}

}
