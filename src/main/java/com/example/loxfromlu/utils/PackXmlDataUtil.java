/*
 * Pads a hex command string to 32 characters, and turns two hex channel values back into a color
 * temperature using the same 3000/4700/6400 and 128 constants as LampResolveUtils.creatColorMsg.
 */
package com.example.loxfromlu.utils;

/**
 * 发送不满的都要补零
 * 
 */
public class PackXmlDataUtil 
{

	public static String getValidData(String MsdesBuffer)
	{
		// 处理不满16个字节部分
		StringBuffer temp = new StringBuffer(MsdesBuffer);
		// Strings of 32 or more characters are returned unchanged; shorter ones get trailing
		// zeros, e.g. a length of 20 gets 12 zeros.
		if (MsdesBuffer.length() < 32) 
		{// 不到 16 字节的部分
			int temphalf = 32- MsdesBuffer.length();
			for (int i = 0; i < temphalf; i++)
				temp.append("0");

		}

		return temp.toString();
	}
	
	
	
	/**
	 * 16进制转10进制
	 * @param hexString
	 */
	public static int hexStringToInt(String hexString) 
	{  
		return Integer.parseInt(hexString, 16);
	}
	
	
	/***
	 * 根据两个16进制通道值计算色温
	 * 
	 * @param ch1
	 * @param ch2
	 * @return
	 */
	public static int resolve(String ch1,String ch2) 
	{
		int color = 0;
		int y = hexStringToInt(ch2);
		int w = hexStringToInt(ch1);
		
		// Only the exact text "80" (128) selects the upper range, where the color comes from y,
		// e.g. y=64 gives 6400-850=5550. Any other w, including "80" written with a leading zero,
		// uses the lower formula.
		if(ch1.equals("80"))
		{
		  color = 6400 -y*1700/128;
		}
		else
		{
		  color = w*1700/128+3000;
		}
		
		return color;
	}

}
