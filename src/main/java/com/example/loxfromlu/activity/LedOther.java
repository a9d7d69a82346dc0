/*
 * Builds the "其他" page as a fragment of tappable rows: about, help, guide, settings and other
 * functions each open their own activity, and the new-lamp row asks in a dialog whether to allow
 * or ban new lamps. The dialog answer leaves the app as a broadcast through sendDatatoDriver.
 * context is set only in initLedOther, so the broadcasts and the dialog rely on onCreateView
 * having run.
 */
package com.example.loxfromlu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.view.CustomDialog;
import com.calvito.mobilec.R;

/**
 * “其他”页面
 */
public class LedOther extends Fragment{
	
    /**
     * Root view inflated in onCreateView; every row is looked up inside it.
     */
    private View parentView;
	
	private Context context;
	private RelativeLayout mAbortLayout;
	private RelativeLayout mSetting;
	private RelativeLayout mIntroLayout;
	private RelativeLayout mAddLayout;
	private RelativeLayout mHelpLayout;
	private RelativeLayout mOther_funtion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView  = inflater.inflate(R.layout.lox_layout_other, container, false);
		initLedOther();
		return parentView;
	}

	private void initLedOther() {
		context = parentView.getContext();
		mAbortLayout = (RelativeLayout) parentView.findViewById(R.id.other_rabout);
		mHelpLayout = (RelativeLayout) parentView.findViewById(R.id.mHelpLayout);
		mIntroLayout = (RelativeLayout) parentView.findViewById(R.id.other_intro);
		mAddLayout = (RelativeLayout) parentView.findViewById(R.id.other_raddnew);
		mSetting = (RelativeLayout) parentView.findViewById(R.id.other_rlset);
		mOther_funtion = (RelativeLayout) parentView.findViewById(R.id.other_funtion);
		//点击关于
		mAbortLayout.setOnClickListener(new mAbortLayoutClickListener());
		//点击帮助
		mHelpLayout.setOnClickListener(new mHelpLayoutClickListener());
		//显示引导页
		mIntroLayout.setOnClickListener(new mIntroLayoutListener());
		//新灯加入使能
		mAddLayout.setOnClickListener(new mLampinLayoutListener());
		mSetting.setOnClickListener(new mSettingClickListener());
		//其他功能
		mOther_funtion.setOnClickListener(new mFuntionClickListener());
	}
	
	/**
	 * Wraps the command string in an intent with action "SD_BT_AN" and extra "SVALUE" and
	 * broadcasts it from the fragment's context.
	 */
	private void sendDatatoDriver(String value){
		  Intent mIntent = new Intent();
		  mIntent.putExtra("SVALUE", value );
		  mIntent.setAction("SD_BT_AN");
		  context.sendBroadcast(mIntent);
		}

	/**
	 * 点击关于
	 */
	private class mAbortLayoutClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.mInstance, LoxAbort.class);
			// About and help both use request code 2 and build their intent with
			// MainActivity.mInstance, while settings and functions use getActivity() and start
			// without a request code.
			startActivityForResult(intent, 2);
		}
	}
	
	private class mFuntionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SpFuntion.class);
			startActivity(intent);
		}
	}
	
	
/**
 * 显示引导页
 */
	private class mIntroLayoutListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			// Asks the guide to show all pages, starting from page number 1, under request code 1.
			intent.putExtra("GUIDEALL", true);
			intent.putExtra("GUIDENUMBER", 1);
			intent.setClass(MainActivity.mInstance, LoxGuide.class);
			startActivityForResult(intent, 1);
		
		}
	}

	
	/**
	 * 点击帮助
	 */
	private class mHelpLayoutClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.mInstance, LoxHelp.class);
			startActivityForResult(intent, 2);
		}
	}
	
	
	private final class mLampinLayoutListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// The dialog can be cancelled, in which case nothing is broadcast. Each button sends
			// its command and then dismisses the dialog.
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage(R.string.other_addnew);
			builder.setTitle(R.string.app_name);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.other_allow, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The allow and ban commands differ only in their last field, 1 here and 0 for
					// ban.
					sendDatatoDriver("/C007/1-0-1/1");
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.other_ban, 
					new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendDatatoDriver("/C007/1-0-1/0");
						dialog.dismiss();
					}
				});
			builder.create().show();
		}
	}
	
	private class mSettingClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), Setting.class);
			startActivity(intent);
		}
	}
	
}
