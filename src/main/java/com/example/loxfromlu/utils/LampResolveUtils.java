/*
 * Builds the hex command string for a lamp: a two-digit id field, a four-digit brightness field,
 * then the two color-temperature channel values produced by creatColorMsg.
 */
package com.example.loxfromlu.utils;

/***
 * 灯解析数据工具类
 *
 *
 */
public class LampResolveUtils 
{

	/***
	 * 产生灯发送数据命令
	 * 
	 * @param nLightUID 控制类型
	 * 
	 * @param nLightLux 灯调光值
	 * 
	 * @param nLightColorTemper 灯色温             
	 * 
	 * @return
	 */
	public static String creatSendMsg(int nLightUID,int nLightLux,int nLightColorTemper)
	{
		String MsdesBuffer;
		// Ids below 16 get a leading zero so the id field is two hex digits, e.g. 10 gives "0a".
		if(nLightUID<16)
			MsdesBuffer = "0"+Integer.toHexString(nLightUID);
		else 
			MsdesBuffer = Integer.toHexString(nLightUID);

		String lux = Integer.toHexString(nLightLux);
		StringBuffer temp = new StringBuffer();
		// Left-pads the brightness with zeros to four hex digits, e.g. 300 gives "12c" and then
		// "012c".
		for (int i = 0; i < 4-lux.length(); i++) 
			temp.append("0");

		temp.append(lux);			
		MsdesBuffer +=temp;
		MsdesBuffer += creatColorMsg(nLightColorTemper);
		return MsdesBuffer;
	}
	
	/**
	 * 生成4位16进制的调光值字符串
	 * 
	 * @param nLightLux 灯调光值
	 * @return
	 */
	public static String creatLightMsg(int nLightLux)
	{
		String lux = Integer.toHexString(nLightLux);
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < 4-lux.length(); i++) 
			temp.append("0");

		temp.append(lux);	
		return temp.toString();
	}
	
	
	/**
	 * 根据色温值生成对应的16进制的字符串
	 * 
	 * @param nLightColorTemper 灯色温
	 * 
	 * @return
	 */
	public static String creatColorMsg(int nLightColorTemper)
	{
	    int w = 0;
	    int y = 0;
	    
	    // Splits at 4700. Below it, y stays 128 and w rises from 0 at 3000, e.g. 3850 gives
	    // w=850*128/1700=64. From 4700 up, w stays 128 and y falls toward 0 at 6400, e.g. 5550
	    // gives y=64.
	    if(nLightColorTemper < 4700)
	    {
	        w = (nLightColorTemper - 3000) * 128/1700;
	        y = 128;
	    }
	    else
	    {
	        w = 128;
	        y = (6400 - nLightColorTemper) * 128/1700;
	    }
	    
	    return Function.int10toHexString(w) + Function.int10toHexString(y);
	}
	
}
