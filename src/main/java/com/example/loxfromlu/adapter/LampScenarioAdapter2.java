/*
 * Shows scenarios as rows with an icon and a title, and highlights one selected row. setFlag
 * stores the selected position in mFlag. The next getView pass draws that row with a pressed
 * ("down") image and the other rows with the normal ("up") one; -1 means nothing is selected.
 * Positions 0 to 3 draw from the four preset icon pairs, later positions draw from the nine
 * numbered pairs, and the last row always shows a fixed icon.
 */
package com.example.loxfromlu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loxfromlu.bean.AllModel;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

public class LampScenarioAdapter2 extends BaseAdapter{
	private ViewHolder viewHolder;
	private Context mContext;
	private List<AllModel> mScenarioArray;

	/**
	 * Holds the selected position, or -1 for none; it can be set directly or through setFlag.
	 */
	public int mFlag = -1;

	/**
	 * Normal icons for positions 4 and up, indexed by position modulo nine, so position 5 gets the
	 * sixth icon and position 13 the fifth.
	 */
	int[] imgs = { R.drawable.scenario_def1up, R.drawable.scenario_def2up,
			R.drawable.scenario_def3up, R.drawable.scenario_def4up,
			R.drawable.scenario_def5up, R.drawable.scenario_def6up,
			R.drawable.scenario_def7up, R.drawable.scenario_def8up,
			R.drawable.scenario_def9up };
	/**
	 * Pressed counterparts of imgs, at the same indices.
	 */
	int[] imgdown = { R.drawable.scenario_def1down,
			R.drawable.scenario_def2down, R.drawable.scenario_def3down,
			R.drawable.scenario_def4down, R.drawable.scenario_def5down,
			R.drawable.scenario_def6down, R.drawable.scenario_def7down,
			R.drawable.scenario_def8down, R.drawable.scenario_def9down };

	/**
	 * Normal icons for positions 0 to 3, in the same order as their pressed versions in
	 * imgpredowns.
	 */
	int[] imgpreups = { R.drawable.scenario_quietup,
			R.drawable.scenario_warmup, R.drawable.scenario_casualup,
			R.drawable.scenario_workup };
	int[] imgpredowns = { R.drawable.scenario_quiet,
			R.drawable.scenario_warm, R.drawable.scenario_casual,
			R.drawable.scenario_work };

	public LampScenarioAdapter2(Context context) {
		super();
		mContext = context;
		mScenarioArray = new ArrayList<AllModel>();
	}

	/**
	 * Only stores the position; the icons change at the next getView call.
	 */
	public void setFlag(int mPosition) {
		mFlag = mPosition;
	}

	public void ClearDeviceListAdapter() {
		mScenarioArray.clear();
	}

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
				R.layout.lox_scenario_items, null);
		viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView.findViewById(R.id.itemText);
		viewHolder.image = (ImageView) convertView
				.findViewById(R.id.scenario_define);
		convertView.setTag(viewHolder);
		final AllModel device = mScenarioArray.get(position);
		String devName = device.getmName();

		// The last row always shows the fixed scenario_defines icon, whatever mFlag holds.
		if (position == getCount() - 1) {
			viewHolder.image.setImageResource(R.drawable.scenario_defines);

		} else {
			// With mFlag set to 2, position 2 shows imgpredowns[2], position 1 shows imgpreups[1]
			// and position 5 shows imgs[5].
			if (mFlag != -1) {
				if (position == mFlag) {
					if (position < 4) {
						viewHolder.image
								.setImageResource(imgpredowns[position
										% imgpredowns.length]);
					} else {
						viewHolder.image.setImageResource(imgdown[position
								% imgdown.length]);
					}
				} else {
					if (position < 4) {
						viewHolder.image
								.setImageResource(imgpreups[position
										% imgpreups.length]);
					} else {
						viewHolder.image.setImageResource(imgs[position
								% imgs.length]);
					}
				}
			} else {
				if (position < 4) {
					viewHolder.image.setImageResource(imgpreups[position
							% imgpreups.length]);
				} else {
					viewHolder.image
							.setImageResource(imgs[position % imgs.length]);
				}

			}
		}
		// A null or empty name shows the literal "unknow-device" title.
		if (devName != null && devName.length() > 0) {
			viewHolder.title.setText(devName);
		} else {
			viewHolder.title.setText("unknow-device");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		public TextView title;
	}
}
