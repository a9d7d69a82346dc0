/*
 * Holds the list of AllModel entries, stored and returned as the same reference.
 */
package com.example.loxfromlu.bean;

import java.util.List;

public class House {

	private List<AllModel>mHouse;

	public List<AllModel> getmHouse() {
		return mHouse;
	}

	public void setmHouse(List<AllModel> mHouse) {
		this.mHouse = mHouse;
	}
	
	
	
}
