/*
 * Groups a name, a count, lamps and switches for one House entry; count is set by hand and is
 * never taken from the list sizes.
 */
package com.example.loxfromlu.bean;

import java.util.ArrayList;
import java.util.List;

public class AllModel {
private String mName;
private int count;
private List<LampClass>mLampClass;
private List<Switch>mSwitchs; 

public String getmName() {
	return mName;
}

public void setmName(String mName) {
	this.mName = mName;
}

public int getCount() {
	return count;
}

public void setCount(int count) {
	this.count = count;
}

public List<LampClass> getmLampClass() {
	return mLampClass;
}

/**
 * Refills the held list with mLamp's elements rather than keeping mLamp, so a list got earlier
 * from getmLampClass keeps its identity; a null mLamp throws NullPointerException in the loop.
 */
public void setmLampClass(List<LampClass> mLamp) {
	if(mLampClass!=null){
		mLampClass.clear();
		for(LampClass s:mLamp){
			mLampClass.add(s);
		}
	}else{
		mLampClass=new ArrayList<LampClass>();
		for(LampClass s:mLamp){
			mLampClass.add(s);
		}
	}
	}

public List<Switch> getmSwitchs() {
	return mSwitchs;
}

/**
 * Keeps the caller's list itself, unlike setmLampClass, which copies the elements.
 */
public void setmSwitchs(List<Switch> mSwitchs) {
	this.mSwitchs = mSwitchs;
}

@Override
public String toString() {
	return "AllModel [mName=" + mName + ", count=" + count
			+ ", mLampClass=" + mLampClass + ", mSwitchs="
			+ mSwitchs + "]";
}

}
