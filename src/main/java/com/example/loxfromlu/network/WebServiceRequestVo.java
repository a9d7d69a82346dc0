/*
 * Plain holder for a web-service method name, its parameters and a context.
 */
package com.example.loxfromlu.network;

import android.content.Context;

import java.util.HashMap;

public class WebServiceRequestVo {

	public Context context;
	public String methodName;
	public HashMap<String, Object> requestDataMap;
	
}
