/*
 * Holds app-wide state: a static instance reference, the screen size captured at startup, and the
 * login token and gateway settings that activities read and write through getters and setters.
 */
package com.example.loxfromlu;

import android.app.Application;
import android.util.DisplayMetrics;

public class LuApplication extends Application {
	
	private String token;
	private int mWIFIGW;
	private int mMode;
	private String mIp , mId ;
	
	public static LuApplication mApp;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public String deviceid;
	
	@Override
	public void onCreate() {
		// LoginActivity reaches the token through this static reference.
		mApp = this;
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics(); 
		// Read once at startup and not updated after rotation.
		screenWidth = dm.widthPixels; 
		screenHeight = dm.heightPixels;
		super.onCreate();
	};
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public int getmMode() {
		return mMode;
	}

	public void setmMode(int mMode) {
		this.mMode = mMode;
	}

	public String getmIp() {
		return mIp;
	}

	public void setmIp(String mIp) {
		this.mIp = mIp;
	}

	public int getmWIFIGW() {
		return mWIFIGW;
	}

	// 型号含 M20 的网关记为 1，其余为 0
	public void setmWIFIGW(String Type) {
		// A null Type throws NullPointerException.
		if(Type.contains("M20")){
			this.mWIFIGW = 1;
		}else{
			this.mWIFIGW = 0;
		}
	}

}
