/*
 * Holds a gateway's id, title, about text, type and image as strings. Each setter stores its
 * argument without checks, and a field never set stays null.
 */
package com.example.loxfromlu.bean;
// A gateway from the cloud's devices/list (SNDeviceAPI.getDeviceListType).

public class SNDeviceBean {

	private String id;
	private String title;
	private String about;
	private String type;
	private String image;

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

	public void setImage(String image) {
		this.image = image;
	}

}
