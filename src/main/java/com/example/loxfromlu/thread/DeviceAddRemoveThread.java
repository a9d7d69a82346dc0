/*
 * Adds or deletes a device through cloud API calls on its own thread and reports to a Handler with
 * a Message whose what is 0 for failure, 1 for success or 22 for add error code 20002, with the
 * result bean as obj. A delete makes one attempt. An add retries about once a second on any other
 * failure until 45 seconds have passed since construction, unless isStopAdd is set.
 */
package com.example.loxfromlu.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.loxfromlu.contans.SNAddDeviceResultBean;
import com.dordevan.loxcloud.net.SNEditDeviceAPI;
import com.dordevan.loxcloud.net.SNSocketAddRemoveAPI;

/**
 * 功能：添加设备和移除设备的线程
 */

public class DeviceAddRemoveThread extends Thread {

	/** Log的TAG标识  */
	public final String tag = "DeviceAddRemoveThread";

	/** Handler跟新UI */
	public Handler UIHandler;
	/** token */
	public String token ;
	/** 设备id */
	public String deviceId;

	/** 设备名称,用于添加的时候使用 */
	public String deviceTitle;
	/** 用于判断是否需要将log输给开发者参考 */
	public boolean isLog;
	/** 操作类型，true添加设备，false删除设备 */
	public boolean isAdd = true;
	/**
	 * Once true, a pending retry ends with no message at all, because reAddSocket does nothing.
	 */
	public boolean isStopAdd = false;
	/** 添加开始请求的时间 */
	private long addStartTime = 0;
	/** 添加超时 */
	private final long addRequestTimeout = 45 * 1000l;

	/**
	 * 
	 * @param UIHandler
	 *            Handler跟新UI
	 * @param deviceId
	 *            :设备id
	 * @param deviceTitle
	 *            :设备名称
	 * @param token
	 * @param isAdd
	 *            :操作类型，true添加设备，false删除设备
	 */
	public DeviceAddRemoveThread(Handler UIHandler, String deviceId,
			String deviceTitle, String token, boolean isAdd) {
		this.UIHandler = UIHandler;
		this.deviceId = deviceId;
		this.deviceTitle = deviceTitle;
		this.token = token;
		this.isAdd = isAdd;
		// The add timeout counts from construction, not from when the thread starts.
		addStartTime = System.currentTimeMillis();
	}

	public void run() {
		if (isAdd) {

			addDevice();
		} else {
			deleteDevice();
		}
	}

	/**
	 * 删除设备
	 */
	private void deleteDevice() {
		try {
			// 执行删除设备的操作
			SNAddDeviceResultBean resultBean = SNSocketAddRemoveAPI
					.deleteDevice(deviceId, token, isLog);
			// 成功后,将信息返回接口调用者
			sendMessageToUpdateUI(1, resultBean);
		} catch (Exception e) {
			if (isLog){
				e.printStackTrace();
			}
			// 出现异常，返回，让接口调用者处理此异常
			sendMessageToUpdateUI(0, null);
		}

	}

	/**
	 * 添加设备 通过返回值result和code来判断最后操作 result为true时刷新UI
	 * 返回code为20002时通知调用者 其他情况在超时前重新请求
	 * 
	 */
	private void addDevice() {
		SNAddDeviceResultBean data = null;
		try {
			data = SNEditDeviceAPI.addDevice(deviceId, deviceTitle, "0",
					token, isLog);
			String result = data.getResult();//返回状态
			String code = data.getError_code();//错误代码
			
			
			Log.i("LoginActivity","添加wifi到网关"+result+code);

			// Any result other than the exact string true counts as a failure, null included.
			if (result == null || !"true".equals(result)) {
				// 当返回值为空,或者返回false的时候进此处
				if (code != null && "20002".equals(code)) {
					sendMessageToUpdateUI(22, data);
				} else {
					// 超时前重新请求
					reAddSocket(data);
				}
			} else {
				// 返回true的时候进此处
				addStartTime = System.currentTimeMillis();
				sendMessageToUpdateUI(1, data);
			}
		} catch (Exception e) {
			// 出现异常，超时前重新请求
			if (isLog)
				e.printStackTrace();

			// After an exception data may still be null, so a timeout report then carries a null
			// obj.
			reAddSocket(data);
		}

	}

	public void reAddSocket(SNAddDeviceResultBean data) {
		if (!isStopAdd) {
			// Example: with construction at 0 ms, a failure at 44,500 ms sleeps 1 s and tries
			// again, while a failure at 46,000 ms sends what 0 instead.
			if (System.currentTimeMillis() - addStartTime < addRequestTimeout) {
				
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						if (isLog) {
							e.printStackTrace();
						}
					}
					// Each retry calls addDevice again from inside this method, so attempts nest
					// on the stack until one of them ends.
					addDevice();
			
			} else {
				sendMessageToUpdateUI(0, data);
			}
		}
	}

	/**
	 * 将操作信息返回给相对应的接口调用者
	 * 
	 * @param arg1 消息类型，0表示失败，1表示成功
	 * @param data 操作结果
	 */
	private void sendMessageToUpdateUI(int arg1, SNAddDeviceResultBean data) {
		Message msg = Message.obtain();
		msg.what = arg1;
		msg.obj = data;
		UIHandler.sendMessage(msg);
	}

}
