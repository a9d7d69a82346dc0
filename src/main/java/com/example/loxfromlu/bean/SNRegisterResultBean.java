/*
 * Carries the user_digit of a successful registration or the error fields of a refused one. All
 * are strings stored without checks, and a field never set stays null.
 */
package com.example.loxfromlu.bean;
// The result of a user registration request (SNUserRegistrationAPI).

public class SNRegisterResultBean {

	private String user_digit;
	private String error;
	private String error_code;
	private String error_description;

	public void setUser_digit(String user_digit) {
		this.user_digit = user_digit;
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
