/*
 * Names a scene and lists its lamps, using the public-field contans.LampClass.
 */
package com.example.loxfromlu.contans;

import java.util.List;

public class LampSceClass {

	public String mName;
	public List<LampClass> lamps;

}
