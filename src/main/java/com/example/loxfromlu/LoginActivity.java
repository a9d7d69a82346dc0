/*
 * Implements the login screen: it prefills credentials from the launching intent or saved
 * preferences and tracks the network type through a connectivity receiver. A login click starts a
 * background thread that calls Login.loginfromphone. On success it stores the token, credentials
 * and profile, then the main-thread handler opens MainActivity. On failure a dialog explains the
 * cause according to NETMODE, and on Wi-Fi the user may enter MainActivity anyway.
 */
package com.example.loxfromlu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loxfromlu.activity.GetPassWordActivity;
import com.example.loxfromlu.activity.RegisterActivity;
import com.example.loxfromlu.view.CustomDialog;
import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.Login;
import com.dordevan.loxcloud.net.lu.PersonInfo;

import org.json.JSONObject;

/**
 * onClick is overridden here, so the base class's CommandListener routing is not used.
 */
public class LoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private String user_digit;
	private String passwd;
	/**
	 * Time in milliseconds of the last login request; it starts at 0, so the first click always
	 * passes the throttle.
	 */
	private long registerTime;

	private BroadCastNetChange mBroadCastNetChange;

	private ImageButton mLogin_but;
	private EditText mLongin_user;
	private EditText mLogin_pass;
	private TextView mRegister;
	private TextView mGetpassWord;

	/**
	 * Shadows the base class's static field with the same file, opened again in initData.
	 */
	private SharedPreferences share;
	/**
	 * Set to 1 for Wi-Fi, 2 for mobile and 3 for none by the receiver; it stays 0 until the first
	 * broadcast, and 0 falls through to the "check network" message.
	 */
	private int NETMODE;

	/**
	 * Created as a field on the UI thread, so the login thread's messages 0 (success) and 1
	 * (failure) are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			} else if (msg.what == 1) {
				if (NETMODE == 1) {
					showTigDialog("是否进入局域网？");
				} else if (NETMODE == 2) {
					showTigDialog("账号或者密码错误，请重新登录");
				} else {
					showTigDialog("请检查网络配置");
				}
			} else if (msg.what == 2) {
			} else if (msg.what == 3) {

			} else if (msg.what == 4) {

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base hooks run in super.onCreate before this layout is set, so this screen does its
		// view setup in its own initView instead.
		setContentView(R.layout.activity_login);
		initData();
		initView();
		initEvent();
	}

	private void initEvent() {

		mLogin_but.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mGetpassWord.setOnClickListener(this);
	}

	/**
	 * 功能：初始化控件
	 */
	private void initView() {
		mLogin_but = (ImageButton) findViewById(R.id.login_but);
		mRegister = (TextView) findViewById(R.id.login_register);
		mGetpassWord = (TextView) findViewById(R.id.tv_pass);
		mLongin_user = (EditText) findViewById(R.id.editText_username);
		mLogin_pass = (EditText) findViewById(R.id.editText_password);

		// Both fields are filled when at least one value is known; a null value leaves that field
		// empty.
		if (user_digit != null | passwd != null) {
			mLongin_user.setText(user_digit);
			mLogin_pass.setText(passwd);
		}
	}

	/**
	 * 功能： 初始化数据
	 */
	private void initData() {

		share = getSharedPreferences("SCINAN-SOCKET", 0);

		Intent intent = getIntent();
		user_digit = intent.getStringExtra("user_email");
		passwd = intent.getStringExtra("password");
		// When either extra is missing, both values are replaced by the saved ones, so a
		// half-filled intent is never mixed with saved values.
		if (user_digit == null | passwd == null) {
			user_digit = share.getString("login_user_name", null);
			passwd = share.getString("login_password", null);
		}
		IntentFilter filter = new IntentFilter();
		mBroadCastNetChange = new BroadCastNetChange();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mBroadCastNetChange, filter);

	}

	/**
	 * 功能：点击事件
	 */
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.login_but:
			 enterMain();
		 break;
		 case R.id.login_register:
		 register();
		 break;
		 case R.id.tv_pass:
			 getpassword();
		 break;
		 default:
		 break;
		 }
	}

	/**
	 * 功能：连接服务器登录
	 */
	private void enterMain() {
		String user = mLongin_user.getText().toString().trim();
		String pass = mLogin_pass.getText().toString().trim();
		if (user != null && pass != null) {
			// Throttles requests: clicks at 10000 ms and 11500 ms differ by 1500, below 2000, so
			// the second only sends message 3, which the handler ignores.
			if (System.currentTimeMillis() - registerTime > 2 * 1000) {
				showProgressDialog("正在检索网络，请稍后...");
				loginRequest(user, pass);
				registerTime = System.currentTimeMillis();
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * 功能：进入注册界面
	 */
	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		// The login screen closes when the user moves to registration; getpassword does the same.
		finish();
	}

	/**
	 * 功能：进入找回密码界面
	 */
	private void getpassword() {
		Intent intent = new Intent(this, GetPassWordActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void getDataAgain() {

	}

	private void loginRequest(final String user_digit, final String passwd) {
		new Thread() {
			public void run() {
				// Any exception, including a null reply failing on contains, is reported as
				// failure message 1.
				try {
					String reply = Login.loginfromphone(user_digit, passwd);
					if (!reply.contains("erro")) {
						// resolveHtml runs on this thread before message 0 is sent, so the token
						// and preferences are saved before MainActivity starts.
						resolveHtml(reply, user_digit, passwd);
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	/**
	 * The progress dialog stays up until one of this dialog's buttons closes it.
	 */
	protected void showTigDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("登录失败");
		builder.setPositiveButton(R.string.house_confirm,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeProgressDialog();
						dialog.dismiss();
						if (NETMODE == 1) {
							// Unregistered here before leaving; onDestroy's second attempt is
							// caught.
							unregisterReceiver(mBroadCastNetChange);
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}

				);

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeProgressDialog();
						dialog.dismiss();
					}
				}

				);

		builder.create().show();
	}

	protected void resolveHtml(String reply, String user_digit, String passwd) {
		if (reply != null && reply.indexOf("token") != -1) {
			int valueIndex = reply.indexOf("value");
			// The token is the 36 characters starting 7 past the first "value"; with valueIndex 20
			// it is substring(27, 63). A shorter reply throws, and loginRequest reports failure.
			String user_token = reply.substring(valueIndex + 7, valueIndex + 43);
			LuApplication.mApp.setToken(user_token);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("login_user_name", user_digit);
			editor.putString("login_password", passwd);
			editor.putBoolean("autologin", true);
			editor.commit();
			try {
				// Profile loading is a second network call; if it fails, the error is only logged
				// and login still counts as successful.
				JSONObject jsonObject = PersonInfo.getPersonInfo(user_token);

				String mSName = null;
				String mSSex = null;
				String mPhone = null;
				String mAccount = null;
				if (!jsonObject.isNull("name")) {
					mSName = jsonObject.getString("name");
				}
				if (!jsonObject.isNull("sex")) {
					mSSex = jsonObject.getString("sex");
				}
				if (!jsonObject.isNull("loginname")) {
					mPhone = jsonObject.getString("loginname");
				}
				// Phone and account are both filled from loginname.
				if (!jsonObject.isNull("loginname")) {
					mAccount = jsonObject.getString("loginname");
				}

				SharedPreferences.Editor editors = person_share.edit();
				editors.putString("name", mSName);
				editors.putString("sex", mSSex);
				editors.putString("phone", mPhone);
				editors.putString("account", mAccount);
				editors.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The LAN choice in showTigDialog has already unregistered the receiver; unregistering
		// it again throws, so the exception is caught here.
		try {
			unregisterReceiver(mBroadCastNetChange);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back closes every registered activity through AppManager, not just this screen.
			closeApp();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public class BroadCastNetChange extends BroadcastReceiver {
		String wifiState = null;
		String mobileState = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState().name();
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A missing mobile network, such as on a Wi-Fi-only device, is treated as
			// disconnected.
			mobileState = mobile != null ? mobile.getState().name() : "DISCONNECTED";
			cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getExtraInfo();
			// 1 为WiFi，2 为移动网络，3 为无网络
			if (wifiState.equals("CONNECTED")) {
				NETMODE = 1;
			} else if (mobileState.equals("CONNECTED")) {
				NETMODE = 2;
			} else {
				NETMODE = 3;
			}
		}
	}
}
