/*
 * Holds preference keys for stored login, token, auto-login, LAN and Wi-Fi values.
 */
package com.example.loxfromlu.contans;

public class SharedKey {
	/**
	 * 登陆系统返回新的系统user_name
	 */
	public static final String KEY_LOGIN_USER_NAME = "login_user_name";
	/**
	 * 登陆系统用户密码
	 */
	public static final String KEY_LOGIN_USER_PASSWORD = "login_password";
	/**
	 * 登陆系统返回的token及时效
	 */
	public static final String KEY_TOKEN = "token";
	public static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * 系统用户token_remember_meid
	 */
	public static final String KEY_TOKEN_REMEMBERME = "token_remember_me";

	/**
	 * Keys are matched exactly, so the mixed case in "AUTOlOGIN" and the space in "local lan" must
	 * stay as written.
	 */
	public static final String KEY_IS_AUTO = "AUTOlOGIN";
	public static final String KEY_IS_LOCAL_LAN = "local lan";

	public static final String KEY_USER_NICK_NAME = "user_nickname";

    public static final String KEY_SSID = "ssid";
    public static final String KEY_SSID_PASSWORD = "ssid_passwd";

	/** 配网设置 **/
	public static final String PERFERENCE_SCINAN_SOCKET = "SCINAN-SOCKET";

}
