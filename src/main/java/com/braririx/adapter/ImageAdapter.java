/*
 * Supplies views for an image carousel that can scroll almost without end. getCount reports
 * Integer.MAX_VALUE, and getView maps each position onto one of five bundled drawables by taking
 * the position modulo the length of ids. It reuses a recycled view whenever the widget passes one
 * in.
 */
package com.braririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvito.mobilec.R;
import com.loopj.android.image.SmartImageView;

public class ImageAdapter extends BaseAdapter {
	
	private static final String ADV_0_URL = "http://pic.wenwen.soso.com/p/20131209/20131209133813-334451836.jpg";
	private static final String ADV_1_URL = "http://www.mmltw.com/data/attachment/forum/201406/04/123031z7j7v4vv4kpv4p7v.jpg";
	private static final String ADV_2_URL = "http://img1.niutuku.com/psd/08/0816-14040.jpg";
	private static final String ADV_3_URL = "http://pic13.nipic.com/20110312/420697_184526969000_2.jpg";
	private static final String ADV_4_URL = "http://pic13.nipic.com/20110317/6901455_132737346198_2.jpg";
	
	/**
	 * getView reads only the length of this array, as the cycle period. It must stay no longer
	 * than idlocals, or the modulo index can run past the end of idlocals.
	 */
	private static final String[] ids = { ADV_0_URL, ADV_1_URL, ADV_2_URL, ADV_3_URL, ADV_4_URL };
	
	private static final int[] idlocals = { R.drawable.main_news, R.drawable.main_news1,
		R.drawable.main_news2, R.drawable.main_news3, R.drawable.main_news4 };
	private Context mContext;
	private LayoutInflater mInflater;

	public ImageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Reporting the largest int lets the adapter view keep scrolling forward. A position is
		// never a real item index, only an input to the modulo in getView.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// image_item is inflated only when no recycled view is given, because a recycled view
		// already holds the imgView child looked up below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}

		// Position 7 gives 7 % 5 = 2, so the third local drawable is shown, and every fifth
		// position repeats the same image.
		SmartImageView image = (SmartImageView) convertView
				.findViewById(R.id.imgView);
		
		// 循环显示本地图片
		image.setBackgroundResource(idlocals[position%ids.length]);

		return convertView;
	}

}
