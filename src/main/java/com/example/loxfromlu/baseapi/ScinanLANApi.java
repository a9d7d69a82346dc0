/*
 * Finds gateways by sending a UDP packet "/C100/HHMM" to port 4002 from a multicast socket on
 * local port 4003. It collects matching replies for about six seconds, merges in the cloud gateway
 * list when a token was given, and passes the result to IUdpCallback through a Handler.
 * startUDPBroadcastSend must be called first, because it stores the callback and token that
 * receive, addCloudGateWays and the Handler use. Separately, getGateWay opens one process-wide
 * listener on port 4004 for "/C151/" data packets. A TCP socket field is used by the send and
 * close helpers.
 */
package com.example.loxfromlu.baseapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.callback.IUdpCallback;
import com.dordevan.loxcloud.net.lu.ControilGateWay;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ScinanLANApi {

	protected static final String TAG = "ScinanLANApi";
	private static final int RECEIVE_GATEWAY = 0;
	protected MulticastSocket udpSocket;
	// The target address comes from the system property "lox.lan" and falls back to the limited
	// broadcast address.
	protected static final String REMOTE_IP = System.getProperty("lox.lan", "255.255.255.255");
	protected static final int REMOTE_PORT = 4002;
	private static final int LOCAL_PORT = 4003;
	public static final int TCP_PORT = 2000;
	// This field is static, so every instance shares it and each search rewrites it.
	protected static String UDP_BROADCAST_DATA = "/C100/";
	private IUdpCallback udpCallback;
	private Context mContext;
	private ExecutorService threadPool;
	private WifiManager.MulticastLock multicastLock;
	private Timer timer;
	private Socket socket;
	private static final String GROUP_IP = "224.5.0.7";
	// 网关回传灯数据的本地端口
	private static final int GATEWAY_DATA_PORT = 4004;
	private static final int RECEIVE_DATAS = 2;
	// 每个进程只有一个灯数据监听端口
	private static DatagramSocket dataSocket;
	// This is the instance whose Handler receives the data packets; each getGateWay call replaces
	// it.
	private static ScinanLANApi dataReceiver;
	private String token;

	public ScinanLANApi(Context mContext) {
		this.mContext = mContext;
		this.threadPool = Executors.newCachedThreadPool();
	}

	public void startUDPBroadcastSend(final String flag,
			IUdpCallback udpCallback, String token) {
		this.udpCallback = udpCallback;
		this.token = token;
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					allowMulticast();
					InetAddress ip = InetAddress.getByName(REMOTE_IP);
					Calendar mCalendar = Calendar.getInstance();
					String newtimeh = String.format("%02d",
							mCalendar.get(Calendar.HOUR_OF_DAY));
					String newtimem = String.format("%02d",
							mCalendar.get(Calendar.MINUTE));

					// The reset is needed because the field is static; without it, each search
					// would add another time to the payload. At 09:05 the payload becomes
					// "/C100/0905".
					UDP_BROADCAST_DATA = "/C100/";
					UDP_BROADCAST_DATA = UDP_BROADCAST_DATA + newtimeh
							+ newtimem;

					DatagramPacket dp = new DatagramPacket(UDP_BROADCAST_DATA
							.getBytes(), UDP_BROADCAST_DATA.length(), ip,
							REMOTE_PORT);
					// A socket left open by an earlier search is reused, since LOCAL_PORT can only
					// be bound once.
					if (udpSocket == null) {
						udpSocket = new MulticastSocket(LOCAL_PORT);
					}
					udpSocket.setLoopbackMode(true);
					// Each blocking receive waits at most 2 s. When no reply comes, the timeout
					// exception ends receive's loop through its catch, so a search with no answers
					// ends after about 2 s instead of 6.
					udpSocket.setSoTimeout(2000);
					InetAddress group = InetAddress.getByName(GROUP_IP);
					udpSocket.joinGroup(group);

					// udpSend only queues the send on the pool. The socket is already bound, so
					// replies that arrive before receive starts are held by the socket.
					udpSend(dp);
					receive(flag);
				} catch (Exception e) {
					// E.g. the local port is taken: no LAN gateway, but the search still ends
					// as receive's does (cloud gateways, or sendUDPError).
					Log.i(TAG, "异常:" + e);
					closeUdpSocket();
					List<DeviceInfo> list = new ArrayList<DeviceInfo>();
					addCloudGateWays(list);
					handler.sendMessage(handler.obtainMessage(list.size() == 0 ? 1 : RECEIVE_GATEWAY, list));
				}
			}
		});
	}

	protected void receive(String flag) {
		Log.i(TAG, "开始接收广播");
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		try {
			byte datas[] = new byte[512];
			DatagramPacket dpReceive = new DatagramPacket(datas, datas.length);

			long start = System.currentTimeMillis();
			// 接收回应信息
			while (true) {
				udpSocket.receive(dpReceive);
				// 包含了设备的ip地址，端口号等。
				String ip = dpReceive.getAddress().toString().substring(1);
				String result = new String(dpReceive.getData(), 0,
						dpReceive.getLength(), "utf-8");
				// 解析数据判断是否为目标设备
				if (result.substring(1, 5).equals(flag)) {
					Log.i(TAG, "目标设备device ip-->" + ip + "设备网关id："
							+ result.substring(6, 14));
					DeviceInfo info = new DeviceInfo();
					info.setDeviceIP(ip);
					info.setDeviceId(result.substring(6, 14));
					// 其后为 "/名字/版本信息"
					String[] nameInfo = result.substring(15).split("/");
					info.setName(nameInfo[0]);
					info.setVersion(nameInfo[1]);
					info.setMode(1);
					list.add(info);
				}
				// 接收时长为 6000ms
				if ((System.currentTimeMillis() - start) >= (6 * 1000)) {
					break;
				}
			}
		}catch (Exception e) {
			Log.i(TAG, "异常:" +e);
		} finally {
			// This block also runs when a timeout or a parse error ends the loop, so the callback
			// is always notified once.
			closeUdpSocket();
			addCloudGateWays(list);
			// An empty result reaches udpCallback as sendUDPError, a found one as getDeviceList, on the
			// handler's thread.
			if (list.size() == 0) {
				handler.sendMessage(handler.obtainMessage(1, list));
			} else {
				handler.sendMessage(handler.obtainMessage(RECEIVE_GATEWAY, list));
			}
		}
	}

	// A Handler built without a Looper binds to the Looper of the thread that creates this object,
	// so that thread needs one. Message 1 is the "nothing found" case and is separate from
	// RECEIVE_GATEWAY (0) and RECEIVE_DATAS (2).
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVE_GATEWAY:
				for (DeviceInfo info : (List<DeviceInfo>) msg.obj) {
					udpCallback.getDeviceList(info);
				}
				break;
			case RECEIVE_DATAS:
				udpCallback.getGateWayDatas((HashMap<String, String>) msg.obj);
				break;
			case 1:
				udpCallback.sendUDPError();
				break;
			}
		};
	};

	/**
	 * 已登录时加入云端网关：局域网里已找到的记为已绑定（模式 3），其余为云端网关（模式 2）
	 */
	private void addCloudGateWays(List<DeviceInfo> list) {
		// Without a login token, only gateways found on the LAN are reported.
		if (token == null) {
			return;
		}
		try {
			// This runs on a pool thread, since both callers run there. Any failure of the cloud
			// request is logged and the LAN list is kept as it is.
			for (DeviceInfo cloud : ControilGateWay.getGateWayList(token)) {
				DeviceInfo lan = null;
				for (DeviceInfo info : list) {
					if (info.getDeviceId().equals(cloud.getDeviceId())) {
						lan = info;
					}
				}
				if (lan != null) {
					lan.setMode(3);
				} else {
					list.add(cloud);
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "云端网关:" + e);
		}
	}

	/**
	 * 监听网关回传的灯数据 "/C151/网关id/灯,灯,..."，交给最近调用本方法的实例的 udpCallback.getGateWayDatas
	 */
	public void getGateWay() throws UnknownHostException {
		// The lock is on the class because dataSocket and dataReceiver are static. Only the first
		// successful call binds the port and starts the listener; later calls only redirect
		// delivery to this instance.
		synchronized (ScinanLANApi.class) {
			dataReceiver = this;
			if (dataSocket != null) {
				return;
			}
			try {
				dataSocket = new DatagramSocket(GATEWAY_DATA_PORT);
			} catch (SocketException e) {
				Log.i(TAG, "灯数据端口:" + e);
				// dataSocket stays null here, so a later call tries to bind the port again.
				return;
			}
		}
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					byte datas[] = new byte[8192];
					while (true) {
						// A new packet is made on each pass so its length is reset to the full
						// 8192-byte buffer.
						DatagramPacket dp = new DatagramPacket(datas, datas.length);
						dataSocket.receive(dp);
						String result = new String(dp.getData(), 0, dp.getLength(), "utf-8");
						if (result.startsWith("/C151/")) {
							HashMap<String, String> map = new HashMap<String, String>();
							// The key is the 8-char gateway id and the value is the text after it.
							// For example, "/C151/AB12CD34/1,0,1" maps AB12CD34 to "1,0,1".
							map.put(result.substring(6, 14), result.substring(15));
							// dataReceiver is read for each packet, so data goes to whichever
							// instance called getGateWay most recently.
							Handler h = dataReceiver.handler;
							h.sendMessage(h.obtainMessage(RECEIVE_DATAS, map));
						}
					}
				} catch (Exception e) {
					Log.i(TAG, "灯数据监听结束:" + e);
				}
			}
		});
	}

	// The socket field is set to null so the next search binds a new socket.
	protected void closeUdpSocket() {
		try {
			if (udpSocket != null) {
				udpSocket.close();
				udpSocket = null;
			}
			// 查找结束，放开本次查找取得的组播锁
			if (multicastLock != null && multicastLock.isHeld()) {
				multicastLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void udpSend(final DatagramPacket dp) {
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				// The check is needed because the send runs later on the pool and the search may
				// have closed the socket by then.
				if (ScinanLANApi.this.udpSocket != null) {
					try {
						Log.i(TAG, "开始发送广播");
						Log.i(TAG, "广播内容->" + UDP_BROADCAST_DATA);
						udpSocket.send(dp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void allowMulticast() {
		try {
			WifiManager manager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			if (multicastLock == null) {
				// One lock is created per instance and reused by every later search.
				multicastLock = manager.createMulticastLock("multicast.test");
			}
			// Android filters incoming multicast packets unless a MulticastLock is held; each
			// search acquires it once and closeUdpSocket releases it (the lock is reference counted).
			multicastLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 往已创建的socket发送数据
	 */
	
	public void asyncSendTCPData(final String data) {
		Log.i("values","socket:" + socket);
		// Nothing is sent when no socket is set.
		if(socket != null){
			threadPool.execute(new Runnable() {
	
				@Override
				public void run() {
					try {
						doSend(socket, data);
						// The pool thread is held for 300 ms after each send.
						Thread.sleep(300);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	
			});
		}
	}

	private void doSend(Socket socket, String data) throws IOException {
		Log.i(TAG, "tcp send data-->" + data);
		// The writer is left open, because closing it would also close the socket's output stream.
		// println adds the platform line separator after data.
		PrintWriter out = new PrintWriter(socket.getOutputStream());
		out.println(data);
		out.flush();
	}


	public void closeSocket() {
		try {
			if (socket != null ) {
				if(socket.isClosed()){
					
				}else{
					socket.close();
					socket = null;
					Log.i(TAG, "关闭tcp连接");
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The timer is cancelled even when there was no socket to close.
		if (timer != null) {
			timer.cancel();
		}
	}


}
