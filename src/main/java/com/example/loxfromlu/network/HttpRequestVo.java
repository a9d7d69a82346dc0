/*
 * Plain holder for one HTTP request's URL, parameters, JSON body and parser; its fields are set
 * directly.
 */
package com.example.loxfromlu.network;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestVo {

	public Context context;
	public String requestUrl;
	public HashMap<String, String> requestDataMap;
	public JSONParser parser;
	public JSONObject requestJson;
	
}
