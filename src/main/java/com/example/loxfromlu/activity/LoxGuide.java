/*
 * Shows one full-screen guide image per tap, chosen by locale and page number. onCreate maps the
 * locale to mVension: 1 for language zh with country cn or CN, 2 for other zh, 3 otherwise. It
 * then picks the starting page from the intent extras. With GUIDEALL, each tap moves through pages
 * 1-10 and closes after the last; otherwise the first tap closes the screen.
 */
package com.example.loxfromlu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvito.mobilec.R;

import java.util.Locale;

public class LoxGuide extends FragmentActivity
{
	
	private final String TAG="LoxGuide";
	
	private String mLanguage;
	private String mCountry;
	
	private int mVension;
	
	private RelativeLayout mLayoutBack;
	
	private int mGuideNumber;
	private boolean mGuideAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.e(TAG,"onCreate");
		
		setContentView(R.layout.lox_layout_noting);
		
		mLayoutBack=(RelativeLayout) findViewById(R.id.mLayoutNothing);
		
		mLanguage=Locale.getDefault().getLanguage();
		mCountry=Locale.getDefault().getCountry();
		
		// The language is compared exactly, so only the code "zh" selects versions 1 or 2.
		if(mLanguage.equals("zh"))
		{
			if(mCountry.equals("cn")||mCountry.equals("CN"))
			{
				mVension=1;
			}
			else
			{
				mVension=2;
			}
		}
		else
		{
			mVension=3;
		}
		
		Intent intent=getIntent();
		mGuideAll=intent.getBooleanExtra("GUIDEALL", false);
		mGuideNumber=intent.getIntExtra("GUIDENUMBER", 1);
		// GUIDEALL always starts at page 1 and ignores GUIDENUMBER. A GUIDENUMBER above 10, such
		// as 12, is reset to 1, while 0 or a negative value matches no case and leaves the
		// background unset.
		if(mGuideAll)
		{
			mGuideNumber=1;
		}
		else
		{
			if(mGuideNumber>10)
			{
				mGuideNumber=1;
			}
		}
		setLayoutBack(mGuideNumber);
		
		mLayoutBack.setOnClickListener(new mLayoutBackListener());
	}
	
	/**
	 * Dispatches on the locale value from onCreate; any other value sets nothing.
	 */
	private void setLayoutBack(int number)
	{
		switch(mVension)
		{
			case 1:
				setLayoutZhCNBack(number);
				break;
			case 2:
				setLayoutZhTWHKBack(number);
				break;
			case 3:
				setLayoutEnligshBack(number);
				break;
			default:break;
		}
	}
	
	/**
	 * Pages 1-4 show the numbered guide images and 5-10 the per-screen images. Any other number
	 * leaves the current background unchanged.
	 */
	private void setLayoutZhCNBack(int number)
	{
		switch(number)
		{
			case 1:mLayoutBack.setBackgroundResource(R.drawable.guide01);break;
			case 2:mLayoutBack.setBackgroundResource(R.drawable.guide02);break;
			case 3:mLayoutBack.setBackgroundResource(R.drawable.guide03);break;
			case 4:mLayoutBack.setBackgroundResource(R.drawable.guide04);break;
			case 5:mLayoutBack.setBackgroundResource(R.drawable.guide_main);break;
			case 6:mLayoutBack.setBackgroundResource(R.drawable.guide_house);break;
			case 7:mLayoutBack.setBackgroundResource(R.drawable.guide_light);break;
			case 8:mLayoutBack.setBackgroundResource(R.drawable.guide_gateway);break;
			case 9:mLayoutBack.setBackgroundResource(R.drawable.guide_scen);break;
			case 10:mLayoutBack.setBackgroundResource(R.drawable.guide_setting);break;
			default:break;
		}
	}
	
	private void setLayoutZhTWHKBack(int number)
	{
		switch(number)
		{
			case 1:break;
			case 2:break;
			case 3:break;
			default:break;
		}
	}
	
	private void setLayoutEnligshBack(int number)
	{
		switch(number)
		{
			case 1:break;
			case 2:break;
			case 3:break;
			default:break;
		}
	}
	
	private final class mLayoutBackListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			if(mGuideAll)
			{
				// On page 10 the step gives 11, so finish() runs. The setLayoutBack(11) that
				// follows matches no case and changes nothing.
				mGuideNumber=mGuideNumber+1;
				if(mGuideNumber>10)
				{
					finish();
				}
				setLayoutBack(mGuideNumber);
			}
			else
			{
				finish();
			}
		}
	}
	
}
