/*
 * Backs a list of three rows, each inflated from switchcenter_item, tagged with a new ViewHolder
 * and bound to no data. The ModelSort list is filled and trimmed through addDevice, removeDevice
 * and ClearDeviceListAdapter, and only getItem and getLItem read it. The row count does not depend
 * on the list.
 */
package com.example.loxfromlu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.loxfromlu.bean.ModelSort;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 传感器中心
 */
public class SensorCenterAdapter extends BaseAdapter{
	private ViewHolder viewHolder;
	private Context mContext;
	private List<ModelSort> mModelSort;
	
	public void ClearDeviceListAdapter() {
		mModelSort.clear();
	}

	public SensorCenterAdapter(Context context) {
		mContext = context;
		mModelSort = new ArrayList<ModelSort>();
	}

	public void addDevice(ModelSort sort) {
		// Skips a sort already present, as judged by ModelSort's equals.
		if (!mModelSort.contains(sort)) {
			mModelSort.add(sort);
		}
	}

	public void removeDevice(int position) {
		if (position < mModelSort.size())
			mModelSort.remove(position);
	}

	public void rename(int position, String name) {
	}

	@Override
	public int getCount() {
		// Returns a fixed count of three, whatever the list holds.
		return 3;
	}

	@Override
	public ModelSort getItem(int position) {
		return mModelSort.get(position);
	}

	public ModelSort getLItem() {
		return mModelSort.size() > 0 ? mModelSort.get(mModelSort.size() - 1)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is passed in; a recycled view is returned as
		// it is.
		if(convertView  == null){
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.switchcenter_item, null);
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
		
		}
		
		return convertView;
	}
	
	class ViewHolder {

		TextView tv_info;
	}

}
