/*
 * A public-field lamp record with no methods; unlike the bean LampClass, it holds mType as an int.
 */
package com.example.loxfromlu.contans;

public class LampClass {
	public int mSN;
	public int mType;
	public boolean mSel;
	public int mOnLine;// 1在线 其他不在线，该字段已规约定
	public int mMode;
	public int mBr;
	public int mColor;
	public String mMac;
	public String mName;
	public String mTimeOn;
	public String mTimeOff;

}
