/*
 * Shows the user's profile and lets them log out. The hooks inherited from BaseFragmentActivity
 * split the work: findViewById binds the text views, processLogic fills them from person_share,
 * and setListener routes the cancel button to onClick. Confirming the dialog clears the saved
 * login state in share and person_share, drops the app token, opens the login screen and
 * broadcasts the GS_BT_AN action.
 */
package com.example.loxfromlu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loxfromlu.BaseFragmentActivity;
import com.example.loxfromlu.LoginActivity;
import com.example.loxfromlu.view.CustomDialog;
import com.calvito.mobilec.R;

public class Setting extends BaseFragmentActivity {
	private TextView mPhone, mAccount, mName, mSex,mTitle;
	private Button mCancel;
	private String mSName;
	private String mSSex;
	private String mSPhone;
	private String mSAccount;
	private String token;

	@Override
	protected void findViewById() {
		mCancel = (Button) findViewById(R.id.setting_cancle);
		mName = (TextView) findViewById(R.id.set_name);
		mSex = (TextView) findViewById(R.id.set_sex);
		mPhone = (TextView) findViewById(R.id.set_phone);
		mAccount = (TextView) findViewById(R.id.set_account);
		mTitle=(TextView) findViewById(R.id.pageback_text);
		mTitle.setText("个人资料");

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting);

	}

	@Override
	protected void processLogic() {
		token = app.getToken();
		// A missing key shows a placeholder text, so a fresh or cleared profile still fills every
		// field.
		mSName = person_share.getString("name", "未命名");
		mSSex = person_share.getString("sex", "未设置");
		mSPhone = person_share.getString("phone", "未绑定");
		mSAccount = person_share.getString("account", "未登录");
		// 为TextView设置文字描述
		mName.setText(mSName);
		mSex.setText(mSSex);
		mPhone.setText(mSPhone);
		mAccount.setText(mSAccount);

	}

	@Override
	protected void setListener() {
		mCancel.setOnClickListener(this);

	}

	@Override
	protected void getDataAgain() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_cancle:
			// A null title means the dialog is built with no title.
			showNormalDialog(null, "是否要退出当前账号");
			break;

		default:
			break;
		}

		// The base class handling still runs after the local case, for every click.
		super.onClick(v);
	}

	private void showNormalDialog(String title, String what) {

		final CustomDialog.Builder normalDialog = new CustomDialog.Builder(this);
		// Title and message are set only when non-null, so the builder keeps its own defaults for
		// the missing parts.
		if (what != null) {
			normalDialog.setMessage(what);
		}
		if (title != null) {
			normalDialog.setTitle(title);
		}
		normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logout turns off autologin, removes the saved user name and password, clears
				// all of person_share and drops the account's token. Each change is committed
				// separately and synchronously before the login screen opens.
				share.edit().putBoolean("autologin", false).commit();
				share.edit().remove("login_user_name").commit();
				share.edit().remove("login_password").commit();
				person_share.edit().clear().commit();
				app.setToken(null);
				Toast.makeText(mContext, "注销成功", Toast.LENGTH_SHORT).show();
				gotoLogin();
				dialog.dismiss();

			}
		});
		normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// 显示
		normalDialog.create().show();
	}

	protected void gotoLogin() {
		Intent mIntent = new Intent();
		mIntent.setClass(this, LoginActivity.class);
		startActivity(mIntent);
		// The GS_BT_AN broadcast is sent after the login screen has been started; any receiver
		// listening for that action reacts to it.
		sendfinishiDriver();
	}

	/**
	 * 发送finish-Driver广播
	 * 
	 */
	private void sendfinishiDriver() {
		Intent intent = new Intent();
		intent.setAction("GS_BT_AN");
		sendBroadcast(intent);

	}

}
