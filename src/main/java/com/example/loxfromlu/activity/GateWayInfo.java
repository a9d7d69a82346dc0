/*
 * Lists gateway device records. loadViewLayout sets the layout and a guide image, and findViewById
 * binds the ListView. processLogic takes the device list held by MainActivity's shared instance
 * and shows it through GateWayInfoAdapter. The lifecycle overrides only call their superclass, and
 * the listener and reload hooks are empty.
 */
package com.example.loxfromlu.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.example.loxfromlu.BaseFragmentActivity;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.adapter.GateWayInfoAdapter;
import com.example.loxfromlu.bean.DeviceInfo;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关信息列表界面
 */
public class GateWayInfo extends BaseFragmentActivity {
	private ListView mGwinfo_lw;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private GateWayInfoAdapter mInfoadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void findViewById() {
		mGwinfo_lw =(ListView) findViewById(R.id.gwinfo_lw);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.gatewayinfo);
		setGuideResId(R.drawable.guide_gateway);
	
	}

	@Override
	protected void processLogic() {
		 // The field's initial empty list is replaced by the list MainActivity returns, so the
		 // adapter shows that list.
		 devices = MainActivity.mInstance.getDevices();
		 mInfoadapter = new GateWayInfoAdapter(this,devices);
		 mGwinfo_lw.setAdapter(mInfoadapter);
		 mInfoadapter.notifyDataSetChanged();
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void getDataAgain() {
	
	}

}
