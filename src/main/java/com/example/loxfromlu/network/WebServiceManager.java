/*
 * Keeps a context, a listener and request parameters, and on request starts a new thread that runs
 * this object's run method; each call creates another thread and keeps only the latest in
 * currentRequest.
 */
package com.example.loxfromlu.network;

import android.content.Context;

import com.example.loxfromlu.callback.RequestListener;

public class WebServiceManager implements Runnable{

	/**
	 * 当前WebService请求线程
	 */
	private Thread currentRequest=null;
	/**
	 * 请求参数
	 */
	private WebServiceRequestVo requestVo;
	
	private RequestListener listener;
	
	private Context context;
	
	public WebServiceManager(Context mContext, RequestListener mListener, WebServiceRequestVo vo){
		
		context = mContext;
		listener = mListener;
		requestVo = vo;
	}
	
	/**
	 * 发送请求
	 */
	public void request(){
		currentRequest = new Thread(this);
		currentRequest.start();
	}
	

	@Override
	public void run() {
	}

}
