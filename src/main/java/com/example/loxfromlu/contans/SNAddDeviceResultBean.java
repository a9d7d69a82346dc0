/*
 * Holds the result string and error code, both readable through getters, plus an error description
 * that has only a setter. Values are stored unchecked and stay null until set.
 */
package com.example.loxfromlu.contans;
// The result of a devices/add, edit or del request (SNEditDeviceAPI, DeviceAddRemoveThread).

public class SNAddDeviceResultBean {

	private String result;
	private String error_code;
	private String error_description;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}

}
