/*
 * Holds either a reading's value or the error, error code and description as strings. Every setter
 * stores its argument unchecked, and a field never set stays null.
 */
package com.example.loxfromlu.bean;
// One sensors/list_all entry, or the error reply (SNHistoricalDataAPI).

public class SNHistoricalDataBean {

	private String value;
	private String error;
	private String error_code;
	private String error_description;

	public void setValue(String value) {
		this.value = value;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}

}
