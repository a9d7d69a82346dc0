/*
 * Holds the reply's version, utype, content, url, ctype and time as strings. Each field is stored
 * unchecked by its own setter, and any field the reply lacks stays null.
 */
package com.example.loxfromlu.contans;
// The app/update reply (SNUpgradeAPI).

public class UpgradeBean {

	private String version;
	private String utype;
	private String content;
	private String url;
	private String ctype;
	private String time;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
