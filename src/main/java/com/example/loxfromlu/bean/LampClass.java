/*
 * Describes one lamp as a mutable bean: serial number, type, online flag, mode, brightness,
 * colour, MAC, on and off times, name, a selection flag, and extra counts, sub-device strings and
 * RGB strings. Every field changes only through its setter, with no range checks or conversion.
 * The contans package has another LampClass with public fields of the same names but mType as an
 * int; the two types are unrelated, so moving data between them needs a field-by-field copy.
 */
package com.example.loxfromlu.bean;

public class LampClass {
    private int mSN;
    private String mType;
    /**
     * Stored as a raw int; the contans variant documents 1 as online, and nothing here checks the
     * value.
     */
    private int mOnLine;
    private int mMode;
    private int mBr;
    private int mColor;
    private String mMac;
    private String mTimeOn;
    private String mTimeOff;
    private String mName;
    /**
     * Selection state kept with the lamp data; false until setmSel(true) is called.
     */
    private boolean mSel;
    /**
     * Separate from mOnLine: a count rather than a per-lamp flag, set only through
     * setMonlinecount.
     */
    private int monlinecount;

    public int getmSN() {
	return mSN;
    }

    public void setmSN(int mSN) {
	this.mSN = mSN;
    }

    public String getmType() {
	return mType;
    }

    public void setmType(String mType) {
	this.mType = mType;
    }

    public int getmOnLine() {
	return mOnLine;
    }

    public void setmOnLine(int mOnLine) {
	this.mOnLine = mOnLine;
    }

    public int getmMode() {
	return mMode;
    }

    public void setmMode(int mMode) {
	this.mMode = mMode;
    }

    public int getmBr() {
	return mBr;
    }

    public void setmBr(int mBr) {
	this.mBr = mBr;
    }

    public int getmColor() {
	return mColor;
    }

    public void setmColor(int mColor) {
	this.mColor = mColor;
    }

    public String getmMac() {
	return mMac;
    }

    public void setmMac(String mMac) {
	this.mMac = mMac;
    }

    public String getmTimeOn() {
	return mTimeOn;
    }

    public void setmTimeOn(String mTimeOn) {
	this.mTimeOn = mTimeOn;
    }

    public String getmTimeOff() {
	return mTimeOff;
    }

    public void setmTimeOff(String mTimeOff) {
	this.mTimeOff = mTimeOff;
    }

    public String getmName() {
	return mName;
    }

    public void setmName(String mName) {
	this.mName = mName;
    }

    public boolean ismSel() {
	return mSel;
    }

    public void setmSel(boolean mSel) {
	this.mSel = mSel;
    }

    /**
     * The count and the sub-device and RGB strings below are set independently; none is derived
     * from another field.
     */
    private int mAllcounts;
    private String mSubone,mSubtwo,mSub;
    private String mRgbValue,mRgbMoede;

    public int getMonlinecount() {
	return monlinecount;
    }

    public void setMonlinecount( int monlinecount ) {
	this.monlinecount = monlinecount;
    }

    public int getmAllcounts() {
	return mAllcounts;
    }

    public void setmAllcounts( int mAllcounts ) {
	this.mAllcounts = mAllcounts;
    }

    public String getmSubone() {
	return mSubone;
    }

    public void setmSubone( String mSubone ) {
	this.mSubone = mSubone;
    }

    public String getmSubtwo() {
	return mSubtwo;
    }

    public void setmSubtwo( String mSubtwo ) {
	this.mSubtwo = mSubtwo;
    }

    public String getmSub() {
	return mSub;
    }

    public void setmSub( String mSub ) {
	this.mSub = mSub;
    }

    public String getmRgbValue() {
	return mRgbValue;
    }

    public void setmRgbValue(String mRgbValue) {
        this.mRgbValue = mRgbValue;
    }

    public String getmRgbMoede() {
        return mRgbMoede;
    }

    public void setmRgbMoede(String mRgbMoede) {
        this.mRgbMoede = mRgbMoede;
    }

    @Override
    public String toString() {
	// Output stops at mSel; monlinecount, mAllcounts, the mSub strings and the RGB fields never
	// appear.
	return "LampClass [mSN=" + mSN + ", mType=" + mType + ", mOnLine=" + mOnLine + ", mMode=" + mMode + ", mBr=" + mBr
		+ ", mColor=" + mColor + ", mMac=" + mMac + ", mTimeOn=" + mTimeOn + ", mTimeOff=" + mTimeOff + ", mName="
		+ mName + ", mSel=" + mSel + "]";
    }

}
