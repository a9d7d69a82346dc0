/*
 * Builds server URLs from ChangeValue.NETCONNECT, with BASE_URL and the OAuth addresses on port
 * 8080 and BASE_URL_CONTROIL on port 8085, and holds the OAuth client id and response type.
 */
package com.example.loxfromlu.contans;

public class SNAPIContants {
    /**
     * 用于认证的Client_Id、response_type
     **/
    public static final String CLIENT_ID = "10000";
    public static final String RESPONSE_TYPE = "token";

    /**
     * 服务器接口地址
     **/
    public static final String BASE_URL = "http://" + ChangeValue.NETCONNECT + ":8080/";
    /**
     * Ends with "/", as BASE_URL does, so a relative path is appended without a leading slash.
     */
    public static final String BASE_URL_CONTROIL = "http://" + ChangeValue.NETCONNECT + ":8085/";
    public static final String URL_OAUTH = "http://" + ChangeValue.NETCONNECT + ":8080/IOTServer/authorize";
    public static final String REDIRECT_URI = "http://" + ChangeValue.NETCONNECT + ":8080/IOTServer/AppTest/test1.jsp";
    /**
     * 网关特殊的Sensor_id
     **/
    public static final String sensor_id_ip = "999";

}
