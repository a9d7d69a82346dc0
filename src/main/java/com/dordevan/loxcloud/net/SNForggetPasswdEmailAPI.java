package com.dordevan.loxcloud.net;

/**
 * 邮箱找回密码
 * @see	SNUserConfigurationAPI#forgotPassword(String,boolean)
 *
 */
public class SNForggetPasswdEmailAPI {
	/**
	 * 找回密码
	 * @param email 注册的邮箱
	 * @param isLog	是否打印log
	 * @return	服务器返回的结果
	 * @throws Exception
	 */
	public static String forgotPassword(String email,boolean isLog) throws Exception {
		// Delegates unchanged, so the result is whatever SNUserConfigurationAPI returns for the
		// same arguments.
		return SNUserConfigurationAPI.forgotPassword(email, isLog);
	}

}
