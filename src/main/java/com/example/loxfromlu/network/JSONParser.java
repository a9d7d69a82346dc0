/*
 * Parses a response envelope into one map: the code, an optional server time and session id, and
 * the result string converted by fastjson into the type given to the constructor.
 */
package com.example.loxfromlu.network;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	private Type cls;
	
	public JSONParser(Type cls){
		this.cls = cls;
	}
	
	public HashMap<String, Object> parseJSON(String jsonString)throws JSONException{
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
	
		JSONObject jobj = new JSONObject(jsonString);
		// A missing result or code throws JSONException before anything is put in the map.
		String result = jobj.getString("result");
		int code = jobj.getInt("code");
		
		resultMap.put("code", code);
		// The serertime key is checked first and wins over ServerTime; either one is stored under
		// ServerTime.
		if(jobj.has("serertime")){
			resultMap.put("ServerTime", jobj.getLong("serertime"));
		}else if(jobj.has("ServerTime") && !jobj.isNull("ServerTime")){
			resultMap.put("ServerTime", jobj.getLong("ServerTime"));
		}
		if(jobj.has("sessionid") && !jobj.isNull("sessionid")){
			resultMap.put("sessionid", jobj.getInt("sessionid"));
		}
		resultMap.put("result", JSON.parseObject(result,cls));
		
		return resultMap;
		
	}

}
