// Stand-in for the Espressif EsptouchDemoActivity (not on Maven Central): the Wi-Fi form the app opens.
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Form for pairing a Wi-Fi gateway: network name, password and a confirm button. The UI is built in
 * code, so it needs no layout of its own.
 */
public class EsptouchDemoActivity extends Activity {

	private EditText mSsid;
	private EditText mPassword;
	private Button mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		mSsid = new EditText(this);
		mSsid.setHint("Wi-Fi 名称");
		mSsid.setSingleLine(true);
		root.addView(mSsid, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mPassword = new EditText(this);
		mPassword.setHint("Wi-Fi 密码");
		mPassword.setSingleLine(true);
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(mPassword, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mConfirm = new Button(this);
		mConfirm.setText("确认");
		mConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// provisioning is added with the gateway stand-in
			}
		});
		root.addView(mConfirm, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
