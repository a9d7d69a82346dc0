/*
 * Shows a screen with a fixed title and a grid whose items come from SensorCenterAdapter.
 */
package com.example.loxfromlu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.example.loxfromlu.adapter.SensorCenterAdapter;
import com.calvito.mobilec.R;

public class SensorCenter extends FragmentActivity {
	private GridView mSensor_gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: it sets the layout and mSensor_gridview, which initData uses.
		initView();
		initData();
	}

	private void initData() {
		// The adapter gets this activity as its context; what the grid shows is decided inside the
		// adapter.
		mSensor_gridview.setAdapter(new SensorCenterAdapter(this));
		
		
	}

	private void initView() {
		setContentView(R.layout.sensorcenter);
		TextView tv=(TextView) findViewById(R.id.pageback_text);
		mSensor_gridview=(GridView) findViewById(R.id.sensor_gridview);
		tv.setText("传感器中心");
		
	}
}
