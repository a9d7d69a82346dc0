/*
 * Fills a fixed three-cell grid with the online counts of one gateway chosen by the constructor's
 * position. Cell 0 shows lamps, cell 1 switches and cell 2 sensors, each with its own label and
 * icon.
 */
package com.example.loxfromlu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loxfromlu.bean.DeviceInfo;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

public class GWitemgvAdapter extends BaseAdapter {

	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private Context mContext;
	/**
	 * Index into devices of the gateway that every cell shows. The grid's own cell position never
	 * selects the device.
	 */
	private int mPosition;
	private ViewHolder viewHolder;


	public GWitemgvAdapter(Context context, List<DeviceInfo> device,
			int position) {

		this.mContext = context;
		this.devices = device;
		this.mPosition = position;

	}

	public void rename(int position, String name) {
	}

	@Override
	public int getCount() {
		// Always three cells, whatever the size of devices. The list only needs an entry at
		// mPosition.
		return 3;
	}

	@Override
	public DeviceInfo getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads mPosition rather than position, so all three cells use the same DeviceInfo. The
		// cell position only picks which count and icon to show.
		final DeviceInfo deInfo = getItem(mPosition);
		View view = null;
		if (convertView == null) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.gw_item_gridview, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_info = (TextView) view
					.findViewById(R.id.gw_item_gvcount);
			viewHolder.img_icon = (ImageView) view
					.findViewById(R.id.gwcnetr_Icon);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Each branch sets both the text and the icon, because a recycled view still holds the
		// previous cell's values.
		if (position == 0) {
			viewHolder.tv_info.setText("照明" + " 在线:" + deInfo.getLampcount());
			viewHolder.img_icon
					.setBackgroundResource(R.drawable.gwcenter_lamp);
		} else if (position == 1) {
			viewHolder.tv_info.setText("开关" + " 在线:" + deInfo.getSwitchcount());
			viewHolder.img_icon
					.setBackgroundResource(R.drawable.gwcenter_switch);

		} else if (position == 2) {
			viewHolder.tv_info.setText("传感器" + " 在线:" + deInfo.getSensorcount());
			viewHolder.img_icon
					.setBackgroundResource(R.drawable.gwcenter_sensro);
		}
		return view;
	}

	class ViewHolder {
		TextView tv_info;
		ImageView img_icon;

	}

}
