/*
 * Shows scenarios as rows with a lamp icon and a short label, and turns a scenario's lamps on or
 * off when its icon is tapped. addAllLamps supplies the current lamp states. getView checks them
 * through parseLampIcon to pick a lit or unlit icon for every row except the last. Each row's
 * on/off state is kept in switchtig, keyed by position. The click handler flips that state and
 * calls LampScenarioUse, which builds a command from the scenario's lamp serial numbers and
 * broadcasts it to a driver action or a network action, depending on the application's mode.
 */
package com.example.loxfromlu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.contans.LedCommand;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LampScenarioAdapter extends BaseAdapter {
	private ViewHolder viewHolder;
	private Context mContext;
	private List<AllModel> mScenarioArray;
	private StringBuffer allSn;
	protected int mPosition;
	private List<LampClass> allLamps;
	private boolean switchon = true;
	/**
	 * Per-row on/off state keyed by the position as a string; getView writes it, and the icon
	 * click handler reads and toggles it.
	 */
	private HashMap<String, Boolean> switchtig;

	/**
	 * Lit icons are chosen by position modulo five, so position 6 uses the second one.
	 */
	int[] imgs = { R.drawable.house_img1, R.drawable.house_img2,
			R.drawable.house_img3, R.drawable.house_img4, R.drawable.house_img5};

	public LampScenarioAdapter(Context context) {
		super();
		mContext = context;
		mScenarioArray = new ArrayList<AllModel>();
		switchtig = new HashMap<String, Boolean>();
	}

	public void ClearDeviceListAdapter() {
		mScenarioArray.clear();
	}
	//所有的灯
	public void addAllLamps(List<LampClass> lamps) {
		if (lamps != null) {
			allLamps = lamps;
		}
	}

	/**
	 * Skips a scenario already present, as judged by AllModel's equals.
	 */
	public void addDevice(AllModel device) {
		if (!mScenarioArray.contains(device)) {
			mScenarioArray.add(device);
		}
	}

	public void removeDevice(int position) {
		if (position < mScenarioArray.size())
			mScenarioArray.remove(position);
	}

	public void rename(int position, String name) {
		mScenarioArray.get(position).setmName(name);
	}

	@Override
	public int getCount() {
		return mScenarioArray.size();
	}

	@Override
	public AllModel getItem(int position) {
		return mScenarioArray.get(position);
	}

	/**
	 * Returns the last scenario, or null when the list is empty.
	 */
	public AllModel getLItem() {
		return mScenarioArray.size() > 0 ? mScenarioArray.get(mScenarioArray
				.size() - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.lox_scenario_item, null);
		viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView.findViewById(R.id.itemText);
		viewHolder.image = (ImageView) convertView
				.findViewById(R.id.scenario_define);
		viewHolder.holder_name = (TextView) convertView.findViewById(R.id.house_name);

		convertView.setTag(viewHolder);
		final AllModel device = mScenarioArray.get(position);

		String devName = device.getmName();
		// Every row but the last gets an icon and a switchtig entry; with four scenarios,
		// positions 0 to 2 do and position 3 keeps the layout's own image.
		if (mScenarioArray.size() - position > 1) {
			if (!parseLampIcon(device)) {
				viewHolder.image
						.setBackgroundResource(R.drawable.house_lampoff);
				switchtig.put(String.valueOf(position), false);
			} else {
				viewHolder.image
						.setBackgroundResource(imgs[position % imgs.length]);
				switchtig.put(String.valueOf(position), true);
			}
			if (devName != null) {
				// The short label shows only the first two characters; a name shorter than two
				// characters leaves it unset.
				if (devName.length() >= 2)
					viewHolder.holder_name.setText(devName.substring(0, 2));
			}
			
		}

		if (devName != null && devName.length() > 0) {
			viewHolder.title.setText(devName);
		} else {
			viewHolder.title.setText("unknow-device");
		}
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This matches the rows that getView gave a switchtig entry, so tapping the last
				// row's icon does nothing.
				if (position < getCount() - 1) {
					// 使用场景
					boolean on = switchtig.get(String.valueOf(position));
					// A lit scenario is sent code 1 and shown unlit; an unlit one is sent code 2
					// and shown lit.
					if (on) {
						LampScenarioUse(device, 1);
						switchtig.put(String.valueOf(position), false);
						v.setBackgroundResource(R.drawable.house_lampoff);
					} else {
						LampScenarioUse(device, 2);
						switchtig.put(String.valueOf(position), true);
						v.setBackgroundResource(imgs[position % imgs.length]);
					}
				} 
			}
		});

		return convertView;
	}

	/**
	 * Returns true as soon as any lamp of the scenario matches, by MAC, a lamp in allLamps that is
	 * both on and online. Returns false when either list is null or no lamp qualifies.
	 */
	private boolean parseLampIcon(AllModel scModel) {
		if (scModel.getmLampClass() == null || allLamps == null) {
			return false;
		}
		for (int i = 0; i < scModel.getmLampClass().size(); i++) {
			for (LampClass lampClass : allLamps) {
				
				if (lampClass.getmMac().equals(scModel.getmLampClass().get(i).getmMac())) {
					if (lampClass.getmMode() == LedCommand.LAMP_ON && lampClass.getmOnLine() == LedCommand.LAMP_ONLINE) {
					return true;
					}
				}
			}
		}
		return false;
	}

	class ViewHolder {
		ImageView image;
		public TextView title;
		TextView holder_name;
	}

	public void LampScenarioUse(AllModel allModel,int onoff) {
		List<LampClass> lamps = null;
		if (allModel.getmLampClass() != null) {
			int mode = LuApplication.mApp.getmMode();
			String id = LuApplication.mApp.getmId();
			String token = LuApplication.mApp.getToken();
			lamps = allModel.getmLampClass();
			allSn = new StringBuffer();

			// Joins the serial numbers with commas, so A1 and B2 give "A1,B2"; an empty lamp list
			// gives an empty string.
			for (int i = 0; i < lamps.size(); i++) {
				if (i == 0) {
					allSn.append(lamps.get(0).getmSN());
				} else {
					allSn.append(",");
					allSn.append(lamps.get(i).getmSN());
				}
			}
			String lightPam = "XXXXXXXXXXXXXXXXXX";
			// Builds a two-digit code, "01" or "02" for the values the click handler passes. With
			// serials "A1,B2" and code 1, the command starts "/C002/A1,B2-255-01" and is followed
			// by lightPam.
			String Lightness = "0" + onoff;
			String mSendValue = "/C002/" + allSn.toString() + "-255-"
					+ Lightness + lightPam;
			// Mode 2 sends through the network broadcast, with the joined serials as the sensor id
			// and "255" as the type; any other mode uses the driver broadcast.
			if (mode != 2) {
				sendDatatoDriver(mSendValue);
			} else {
				sendHttpData(mSendValue, allSn.toString(),"255" );
			}
		}
	}


	/**
	 * Broadcasts the command under the SVALUE extra with action SD_BT_AN.
	 */
	private void sendDatatoDriver(String value) {
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.setAction("SD_BT_AN");
		mContext.sendBroadcast(intent);
	}

	private void sendHttpData(String value, String sid, String stypes) {
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.putExtra("way", 1);
		intent.putExtra("sensorid", sid);
		intent.putExtra("sensortype", stypes);
		intent.setAction("NETDATA");
		mContext.sendBroadcast(intent);
	}

	private void sendHttpData() {
		Intent intent = new Intent();
		intent.setAction("NETDATA");
		mContext.sendBroadcast(intent);
	}

}
