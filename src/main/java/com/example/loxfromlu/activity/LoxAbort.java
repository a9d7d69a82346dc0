/*
 * Shows an about screen whose text is the app name, ChangeValue.VERSION and the installed
 * versionName from the package manager. If the lookup throws, the versionName is left out. An
 * inner click listener opens a fixed web page with an ACTION_VIEW intent.
 */
package com.example.loxfromlu.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.loxfromlu.contans.ChangeValue;
import com.calvito.mobilec.R;

public class LoxAbort extends FragmentActivity 
{
	
	private final String TAG="LoxAbort";
	
	private TextView mLoxVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		
		setContentView(R.layout.lox_layout_abortlox);
		
		mLoxVersion=(TextView) findViewById(R.id.version);
		mLoxVersion.setText(getVersion());
	}

	public String getVersion()
	{
		String result;
		try
		{
			//获取packagemanager的实例
			PackageManager packageManager=getPackageManager();
			//getPackageName()是当前应用的包名，0表示不附加标志
			PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(), 0);
			String version=packInfo.versionName;
			// On success, the method returns here and the catch fallback is skipped.
			return getString(R.string.app_name)+ChangeValue.VERSION+version;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception, such as NameNotFoundException, falls back to the name and the VERSION
			// constant without a version number.
			result=getString(R.string.app_name)+ChangeValue.VERSION;
		}       
		return result;
	}
	
	private final class mLoxVersionClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			// The system picks which app handles this view intent.
			Uri uri =Uri.parse("http://zhushou.360.cn/detail/index/soft_id/2824715");
			Intent  intent=new Intent("android.intent.action.VIEW",uri);
			startActivity(intent);
		}
	}
	
}
