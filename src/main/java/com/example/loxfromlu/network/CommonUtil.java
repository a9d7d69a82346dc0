/*
 * Classifies the connected network as a code: 1 for WiFi, 2 for mobile with extra info cmwap or
 * cmwap:gsm, 3 for other mobile, and 0 when none is found.
 */
package com.example.loxfromlu.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtil {


	/**
	 * 检测网络状态
	 * @param context
	 * @return 0：网络不好.. 1:WIFI网络可用 2:CMWAP网络可用 3:CMNET网络可用
	 */
	public static int isNetworkAvailable(Context context) {
		int result = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// The first connected WiFi or mobile entry in list order decides the result;
					// connected entries of other types are skipped.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {		
						if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {//WIFI
							return 1;
						} else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {//NET
							String netMode = info[i].getExtraInfo();
							// The match ignores case, so CMWAP also gives 2.
							if (("cmwap").equalsIgnoreCase(netMode) || ("cmwap:gsm").equalsIgnoreCase(netMode)) {
								return 2;
							}else{
								return 3;
							}
						}
					}
				}
			}
		}
		return result;
	}

}
