/*
 * Shows three fixed summary rows (lighting, switches, sensors) for one DeviceInfo. The lamp icon
 * is on when any lamp in mAllLamps is on and online. Tapping that icon sends a scene command built
 * from lamp 0's type, as a local broadcast or, in mode 2, as a cloud call on a worker thread.
 */
package com.example.loxfromlu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.contans.LedCommand;
import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.ControilDevice;

import java.util.List;

public class LampListAdapter extends BaseAdapter {

	private DeviceInfo mDevice;
	private Context Mcontext;
	private ViewHolder viewHolder;

	private List<LampClass> mAllLamps;
	private int netmode;
	/**
	 * Only the one-argument constructor sets token, so the cloud path sends null when the other
	 * constructor was used.
	 */
	private String token;
	protected String id;
	/**
	 * Records the lamp icon state from row 0's last bind; the click listener reads it.
	 */
	private boolean ison;
	private int gwSize = 0;

	public LampListAdapter(Context context) {
		this.Mcontext = context;
		this.mDevice = new DeviceInfo();
		LuApplication app = (LuApplication) context
				.getApplicationContext();
		token = app.getToken();
	}

	public LampListAdapter(Context context, DeviceInfo device, int size) {
		this.Mcontext = context;
		this.mDevice = device;
		this.gwSize = size;
	}

	// 清除设备列表数据
	public void clearData() {
		// Nothing is reset unless both are non-null. clear() also empties the list handed to
		// addAllLamps, since only its reference is stored.
		if (mDevice != null && mAllLamps != null) {
			mDevice = new DeviceInfo();
			mAllLamps.clear();
		}
	}

	public void addAllLamps(List<LampClass> lamps) {
		if (lamps != null) {
			// A null argument keeps the previous list.
			mAllLamps = lamps;
		}
	}

	public void addDevice(DeviceInfo device) {

		if (device != null) {
			// netmode set here is overwritten in LampScenarioUse before it is used.
			netmode = device.getMode();
			id = device.getDeviceId();
			this.mDevice = device;
		}
	}

	public void rename(int position, String name) {
	}

	@Override
	public int getCount() {
		// Always three rows, and getItem ignores position and returns mDevice for each.
		return 3;
	}

	@Override
	public DeviceInfo getItem(int position) {
		return mDevice;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView == null) {

			view = LayoutInflater.from(Mcontext).inflate(
					R.layout.main_listinfo, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_type = (TextView) view
					.findViewById(R.id.tv_devAddress);
			viewHolder.tv_state = (TextView) view.findViewById(R.id.tv_devName);
			viewHolder.tv_counts = (TextView) view
					.findViewById(R.id.main_counts);
			viewHolder.main_itemicon = (ImageView) view
					.findViewById(R.id.main_itemicon);

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		if (position == 0) {
			viewHolder.tv_state.setText("照明");
			viewHolder.tv_type.setText("在线" + "\t" + mDevice.getLampcount());
			viewHolder.tv_counts.setText("设备" + "\t"
					+ mDevice.getLampcounts());
			/**
			 * 先来判断界面灯的状态
			 */

			if (parseLampIcon()) {
				ison = true;
				viewHolder.main_itemicon
						.setBackgroundResource(R.drawable.main_lamp);
			} else {
				ison = false;
				viewHolder.main_itemicon
						.setBackgroundResource(R.drawable.main_lampoff);
			}

		} else if (position == 1) {
			viewHolder.tv_state.setText("开关");
			viewHolder.tv_type.setText("在线" + "\t" + mDevice.getSwitchcount());
			// Switches and sensors show a fixed device total of 0.
			viewHolder.tv_counts.setText("设备" + "\t" + "0");
			viewHolder.main_itemicon
					.setBackgroundResource(R.drawable.main_switchoff);

		} else if (position == 2) {
			viewHolder.tv_state.setText("传感器");
			viewHolder.tv_type.setText("在线" + "\t" + mDevice.getSensorcount());
			viewHolder.tv_counts.setText("设备" + "\t" + "0");
			viewHolder.main_itemicon
					.setBackgroundResource(R.drawable.main_sensoroff);

		}

		viewHolder.main_itemicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (position == 0) {
						// The icon flips once the command is built (a missing lamp list throws
						// first). ison itself changes only on the next bind.
						LampScenarioUse(ison);
						if (ison) {
							v.setBackgroundResource(R.drawable.main_lampoff);
						} else {
							v.setBackgroundResource(R.drawable.main_lamp);
						}
					}
				} catch (Exception e) {
				}

			}
		});

		return view;
	}

	/**
	 * True when any online lamp is on (mode 2), lamp 0 included.
	 */
	private boolean parseLampIcon() {
		if (mAllLamps != null) {
			for (int i = 0; i < mAllLamps.size(); i++) {
				if (mAllLamps.get(i).getmMode() == LedCommand.LAMP_ON
						&& mAllLamps.get(i).getmOnLine() == LedCommand.LAMP_ONLINE) {
					return true;

				}
			}
		}
		return false;

	}

	public void LampScenarioUse(boolean onoff) {
		// The app-wide mode decides the path for each command, not the device added through
		// addDevice.
		netmode = LuApplication.mApp.getmMode();
		String s;
		// ison true picks the first pattern and false the second; the strings are sent as written.
		if (onoff) {
			s = "01XXXXXXXX00XXXXXXXX";
		} else {
			s = "02XXXXXXXX03XXXXXXXX";
		}
		// For example, a type "3" with ison true gives "/C002/255-3-01XXXXXXXX00XXXXXXXX". An
		// empty or null mAllLamps throws here, and the click listener swallows it.
		final String mSendValue = "/C002/255-" + mAllLamps.get(0).getmType()
				+ "-" + s;

		if (netmode != 2) {
			// 网关模式的情况下
			sendDatatoDriver(mSendValue);

		} else {

			new Thread() {
				public void run() {
					try {
						// The cloud call passes "255" and lamp 0's type separately, alongside the
						// full command string.
						ControilDevice.controlDevices(id, token, mSendValue,
								"255", mAllLamps.get(0).getmType());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

		}
	}

	private void sendDatatoDriver(String value) {

		// This broadcast carries only the command, with no gateway IP or id.
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.setAction("SD_BT_AN");
		intent.setPackage(Mcontext.getPackageName());
		Mcontext.sendBroadcast(intent);

	}

	class ViewHolder {
		TextView tv_amount;
		TextView tv_type;
		TextView tv_state;
		TextView tv_counts;
		ImageView main_itemicon;
	}

}
