package com.example.loxfromlu.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.baseapi.ScinanLANApi;
import com.example.loxfromlu.callback.IUdpCallback;
import com.example.loxfromlu.thread.DeviceHttpThread;
import com.example.loxfromlu.thread.DeviceThread;
import com.dordevan.loxcloud.net.lu.ControilDevice;

import java.net.DatagramSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainService extends Service {
    private LocalBinder binder = new LocalBinder();
    private ScinanLANApi mLanApi;

    private List<String> beatIps;
    private DeviceThread beatThread;
    private List<DeviceThread> beatThreads = new ArrayList<DeviceThread>();
    private Handler httpHandler;
    private DeviceHttpThread httpbeatThread;
    private ExecutorService threadPool;
    protected String token;
    private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
    private DatagramSocket ds;
    

    @Override
    public void onCreate() {
        super.onCreate();
        mLanApi = new ScinanLANApi(getApplicationContext());
        beatIps = new ArrayList<String>();
        // With a cached pool, each queued send runs at once on a reused or new thread.
        threadPool= Executors.newCachedThreadPool();
		// The HTTP senders read the token again only while it is still null.
		token=LuApplication.mApp.getToken();

    }

    @Override
    public void onDestroy() {
        // 服务结束时停止心跳和云端轮询
        closeTCPConnection();
        if (httpbeatThread != null) {
            httpbeatThread.des();
        }
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    
    
    /**
     * BIND_AUTO_CREATE creates the service if it is not running, so callers need not start it
     * first.
     */
    public static void actionBindService(Activity context, ServiceConnection conn){
    	Intent intent = new Intent(context, MainService.class);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

    public final class LocalBinder extends Binder{

        public MainService getService(){
            return MainService.this;
        }
    }

    public void getLANDeviceList(IUdpCallback udpCallback,String user_token) {
    	mLanApi.startUDPBroadcastSend("C101",udpCallback,user_token);
    }

    public void getGateWay() throws UnknownHostException {
    	mLanApi.getGateWay();
    }

    public void closeTCPConnection() {
        // Stops the heartbeat of every IP; the next send to an IP starts its heartbeat again.
        for (DeviceThread t : beatThreads) {
            t.des();
        }
        beatThreads.clear();
        beatIps.clear();
    }
    
    

    public void sendUDPControlData(final String command, final String ip,String id) {
		// One heartbeat thread per IP. beatIps keeps every IP that already has one, until
		// closeTCPConnection stops them all.
		if(!beatIps.contains(ip)){
			beatThread=new DeviceThread(ip,id);
			beatThreads.add(beatThread);
			beatIps.add(ip);
			threadPool.execute(beatThread);
		}
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The ip argument picks the target, so any DeviceThread can send; beatThread
					// is set by the first send and kept after closeTCPConnection.
					beatThread.heartbeatRun(command, ip);
				} catch (Exception e) {
				}
			}
		});
    }
    
    public void sendHttpControlData(final String command,final String id,final int way,final String sensorid,final String sensor_type) {
		// The token may not have been available yet in onCreate.
		if(token==null){
			token=LuApplication.mApp.getToken();
		}
		
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Only way 1 sends a command; other values are accepted and do nothing.
					switch (way) {
					case 1:
						ControilDevice.controlDevices(id, token, command,sensorid, sensor_type);
						break;
					default:
						break;
					}

				} catch (Exception e) {
				}
			}
		});

    }
    
    public void sendHttpControlData(final String id,Handler mHandler) {
		if(token==null){
			token=LuApplication.mApp.getToken();
		}
		// Only one polling thread runs. Later calls with the same Handler only change its id; a
		// caller with another Handler gets a new thread in place of the old one.
		if(httpbeatThread==null||httpHandler!=mHandler){
			if(httpbeatThread!=null){
				httpbeatThread.des();
			}
			httpHandler=mHandler;
			httpbeatThread = new DeviceHttpThread(token,id,mHandler);
			threadPool.execute(httpbeatThread);
		}else{
			httpbeatThread.setid(id);
		}

    }
    
}
