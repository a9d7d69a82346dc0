/*
 * Shows the wireless gateway pairing screen: it sets the layout and title bar, then binds the SSID
 * and password input fields. Its logic, listener and reload hooks do nothing.
 */
package com.example.loxfromlu.activity;

import android.widget.EditText;

import com.example.loxfromlu.BaseFragmentActivity;
import com.calvito.mobilec.R;

public class AddWifiGateWay extends BaseFragmentActivity {

	private EditText mSSID;
	private EditText mPASS;

	@Override
	protected void findViewById() {
		mSSID=(EditText)findViewById(R.id.editText_username);
		mPASS=(EditText)findViewById(R.id.editText_password);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.addwifigateway);
		setTitleBarView("无线网关配对");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getDataAgain() {
	}

}
