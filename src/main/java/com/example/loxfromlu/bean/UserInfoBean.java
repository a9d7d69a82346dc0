/*
 * Plain holder for username, nickname and email, with matching getters and setters. Nothing is
 * validated, and a getter returns null for a field never set.
 */
package com.example.loxfromlu.bean;
// The user/info reply (SNUserInformationAPI).

public class UserInfoBean {

	private String username;
	private String nickname;
	private String email;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
