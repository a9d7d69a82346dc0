/*
 * Reads the body of an HTTP response entity as text, then either returns it raw or parses it with
 * org.json into a JSONObject or JSONArray. Every entity-based method goes through readBody, which
 * consumes the entity's content stream, so a non-repeatable entity should be passed to only one of
 * them. The String overload of getJsonArray parses text that has already been read, for example by
 * getJSONString.
 */
package com.example.loxfromlu.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNGetJSON 
{	
	/**
	 * 解析json数据
	 * 
	 * @return
	 */
	public static JSONObject getJsonObject(HttpEntity httpEntity) throws JSONException, IllegalStateException, IOException 
	{		
		String result = readBody(httpEntity);
		return new JSONObject(result);
	}
	
	
	
	private static String readBody(HttpEntity httpEntity) throws IllegalStateException, IOException 
	{
		InputStream inputStream = httpEntity.getContent();
		// 逐行读取数据并拼接
		BufferedReader in = new BufferedReader(new InputStreamReader(	inputStream));
		String line = "";
		String result = "";
		while ((line = in.readLine()) != null) {
			result += line;
		}
		return result;
	}
	
	/**
	 * 获取返回数据
	 * @param httpEntity
	 * @return
	 * @throws IOException 
	 */
	public static String getJSONString(HttpEntity httpEntity) throws IOException
	{
		
	   return readBody(httpEntity);
	}
	
	/**
	 * 解析json数据为 一个JSONArray
	 * @return
	 * @throws JSONException 
	 */
	public static JSONArray getJsonArray(String result) throws JSONException 
	{		
	   	
		// Throws JSONException when the text is not a JSON array, e.g. when it is an object.
		return new JSONArray(result);
	}
	
	
	/**
	 * 解析json数据为 一个JSONArray
	 * @return
	 * @throws JSONException 
	 */
	public static JSONArray getJsonArray(HttpEntity httpEntity) throws IOException, JSONException 
	{		
		String result = readBody(httpEntity);
		return new JSONArray(result);
	}

}
