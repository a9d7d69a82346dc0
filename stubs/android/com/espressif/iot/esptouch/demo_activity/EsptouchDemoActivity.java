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
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Form for pairing a Wi-Fi gateway: network name, password and a confirm button. Confirm hands the
 * name and password to the gateway over UDP ("/C300/<ssid>/<password>" to the lox.lan address, port
 * 4002) and shows its answer "/C301/<id>/<address>". The UI is built in code, so it needs no layout
 * of its own.
 */
public class EsptouchDemoActivity extends Activity {

	private static final String GATEWAY_IP = System.getProperty("lox.lan", "255.255.255.255");
	private static final int GATEWAY_PORT = 4002;

	private EditText mSsid;
	private EditText mPassword;
	private Button mConfirm;
	private TextView mResult;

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
				final String ssid = mSsid.getText().toString();
				final String password = mPassword.getText().toString();
				mResult.setText("正在配置网关…");
				new Thread() {
					public void run() {
						final String answer = provision(ssid, password);
						runOnUiThread(new Runnable() {
							public void run() {
								mResult.setText(answer);
							}
						});
					}
				}.start();
			}
		});
		root.addView(mConfirm, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mResult = new TextView(this);
		root.addView(mResult, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/** Sends the Wi-Fi name and password to the gateway and returns the text to show for its answer. */
	private String provision(String ssid, String password) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(5000);
			// This stub sends the name and password as one plain-text UDP command and reads one
			// reply, unlike Espressif's EspTouch, which encodes them in the lengths of a stream of
			// UDP packets.
			byte[] cmd = ("/C300/" + ssid + "/" + password).getBytes("UTF-8");
			socket.send(new DatagramPacket(cmd, cmd.length, InetAddress.getByName(GATEWAY_IP), GATEWAY_PORT));
			byte[] buf = new byte[256];
			DatagramPacket reply = new DatagramPacket(buf, buf.length);
			socket.receive(reply);
			// "/C301/<id>/<address>"
			String[] f = new String(buf, 0, reply.getLength(), "UTF-8").split("/");
			if (f.length >= 4 && f[1].equals("C301")) {
				return "网关 " + f[2] + " 已连接 Wi-Fi，地址 " + f[3];
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return "没有收到网关的应答";
	}
}
