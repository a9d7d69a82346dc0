/*
 * Holds request parameter names for server calls as non-final statics; several share one string,
 * so two such constants used in one request set the same parameter.
 */
package com.example.loxfromlu.contans;

public class SNAPIPostKeyContants {
    /**
     * 创建系统用户参数
     **/
    public static String PARAMETER_EMAIL = "email";
    public static String PARAMETER_PASSWORD = "password";
    /**
     * "user_type", also the value of PARAMETER_CUSTOM_TYPE used for SMS requests.
     */
    public static String PARAMETER_USERTYPE = "user_type";
    /**
     * "verify", also the value of PARAMETER_VALID_CODE.
     */
    public static String PARAMETER_SMSCODE = "verify";
    public static String PARAMETER_PHONE = "phonecode";
    public static String PARAMETER_REPASSWORD = "newpassword";
    /**
     * Differs from PARAMETER_SMSCODE: "verifycode", not "verify".
     */
    public static String PARAMETER_SMSCODE_PSW = "verifycode";
    public static String PARAMETER_SOFTWARE_NAME = "software_name";
    /**
     * Sends the software type under the name "device_type".
     */
    public static String PARAMETER_SOFTWARE_TYPE = "device_type";
    public static String PARAMETER_NAME = "name";
    public static String PARAMETER_OLD_PASSWORD = "oldpassword";
    public static String PARAMETER_QQ_OPENID = "qq_openid";

    /**
     * 发送短信参数
     **/
    public static String PARAMETER_MOBILE = "mobile";
    public static String PARAMETER_CUSTOM_TYPE = "user_type";
    public static String PARAMETER_MSG_TYPE = "message_type";
    /**
     * 检验短信参数
     **/
    public static String PARAMETER_VALID_TOKEN = "valid_token";
    public static String PARAMETER_VALID_CODE = "verify";
    /**
     * "type", the same string as PARAMETER_DEVICE_TYPE.
     */
    public static String PARAMETER_TYPE = "type";

    /**
     * 所需固定参数
     **/
    public static String PARAMETER_ACCESS_TOKEN = "token";
    public static String PARAMETER_FORMAT = "format";
    public static String PARAMETER_TIMESTAMP = "timestamp";

    /**
     * 认证所需参数
     **/
    public static String PARAMETER_USERNAME = "userId";
    /**
     * Authentication uses "passwd", while user creation uses PARAMETER_PASSWORD "password"; the
     * two cannot be swapped.
     */
    public static String PARAMETER_PASSWD = "passwd";
    public static String PARAMETER_CLIENT_ID = "client_id";
    public static String PARAMETER_RESPONSE_TYPE = "response_type";
    public static String PARAMETER_REDIRECT_URI = "redirect_uri";

    /**
     * 设备种类所需参数
     **/
    public static String PARAMETER_DEVICE_ID = "device_id";
    public static String PARAMETER_DEVICE_TITLE = "title";
    public static String PARAMETER_DEVICE_TYPE = "type";

    /**
     * 同步传感器当前值所需参数
     **/
    public static String PARAMETER_SENSOR_TYPE = "sensor_type";
    public static String PARAMETER_SENSOR_ID = "sensor_id";

    /**
     * 下发传感器控制值所需参数
     **/
    public static String PARAMETER_CONTROL_DATA = "control_data";
    public static String PARAMETER_DATA_TYPE = "data_type";
    public static String PARAMETER_F_TYPE = "f_type";

    /**
     * 配网管理所需参数
     **/
    public static String PARAMETER_PAGE = "page";
    /**
     * 固件更新所需参数
     **/
    public static String PARAMETER_OS = "os";
    public static String PARAMETER_CTYPE = "ctype";
    public static String PARAMETER_VERSION = "version";
}
