/*
 * Shows a help text picked by the device locale. onCreate maps language and country to a variant
 * number, then readFromAssets opens the matching raw resource through getSysRawResource, decodes
 * it as GBK line by line, and puts the result into the help TextView.
 */
package com.example.loxfromlu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import com.calvito.mobilec.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class LoxHelp extends FragmentActivity{
	private final String TAG = "LoxHelp";
	private TextView mLoxHelp;
	private String mLanguage;
	private String mCountry;
	private int mVension;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.lox_layout_help);
		//判断他是那种语音
		mLanguage = Locale.getDefault().getLanguage();
		mCountry = Locale.getDefault().getCountry();
		Log.d(TAG, mCountry + '-' +mLanguage);
		// Language "zh" with country CN (either case) gives variant 1, "zh" with any other country
		// gives 2, and every other language gives 3. For example, zh-TW gives 2 and en-US gives 3.
		if(mLanguage.equals("zh")){//中文
			if(mCountry.equals("cn") || mCountry.equals("CN")){
			    mVension = 1;
			}else{
				mVension = 2;
			}
		}else{
			mVension = 3;
		}
		mLoxHelp = (TextView)findViewById(R.id.helploxtext);
		mLoxHelp.setText(readFromAssets());
	}
	
	/**
	 * Joins every line of the resource, re-adding a newline after each one, so non-empty text ends
	 * with "\n" and an empty resource gives "". It relies on mVension having been set in onCreate
	 * first.
	 */
	public String readFromAssets() {
		InputStream inputStream = getSysRawResource();
		Log.d(TAG, "inputStream" + mVension);
		InputStreamReader inputStreamReader = null;
		try {
			// GBK is the charset used to decode every variant's bytes.
			inputStreamReader = new InputStreamReader(inputStream, "gbk");
			Log.d(TAG, "inputStreamReader");
		} catch (UnsupportedEncodingException e1) {
		    e1.printStackTrace();
		  }
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
			      sb.append(line);
			      sb.append("\n");
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
		  try {
				inputStream.close();
		  } catch (IOException e) {
				e.printStackTrace();
		  }
		  try {
				inputStreamReader.close();
		  } catch (IOException e) {
				e.printStackTrace();
		  }
		  return sb.toString();
   }
	
	/**
	 * Variant 1 opens helpcn, 2 opens helphk and 3 opens helpeg. Any other value falls back to
	 * helpcn.
	 */
	private InputStream getSysRawResource(){
		InputStream ins = null;
		switch(mVension){
		case 1://中文简体
			ins = this.getResources().openRawResource(R.raw.helpcn);
			break;
		case 2:
			ins = this.getResources().openRawResource(R.raw.helphk);
			break;
		case 3:
			ins= this.getResources().openRawResource(R.raw.helpeg);
			break;
		default:
			ins= this.getResources().openRawResource(R.raw.helpcn);
			break;
		}
		return ins;
	}
}
