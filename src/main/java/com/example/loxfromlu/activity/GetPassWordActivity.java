/*
 * Resets a forgotten password by phone. The user asks for an SMS code, which is requested on a
 * background thread while a receiver waits for incoming SMS and fills in any six-digit code it
 * finds; a 120-second countdown locks the send button meanwhile. The submit button, throttled to
 * one accepted tap per two seconds, checks the phone, new password and code, then calls
 * GetPassWord on a background thread. Results travel as numbered messages to UIHandler, which
 * shows toasts or, on success, opens LoginActivity with the phone and new password.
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
import com.dordevan.loxcloud.net.lu.GetPassWord;
import com.dordevan.loxcloud.net.lu.SendSMS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPassWordActivity extends Activity {
	
	 /**
	  * Message codes handled by UIHandler; codes 3 to 7 are used as bare numbers for the other
	  * toasts.
	  */
	 protected static final int REGISTER_ERROR = 0;

	protected static final int REGISTER_OK = 1;

	/**
	 * Matches exactly six digits that do not touch another digit. In "code 123456." it finds
	 * 123456, while a run of seven digits gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	
	private static final String SERVICECHECKNUM = "";
	
	/** 手机号 */
	private EditText txtMail;
	private EditText txtPasswd;
	private ImageButton btn_register_done;
	private Button mSendButton;
	private EditText mSMSCode;
	private Button mSeeCode;
	private TextView mLogin;
	private TextView mRegister;
    private String txtMailStr;
    private String txtPasswdStr;
    private String phone;
    private TimeCount mTiemTimeCount;
    /**
     * When true, the next tap on mSeeCode masks the password field; each tap flips the flag.
     */
    private boolean hidepsw = true;

    // 用来防止连续点击按钮的时间
    protected long registerTime;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);
		initData();
		initView();
		initEvent();
	}

	
    private void initEvent() {
    	btn_register_done.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A tap within 2000 ms of the last accepted tap shows toast 6 instead.
						// registerTime is updated only on an accepted tap, so a second tap 1500 ms
						// later is rejected and does not extend the window.
						if (System.currentTimeMillis() - registerTime > 2000) {
	                        getPassword();
	                        registerTime = System.currentTimeMillis();
	                    } else {
	                        sendMessageToUpdateUI(6, null);
	                    }
					}
				});
    	mSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The toast reports the code as sent as soon as the request thread starts, not
				 // when the server answers.
				 String phone = txtMail.getText().toString().trim();
				 if(isMobileNO(phone)){
	                 sendSms(phone);
	                 Toast.makeText(GetPassWordActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
				 }else{
	                 Toast.makeText(GetPassWordActivity.this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
				 }
			}
		});
    	mSeeCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hidepsw) {
					txtPasswd.setInputType((InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD));
					mSeeCode.setBackgroundResource(R.drawable.register_seepsw);
				} else {
					txtPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mSeeCode.setBackgroundResource(R.drawable.register_hidepsw);
				}
				hidepsw = !hidepsw;
			}
		});
    	mLogin.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(GetPassWordActivity.this, LoginActivity.class);
    			startActivity(intent);
    			// finish() removes this screen, so Back from the login screen does not return to
    			// it.
    			finish();
    		}
		});
    	mRegister.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(GetPassWordActivity.this, RegisterActivity.class);
    			startActivity(intent);
    			finish();
    		}
		});
	}


	protected void getPassword() {
		// Phone and password are stored in fields so that UIHandler's REGISTER_OK branch can pass
		// the new password to registrationSuccess.
		phone = txtMail.getText().toString().trim();
        txtPasswdStr = txtPasswd.getText().toString().trim();
        final String smscode = mSMSCode.getText().toString().trim();
        // All three checks must pass to start the request. Otherwise the branches below report one
        // problem, in the order phone, short code, short password. A valid phone with a 4-digit
        // code and a 3-character password therefore shows only the code toast.
        if(isMobileNO(phone)&&(txtPasswdStr.length()>=6)&&(smscode.length()>=6)){
        	new Thread() {
        		@Override
        		public void run() {
        			try {
        				// Toast 7 tells the user the request is under way before the blocking
        				// network call.
        				sendMessageToUpdateUI(7,null);
        				// The call runs on this worker thread. Its reply and any exception are
        				// turned into messages because views and toasts must be touched on the
        				// main thread.
        				String result =GetPassWord.getpasswordfromphone(phone, txtPasswdStr,smscode);
        				// Only the exact reply "true" counts as success. Any other reply or
        				// exception shows toast 5.
        				if(result.equals("true")){
        					//send ok to main for login
        					sendMessageToUpdateUI(REGISTER_OK, phone);
        				}else{
        					sendMessageToUpdateUI(5,null);
        				}
        			} catch (Exception e) {
        				sendMessageToUpdateUI(5,null);
        				e.printStackTrace();
        			}
        		}
			}.start();	
        }else if(!isMobileNO(phone)){
        	sendMessageToUpdateUI(3,null);
        }else if(smscode.length()<6){
        	sendMessageToUpdateUI(4,null);
        }else{
        	ShowToast(getString(R.string.password_length_must_not_be_less_than_six));
        }

	}


	private boolean isMobileNO(String mobiles) {
		// Shorter input is rejected without the regex. The pattern then requires 13, 14, 15 or 18
		// followed by eight more digits, eleven in all, so a longer string fails too.
		if(mobiles.length()<11){
			return false;
		}else{
			Pattern p = Pattern
					.compile("^(13[0-9]|14[0-9]|15[0-9]|18[0-9])\\d{8}$");
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler UIHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
             case REGISTER_ERROR:
                 registrationFailed();
                 break;
             case REGISTER_OK:
                 // msg.obj carries the phone number from getPassword's thread; the password is
                 // read from the field set before that thread started.
                 String user_digit = (String) msg.obj;
                 registrationSuccess(user_digit, txtPasswdStr);
                 break;
             case 3:
             	ShowToast("请输入合法手机号码");
             	break;
             case 4:
             	ShowToast("请输入6位验证码");
             	break;
             case 5:
             	ShowToast("修改密码失败,验证码错误");
             	break;
             case 6:
             	ShowToast("正在修改密码，请稍后再试");
             	break;
             case 7:
             	ShowToast("正在修改密码，请稍后");
             	break;
             default:
             	break;
			 }
		}
	};
    protected void sendMessageToUpdateUI(int what, String data) {
        // obtain() reuses a pooled Message instead of allocating a new one for each update.
        Message m = Message.obtain();
        m.what = what;
        m.obj = data;
        UIHandler.sendMessage(m);

    }

    private void ShowToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Passes the phone under the user_email key, together with the new password, to LoginActivity,
     * then closes this screen.
     */
    protected void registrationSuccess(String user_digit, String password) {
        ShowToast(getString(R.string.successful_getpassword));
        final Intent intent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_email", user_digit);
        bundle.putString("password", password);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    protected void registrationFailed() {
        ShowToast(getString(R.string.registration_failed));
    }
	private void initView() {
		txtMail = (EditText) findViewById(R.id.editText_username);
		txtPasswd = (EditText) findViewById(R.id.editText_password);
		btn_register_done = (ImageButton) findViewById(R.id.getpassword_but);
		mSendButton = (Button) findViewById(R.id.register_send_msm);
		mSMSCode = (EditText) findViewById(R.id.register_smscode);
		mSeeCode = (Button) findViewById(R.id.register_seecode);
		mLogin = (TextView) findViewById(R.id.gp_login);
		mRegister = (TextView) findViewById(R.id.gp_register);
		// 120000 ms in total, with a tick every 1000 ms; the timer is created here but only
		// started by sendSms.
		mTiemTimeCount = new TimeCount(120000, 1000);
	}

	private void initData() {

	}
	 /**
	  * Returns the first six-digit run in the text, or null for empty text or no match.
	  */
	 private String patternCode(String patternContent) {
	        String patternCode = null;
	        if (!TextUtils.isEmpty(patternContent)) {
	            Pattern p = Pattern.compile(patternCoder);
	            Matcher matcher = p.matcher(patternContent);
	            if (matcher.find()) {
	                patternCode = matcher.group();
	            }
	        }
	        return patternCode;
	    }
	 
	 /**
	  * Sends the code request off the main thread, then registers smsReceiver for incoming SMS and
	  * starts the countdown. The request's outcome is not reported to the UI; exceptions are only
	  * printed.
	  */
	 public  void sendSms(final String phone){
		 new Thread() {
				@Override
				public void run() {
					try {
						SendSMS.sms_valid(phone,ChangeValue.SMS_PASSWORDMSGTYPE);
					} catch (Exception e) {
					   e.printStackTrace();
					}
				}
			}.start();
			Log.d("TAG"," sendSms! ");
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
	        // Integer.MAX_VALUE places this receiver first among receivers of the same ordered
	        // broadcast.
	        filter.setPriority(Integer.MAX_VALUE);
	        registerReceiver(smsReceiver, filter);
	        mTiemTimeCount.start();
	    }
	 /**
	  * Written by smsReceiver and read by mHandler; it holds the extracted code at the moment
	  * mHandler is signalled.
	  */
	 private String strContent;

	    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Each entry of the pdus extra is one raw SMS PDU, and a long message may arrive
	            // split across several of them.
	            Object[] object = (Object[]) intent.getExtras().get("pdus");
	            for (Object obj : object) {
	                byte[] pdu = (byte[]) obj;
	                SmsMessage smsMessage = SmsMessage.createFromPdu(pdu);
	                //Message 接收到的短信内容(信息文本)
	                String message = smsMessage.getMessageBody();
	                Log.d("TAG","message received");
	                //From 接收到的短信的来源
	                String from = smsMessage.getOriginatingAddress();
	                Log.d("TAG","from     "+from);
	                if (!"".equals(from.toString().trim()) && !TextUtils.isEmpty(SERVICECHECKNUM)) {
	                    break;
	                }
	                Time time = new Time();
	                time.set(smsMessage.getTimestampMillis());
	                String date = time.format3339(true);
	                Log.d("TAG",from+"  "+date);

	                // Set to sender plus body first, then overwritten by the code alone when one
	                // is found. mHandler is signalled only in that case.
	                strContent = from + "   " + message;

	                if (!TextUtils.isEmpty(from)) {
	                    String code = patternCode(message);
	                    if (!TextUtils.isEmpty(code)) {
	                        strContent = code;
	                        // Routed through mHandler so the EditText is updated on the main
	                        // thread.
	                        mHandler.sendEmptyMessage(1);
	                    }
	                }
	            }

	        }
	    };
	    /**
	     * Locks the send button while a code request is pending and unlocks it when the time runs
	     * out.
	     */
	    private class TimeCount extends CountDownTimer {
	        public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	        }

	        @Override
	        public void onFinish() {//计时完毕时触发
	            // After 120 s, clears the countdown text and restores the send icon and clicks.
	            mSendButton.setText("");
	            mSendButton.setBackgroundResource(R.drawable.register_sendsms);
	            mSendButton.setClickable(true);
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {//计时过程显示
	            mSendButton.setClickable(false);
	            mSendButton.setBackgroundResource(R.drawable.register_time);
	            // Shows whole seconds left; for example, 119500 ms gives "119S".
	            mSendButton.setText(millisUntilFinished / 1000 + "S");
	        }
	    }
	    @Override
	    protected void onDestroy() {
	        try {
	            // Unregistering a receiver that was never registered throws
	            // IllegalArgumentException. This happens when the user leaves without requesting a
	            // code, so the exception is caught.
	            unregisterReceiver(smsReceiver);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        super.onDestroy();
	    }
	    private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            // The guard keeps a late SMS from touching a field that was never bound.
	            if (mSMSCode != null) {
	                mSMSCode.setText(strContent);
	            }
	        }
	    };
}
