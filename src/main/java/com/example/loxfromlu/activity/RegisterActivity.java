/*
 * Registers a new account from a phone number, an SMS code and a password. The send button checks
 * the number, asks the server for a code on a background thread, registers smsReceiver and starts
 * a 120-second countdown that keeps the button disabled. When an incoming SMS holds a six-digit
 * code, the code is stored in the shared strContent field and mHandler copies it into the code
 * field. The register button checks the inputs and then calls Register.registerfromphone on a
 * worker thread. The worker reports its outcome to UIHandler as a numeric code, and UIHandler
 * shows a toast or, on a non-empty result, opens the login screen.
 */
package com.example.loxfromlu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loxfromlu.LoginActivity;
import com.example.loxfromlu.contans.ChangeValue;
import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.Register;
import com.dordevan.loxcloud.net.lu.SendSMS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用手机注册类
 */
public class RegisterActivity extends Activity {
	/**
	 * Matches exactly six digits with no digit directly before or after them. In "code 123456." it
	 * finds 123456, while a run of seven digits such as 1234567 gives no match.
	 */
	private String patternCoder="(?<!\\d)\\d{6}(?!\\d)" ;
	private static final String SERVICECHECKNUM = "";
	private EditText txtMail, txtPasswd, txtConfirmPasswd;// 用户名/手机号
	private Button mSendButton,mSeeCode;
	private String txtPasswdStr;
	private TextView mLogin,mPassWord;
	private EditText mSMSCode;
	
	private ImageButton btn_register_done;
	private String strContent;
	private TimeCount mTiemTimeCount;
	protected static final int REGISTER_ERROR = 0;// 注册失败
	protected static final int REGISTER_OK = 1; // 注册成功
	/**
	 * Holds the time of the last register click that passed the two-second guard. It starts at 0,
	 * so the first click always passes.
	 */
	protected long registerTime; // 注册的当前时间
	private String txtMailStr;
	private boolean hidepsw=true;
	/**
	 * Set on the UI thread by registerfromPhone and read by the worker thread it starts.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initEvent must run after
		// initView because the listeners attach to those views.
		setContentView(R.layout.activity_register);
		initData();
		initView();
		initEvent();

	}

	private void initEvent() {
		btn_register_done.setOnClickListener(new OnClickListener() {// 注册
			@Override
			public void onClick(View v) {
				// A click less than 2000 ms after the last accepted one posts code 6 instead of
				// registering. For example, a click 1500 ms later is rejected and one 2500 ms
				// later registers. The timestamp is updated even when registerfromPhone only shows
				// a validation message.
				if (System.currentTimeMillis() - registerTime > 2000) {
					registerfromPhone();
					registerTime = System.currentTimeMillis();
				} else {
					sendMessageToUpdateUI(6, null);
				}
			}
		});
		mSendButton.setOnClickListener(new OnClickListener() {// 发送验证码

					@Override
					public void onClick(View v) {
						String phone = txtMail.getText().toString().trim();
						if (isMobileNO(phone)) {
							
							// sendSms returns as soon as it has started its thread, so this toast
							// appears before the server call ends, whatever its result.
							sendSms(phone);
							Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
						}
					else{
						Toast.makeText(RegisterActivity.this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
		
					
						}
			
	}
		});
		
		
	mSeeCode.setOnClickListener(new OnClickListener() {//查看密码
		
		@Override
		public void onClick(View v) {
			// Each tap switches the field between the password and visible-password input types,
			// swaps the button image and flips hidepsw.
			if (hidepsw) {
				txtPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mSeeCode.setBackgroundResource(R.drawable.register_seepsw);
				}else {
					txtPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mSeeCode.setBackgroundResource(R.drawable.register_hidepsw);
				}
				hidepsw=!hidepsw;
				
			
		}
	});
	
	
	mLogin.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			
		}
	});
	
	mPassWord.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(RegisterActivity.this,GetPassWordActivity.class);
			startActivity(intent);
			finish();
			
		}
	});
	
	}

	protected void registerfromPhone() {
		
		phone=txtMail.getText().toString().trim();
		txtPasswdStr = txtPasswd.getText().toString().trim();
		final String smscode=mSMSCode.getText().toString().trim();
		// Requires a valid phone number, a password of at least six characters and an SMS code of
		// at least six characters. Longer codes are passed on unchanged.
		if (isMobileNO(phone) && txtPasswdStr.length()>=6&&smscode.length()>=6) {
			new Thread(){
				public void run() {
						try {
							// Code 7 shows the in-progress toast on the UI thread before the
							// blocking server call.
							sendMessageToUpdateUI(7, null);
				             // The returned string goes to UIHandler as REGISTER_OK, and UIHandler
				             // treats a null or empty result as a failure.
				             String result=Register.registerfromphone(phone, txtPasswdStr, smscode);
				             sendMessageToUpdateUI(REGISTER_OK, result);
						} catch (Exception e) {
							 // Any exception thrown by the server call is reported as code 5.
							 sendMessageToUpdateUI(5, null);
							e.printStackTrace();
						}
					        
				};
			}.start();
			
		} else {
			// An invalid phone is reported first (3). Only with a valid phone is a short code
			// reported (4), and only with a valid code a short password.
			if (!isMobileNO(phone)) {
				sendMessageToUpdateUI(3, null);
			} else {
				if (smscode.length()<6) {
					sendMessageToUpdateUI(4, null);
				} else {
					ShowToast(getString(R.string.password_length_must_not_be_less_than_six));
				}
			}
		}
	}

	/**
	 * 电话号码格式检查
	 * 
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNO(String mobiles) {
		// A string shorter than 11 characters is rejected before the regex runs. A longer one
		// fails the anchored pattern, so in effect only 11-digit numbers can pass.
		if (mobiles.length() < 11) {
			return false;
		} else {
			// Accepts 1 followed by 3 and any digit, 5 and any digit except 4, or 8 and one of 0,
			// 1, 2 or 5–9, then eight digits. For example, 13812345678 passes and 14012345678
			// fails.
			Pattern p = Pattern.compile("^1(3[0-9]|5[0-35-9]|8[0125-9]|)\\d{8}$");
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}

	}


	// 邮箱注册
	protected boolean registerfromEamil() {
		boolean flag = false;
		txtMailStr = txtMail.getText().toString().trim();
		txtPasswdStr = txtPasswd.getText().toString().trim();
		String message;
		if ((txtMailStr != null && !"".equals(txtMailStr)) && txtMailStr.indexOf("@") == -1) {// 用户的邮箱不为空，但格式不对
			message = txtMailStr + getString(R.string.email_address_format_does_not);
			ShowToast(message);
		} else if (txtPasswdStr != null && !"".equals(txtPasswdStr)) {// 不为空
			if (txtPasswdStr.length() < 6) {// 最小长度
				message = getString(R.string.password_length_must_not_be_less_than_six);
				ShowToast(message);
			} else if (txtPasswdStr.length() > 16) {
				message = getString(R.string.password_length_can_not_be_greater_than_12);
				ShowToast(message);
			} else {
				if (txtMailStr != null && (txtMailStr.length() < 5 && txtMailStr.length() > 1)) {
					txtMailStr = null;
				}
				registerRequest(txtMailStr, txtPasswdStr, "0");
				flag = true;
			}
		} else {
			message = getString(R.string.password_can_not_be_empty);
			ShowToast(message);
		}
		return flag;
	}

	// 注册请求
	private void registerRequest(final String email, final String password, String type) {
		new Thread() {
			public void run() {

			};
		}.start();
	}

	protected void sendMessageToUpdateUI(int what, String data) {
		// Message.obtain reuses pooled messages. UIHandler is created on the UI thread, so
		// handleMessage runs there even when this is called from the worker thread.
		Message message = Message.obtain();
		message.what = what;
		message.obj = data;
		UIHandler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	private Handler UIHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_ERROR:
				registrationFailed();
				break;
			case REGISTER_OK:
				// obj holds the server's string. The password used on success is the one
				// registerfromPhone last read from the field.
				String user_digit = (String) msg.obj;
				if (user_digit != null && user_digit.length() > 0) {// 服务器连接成功
					registrationSuccess(user_digit, txtPasswdStr);
				} else {
					registrationFailed();
				}
				break;
			case 3:// 手机号格式不正确
				ShowToast("请输入合法手机号码");
				break;
			case 4:// 验证码格式有问题
				ShowToast("请输入6位验证码");
				break;
			
			case 5:
				ShowToast("注册失败，手机已经注册,或者验证码错误");
				break;
			case 6://2秒钟内不能按第二次
				ShowToast("注册信息正在提交，请稍后再试");
				break;
			case 7:
				ShowToast("正在注册，请扫稍后");
				break;
				
			}
		}
	};

	// 显示提示
	private void ShowToast(String message) {

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

	}

	protected void registrationSuccess(String user_digit, String password) {
		ShowToast(getString(R.string.successful_registration));// 提示注册成功
		Intent mIntent = new Intent(this, LoginActivity.class);
		Bundle mBundle = new Bundle();
		// The server result is stored under the key "user_email" and the typed password under
		// "password".
		mBundle.putString("user_email", user_digit);
		mBundle.putString("password", password);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		// Finishing here keeps the back button from returning to the registration form.
		finish();
	}

	protected void registrationFailed() {
		ShowToast(getString(R.string.registration_failed));// 提示注册失败

	}

	/**
	 * Init views
	 */
	private void initView() {
		txtMail = (EditText) findViewById(R.id.editText_username);
		txtPasswd = (EditText) findViewById(R.id.editText_password);
		btn_register_done = (ImageButton) findViewById(R.id.register_but);
		mSendButton = (Button) findViewById(R.id.register_send_msm);
		mSMSCode = (EditText)findViewById(R.id.register_smscode);
		mSeeCode=(Button) findViewById(R.id.register_seecode);
		mLogin=(TextView) findViewById(R.id.textView1);
		mPassWord=(TextView)findViewById(R.id.tv_pass);
		// Runs 120000 ms with 1000 ms ticks. The send button shows whole seconds left, so 119500
		// ms remaining reads "119S".
		mTiemTimeCount = new TimeCount(120000, 1000);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
	}
	//正则匹配6位数
	private String patternCode(String patternContent) {  
        if (TextUtils.isEmpty(patternContent)) {  
            return null;  
        }  
        // Returns the first six-digit match or null. Empty or null input returns null before any
        // matching.
        Pattern p = Pattern.compile(patternCoder);  
        Matcher matcher = p.matcher(patternContent);  
        if (matcher.find()) {  
            return matcher.group();  
        }  
        return null;  
	}
	public void sendSms(final String phone) {

		new Thread(){
			public void run() {
				try {
					// The server call runs off the UI thread. Its failure is only logged, so the
					// user still sees the success toast.
					SendSMS.sms_valid(phone,ChangeValue.SMS_REGISTERMSGTYPE);
				} catch (Exception e) {
					e.printStackTrace();
				}}
		}.start();


		Log.d("TAG", " sendSms! ");
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_RECEIVED_ACTION);
		// The filter gets the highest priority, and the receiver is registered each time a code is
		// requested.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, filter);
		mTiemTimeCount.start();
	}
	
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "pdus" extra holds one raw PDU per part of the incoming SMS.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");

			for (Object pdu : pdus) {
				byte[] pdu_bytes = (byte[]) pdu;
				SmsMessage sms = SmsMessage.createFromPdu(pdu_bytes);
				String message = sms.getMessageBody();
				// 获取短信的发送者
				String from = sms.getOriginatingAddress();
				Log.d("TAG", "from     " + from);
				if (!"".equals(from.toString().trim())
						&& !TextUtils.isEmpty(SERVICECHECKNUM)) {
					break;
				}
				Time time = new Time();
				time.set(sms.getTimestampMillis());
				String date = time.format3339(true);
				Log.d("TAG", from + "  " + date);
				// strContent first holds the sender and the body. It is replaced by the code only
				// when one is found, and only that case notifies mHandler.
				strContent = from + "   " + message;
				if (!TextUtils.isEmpty(from)) {
					String code = patternCode(message);
					if (!TextUtils.isEmpty(code)) {
						strContent = code;
						// mHandler writes strContent into the code field. Because strContent is
						// the only link between the two, a later message overwrites the earlier
						// value.
						mHandler.sendEmptyMessage(1);
					}
				}
			}

		}
	};
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mSMSCode != null)
				mSMSCode.setText(strContent);
		}
	};
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	protected void onDestroy() {
		try {
			// Unregistering a receiver that was never registered, which happens when no code was
			// requested, throws IllegalArgumentException; it is caught here.
			unregisterReceiver(smsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button gets its send image back and becomes clickable
			// again.
			mSendButton.setText("");
			mSendButton.setBackgroundResource(R.drawable.register_sendsms);
			mSendButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Each tick keeps the button disabled and shows the remaining seconds by integer
			// division, so 5999 ms reads "5S".
			mSendButton.setClickable(false);
			mSendButton.setBackgroundResource(R.drawable.register_time);
			mSendButton.setText(millisUntilFinished / 1000 + "S");
		}

	}

}
