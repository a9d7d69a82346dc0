/*
 * Holds a sensor's id, title, about text and type as strings. Each setter stores its value
 * unchecked, and a field never set stays null.
 */
package com.example.loxfromlu.contans;
// A sensor from sensors/list (SNSensorAPI).

public class SNSensorBean {

	private String id;
	private String title;
	private String about;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public void setType(String type) {
		this.type = type;
	}

}
