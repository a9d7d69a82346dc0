/*
 * Hosts three tab fragments and links them to MainService. Once the service binds, it starts a LAN
 * gateway search whose results come back through the IUdpCallback methods into mDevices. Fragments
 * send it broadcasts: the receiver turns NETDATA and SD_BT_AN intents into HTTP or UDP sends, and
 * turns GS_BT_AN into log-out. The service polls cloud lamp data and returns it through
 * hubHandler; parseLamps turns it into a new mLamps and the registered DeviceListener is told.
 * Listeners, the receiver, the binding and mInstance are all released in onDestroy.
 */
package com.example.loxfromlu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.loxfromlu.activity.LedOther;
import com.example.loxfromlu.activity.LedScenario;
import com.example.loxfromlu.activity.Main;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.bean.Switch;
import com.example.loxfromlu.callback.DeviceIDIP;
import com.example.loxfromlu.callback.DeviceListener;
import com.example.loxfromlu.callback.IUdpCallback;
import com.example.loxfromlu.service.MainService;
import com.example.loxfromlu.utils.PackXmlDataUtil;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：承载首页、情景、其他三个页面，绑定 MainService，
 * 查找网关、接收灯数据，并把各界面的广播命令交给服务发送。
 */
public class MainActivity extends BaseFragmentActivity implements IUdpCallback {

	/**
	 * Static handle to the live hub, set in loadViewLayout. onDestroy clears it only while it
	 * still points at this instance, so an older hub finishing never clears a newer one.
	 */
	public static MainActivity mInstance;

	/**
	 * Gateways in the order getDeviceList reported them. Nothing removes duplicates, so findDevice
	 * returns the first entry with a matching id.
	 */
	private List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
	/**
	 * getGateWayDatas replaces this list instead of editing it, so a list taken earlier from
	 * getLamps keeps the old lamps.
	 */
	private List<LampClass> mLamps = new ArrayList<LampClass>();
	/**
	 * Shares the lamp list and gets an empty switch list in processLogic. getGateWayDatas sets its
	 * count to 1 when there are lamps and to 0 when there are none.
	 */
	private AllModel am = new AllModel();

	private DeviceListener deviceListener;
	private DeviceIDIP deviceIDIP;
	/**
	 * The last gateway id passed to deviceIDIP. setCurrent compares against it so that only
	 * changes are reported.
	 */
	private String mCurrentId;

	/**
	 * Null until onServiceConnected and again after a disconnect. While it is null the receiver
	 * drops every command except log-out.
	 */
	private MainService mainService;

	/**
	 * Parallel to mTabs: tab i shows fragment i, in the order home, scene, other.
	 */
	private Fragment[] mFragments;
	private View[] mTabs;

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mainService = ((MainService.LocalBinder) service).getService();
			// 局域网查找网关，已登录时再加上云端网关
			mainService.getLANDeviceList(MainActivity.this, app.getToken());
			// A getGateWay failure is only logged; it does not undo the LAN search started just
			// before.
			try {
				mainService.getGateWay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mainService = null;
		}
	};

	/** DeviceHttpThread 每次轮询到云端灯数据，以 what=2 发来 Map<网关id, 灯数据> */
	@SuppressLint("HandlerLeak")
	private Handler hubHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only what=2 with a non-null payload is handled; every other message is ignored.
			if (msg.what == 2 && msg.obj != null) {
				// The payload is copied into a new HashMap because getGateWayDatas takes that
				// type.
				getGateWayDatas(new HashMap<String, String>((Map<String, String>) msg.obj));
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Log-out is checked before the service test, so the hub finishes even when the
			// service is not bound.
			if ("GS_BT_AN".equals(intent.getAction())) {
				// 退出登录：关闭连接并结束主界面
				if (mainService != null) {
					mainService.closeTCPConnection();
				}
				finish();
				return;
			}
			if (mainService == null) {
				return;
			}
			String cmd = intent.getStringExtra("SVALUE");
			String id = intent.getStringExtra("ID");
			String ip = intent.getStringExtra("IP");
			// With no ID extra, both id and ip fall back to the app's current gateway, replacing
			// any IP the intent carried.
			if (id == null) {
				id = app.getmId();
				ip = app.getmIp();
			}
			// NETDATA without SVALUE starts polling the given gateway. With SVALUE, the command
			// goes over HTTP to app.getmId(), not to the intent's id.
			if ("NETDATA".equals(intent.getAction())) {
				if (cmd == null) {
					// 只带 ID、IP：开始轮询该云端网关
					setCurrent(id, ip);
					mainService.sendHttpControlData(id, hubHandler);
				} else {
					// getExtras() is non-null here because cmd was read from the extras. A missing
					// sensorid becomes the text "null" through String.valueOf, and a missing way
					// becomes 0.
					mainService.sendHttpControlData(cmd, app.getmId(), intent.getIntExtra("way", 0),
							String.valueOf(intent.getExtras().get("sensorid")), intent.getStringExtra("sensortype"));
				}
			} else if (cmd != null) {
				// Reached only for SD_BT_AN with a command; SD_BT_AN without SVALUE does nothing.
				// nochange=true sends the command without making this gateway current.
				if (!intent.getBooleanExtra("nochange", false)) {
					setCurrent(id, ip);
				}
				DeviceInfo info = findDevice(id);
				// Gateways in mode 2 get the command by HTTP with way 1 and both sensor fields
				// "0". Any other mode, or an id missing from mDevices, goes by UDP to ip.
				if (info != null && info.getMode() == 2) {
					// 云端网关没有局域网地址，命令经服务器下发
					mainService.sendHttpControlData(cmd, id, 1, "0", "0");
				} else {
					mainService.sendUDPControlData(cmd, ip, id);
				}
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		mInstance = this;
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void findViewById() {
		mTabs = new View[] { findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_scene),
				findViewById(R.id.main_tab_other) };
	}

	@Override
	protected void processLogic() {
		// am starts out sharing mLamps itself; getGateWayDatas later hands it each new list.
		am.setmLampClass(mLamps);
		am.setmSwitchs(new ArrayList<Switch>());
		mFragments = new Fragment[] { new Main(), new LedScenario(), new LedOther() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragments) {
			ft.add(R.id.main_content, f);
		}
		// All three fragments are added once and afterwards only shown or hidden, so each keeps
		// its views and state. The home tab starts visible.
		ft.hide(mFragments[1]).hide(mFragments[2]).commit();

		IntentFilter filter = new IntentFilter();
		filter.addAction("SD_BT_AN");
		filter.addAction("NETDATA");
		filter.addAction("GS_BT_AN");
		// The receiver is registered before binding starts, so a command that arrives before
		// onServiceConnected is dropped by the null-service check.
		registerReceiver(receiver, filter);
		MainService.actionBindService(this, conn);
	}

	@Override
	protected void setListener() {
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Matches the clicked view by identity: the clicked tab's fragment is shown and the others
		// are hidden. A click from a view not in mTabs therefore hides all three.
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
	}

	@Override
	protected void getDataAgain() {
	}

	@Override
	protected void onDestroy() {
		// Dropping the listeners means later callbacks reach nobody. The receiver and the binding
		// undo what processLogic set up.
		deviceListener = null;
		deviceIDIP = null;
		unregisterReceiver(receiver);
		unbindService(conn);
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	public List<DeviceInfo> getDevices() {
		return mDevices;
	}

	public List<LampClass> getLamps() {
		return mLamps;
	}

	public AllModel getAm() {
		return am;
	}

	public void setDeviceListener(DeviceListener listener) {
		this.deviceListener = listener;
	}

	public void getDeviceIDListener(DeviceIDIP listener) {
		this.deviceIDIP = listener;
	}

	/** 当前网关变化时通知情景页 */
	private void setCurrent(String id, String ip) {
		// A null id is ignored and a repeated id is not sent again. For example, setting A, A, B
		// notifies twice, once for A and once for B.
		if (id != null && !id.equals(mCurrentId)) {
			mCurrentId = id;
			if (deviceIDIP != null) {
				deviceIDIP.DeviceID(id, ip);
			}
		}
	}

	private DeviceInfo findDevice(String id) {
		for (DeviceInfo info : mDevices) {
			// A null id matches nothing, since equals(null) is false.
			if (info.getDeviceId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void getDeviceList(DeviceInfo info) {
		// Each reported gateway is appended and announced with index 0, whatever its position in
		// mDevices.
		mDevices.add(info);
		if (deviceListener != null) {
			deviceListener.onDeviceList(info, 0);
		}
	}

	@Override
	public void getGateWayDatas(HashMap<String, String> datas) {
		// Only the app's current gateway is read, and only once it is in mDevices. Data for other
		// gateways in the map is ignored.
		String id = app.getmId();
		DeviceInfo info = findDevice(id);
		if (info == null || !datas.containsKey(id)) {
			return;
		}
		List<LampClass> lamps = parseLamps(datas.get(id));
		// 选灯界面勾选的灯在数据刷新后仍保持勾选
		for (LampClass lamp : lamps) {
			for (LampClass old : mLamps) {
				if (old.getmMac().equals(lamp.getmMac())) {
					lamp.setmSel(old.ismSel());
				}
			}
		}
		mLamps = lamps;
		// Example: online flags 1, 0, 1 give online 2. The first lamp and info record 2 online,
		// and info records 3 lamps in total.
		int online = 0;
		for (LampClass lamp : mLamps) {
			online += lamp.getmOnLine() == 1 ? 1 : 0;
		}
		if (!mLamps.isEmpty()) {
			// The online count is stored on the first lamp only; an empty list has nowhere to hold
			// it.
			mLamps.get(0).setMonlinecount(online);
		}
		info.setLampcount(online);
		info.setLampcounts(mLamps.size());
		am.setmLampClass(mLamps);
		am.setCount(mLamps.isEmpty() ? 0 : 1);
		if (deviceListener != null) {
			// The listener gets a copy, so changes it makes to that list never reach mLamps.
			deviceListener.onLamps(new ArrayList<LampClass>(mLamps));
			deviceListener.onDeviceInfo();
		}
	}

	/**
	 * A failed UDP search reaches the listener as onNotDevice.
	 */
	@Override
	public void sendUDPError() {
		if (deviceListener != null) {
			deviceListener.onNotDevice();
		}
	}

	/**
	 * 解析网关的灯数据，记录之间以","分隔，每条为
	 * sn-类型-在线-20位状态-定时开-定时关-MAC-名字，
	 * 状态：[0,2)开关 [2,6)亮度 [6,10)色温 [10,12)子开关 [12,18)RGB [18,20)RGB模式
	 */
	public static List<LampClass> parseLamps(String records) {
		List<LampClass> lamps = new ArrayList<LampClass>();
		// An empty string yields one empty record, which the length check then skips. Limit 8
		// keeps any '-' inside the name, so "a-b" stays one name field.
		for (String record : records.split(",")) {
			String[] f = record.split("-", 8);
			// Records with fewer than eight fields are skipped. In a kept record the status must
			// have at least 20 characters and sn and online must be decimal, or parsing throws.
			if (f.length < 8) {
				continue;
			}
			String p = f[3];
			// Sub-switch byte: "03" is 3, giving subone "1" and subtwo "1". "02" gives subone "1"
			// and subtwo "0".
			int sub = PackXmlDataUtil.hexStringToInt(p.substring(10, 12));
			LampClass lamp = new LampClass();
			lamp.setmSN(Integer.parseInt(f[0]));
			lamp.setmType(f[1]);
			lamp.setmOnLine(Integer.parseInt(f[2]));
			// The switch state's two characters are read as decimal, unlike the hex fields next to
			// it.
			lamp.setmMode(Integer.parseInt(p.substring(0, 2)));
			lamp.setmBr(PackXmlDataUtil.hexStringToInt(p.substring(2, 6)));
			lamp.setmColor(PackXmlDataUtil.resolve(p.substring(6, 8), p.substring(8, 10)));
			lamp.setmSub(p.substring(10, 12));
			lamp.setmSubone((sub & 2) != 0 ? "1" : "0");
			lamp.setmSubtwo((sub & 1) != 0 ? "1" : "0");
			lamp.setmRgbValue(p.substring(12, 18));
			lamp.setmRgbMoede(p.substring(18, 20));
			lamp.setmTimeOn(f[4]);
			lamp.setmTimeOff(f[5]);
			lamp.setmMac(f[6]);
			lamp.setmName(f[7]);
			lamps.add(lamp);
		}
		return lamps;
	}
}
