/*
 * Polls the cloud for a gateway's devices. run only schedules a Timer, whose own thread runs the
 * task every 3 seconds after a 1 ms delay. Each task waits 100 ms and polls only while the app
 * mode is 2; a poll posts the device map to the Handler as message 2. setid switches the gateway
 * and forces the next fetch, and des cancels the timer.
 */
package com.example.loxfromlu.thread;

import android.os.Handler;

import com.example.loxfromlu.LuApplication;
import com.dordevan.loxcloud.net.lu.ControilDevice;
import com.dordevan.loxcloud.net.lu.ControilGateWay;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceHttpThread extends Thread{

	private boolean isrun = true;
	private Timer timer;
	private TimerTask task;
	private int timer_wait = 100;

	private String mtoken;
	private String id;
	// 新选中网关后，下一次轮询直接取灯数据
	private volatile boolean fetchNow = true;
	
	private Handler mHandler;
	
	protected static final int LAMPVALUEOK = 0;
	
	
	public DeviceHttpThread(String stoken,String deviceid,Handler mBackHandler) {
		mtoken=stoken;
		id=deviceid;
		mHandler=mBackHandler;
	}
	
	
	public void setid(String sid) {
		id=sid;
		fetchNow=true;
	}

	
	
	public void run() {
		
		super.run();
		if (isrun) {
			createTimer();
		}
	}
	
	
	
	
	public void createTimer() {
		task = new TimerTask() {
			public void run() {
				try {
					synchronized (this) {
						wait(timer_wait);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(LuApplication.mApp.getmMode()==2){
					heartbeatRun();
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, 1, 3000);
	}
	
	public void heartbeatRun() {
		try {
			// The device list is fetched and sent as message 2 when freshenTime returns false, or
			// on the first poll after a gateway was chosen.
			if(!ControilGateWay.freshenTime(mtoken, id) || fetchNow){
				// Cleared only after freshenTime has been called, since || evaluates it first; a
				// setid that arrives during the fetch sets it again for the next poll.
				fetchNow = false;
				Map<String, String> datas =ControilDevice.getALLDevices(id, mtoken);
				if(mHandler != null)
					mHandler.sendMessage(mHandler.obtainMessage(2, datas));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void des() {
		if (timer != null) {
			timer.cancel();
		}
		Thread.currentThread().interrupt();// 线程中断
	}
	
	
}
