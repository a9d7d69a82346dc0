/*
 * Pairs four-character device-id heads with five-character model strings for each device family.
 */
package com.example.loxfromlu.contans;

/**
 * The heads are separate literals and are not cut from the models: "10002" starts with "1000", not
 * with SN_COZIOT_GATEWAY_ID_HEAD "1002".
 */
public class SNDeviceType {

	/**
	 * c8101B设备型号开头四位
	 */
	public static final String SN_C8101B_ID_HEAD = "1000";
	/**
	 * c8101B设备型号
	 */
	public static final String SN_C8101B = "10000";
	/**
	 * Coziot设备型号开头四位
	 */
	public static final String SN_COZIOT_GATEWAY_ID_HEAD = "1002";
	/**
	 * Coziot设备型号
	 */
	public static final String SN_COZIOT = "10002";

    /**
     * 设备型号开头四位--插座
     */
    public static final String SN_SOCKET_ID_HEAD = "1003";
    /**
     * 设备型号开头四位--新插座
     */
	public static final String SN_SOCKET_ID_HEAD_NEW = "1005";
    /**
     * 设备型号--插座
     */
    public static final String SN_SOCKET = "10003";
    /**
     * 设备型号--新插座
     */
	public static final String SN_SOCKET_NEW = "10005";

}
