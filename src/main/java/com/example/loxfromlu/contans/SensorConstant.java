/*
 * Holds the control-data prefix "/C1", the sensor header "S" and the heartbeat code "91".
 */
package com.example.loxfromlu.contans;

public class SensorConstant {
	/* 控制数据传输前缀 */
	public static final String DATATRANSFER = "/C1";
	/* 数据头 */
	public static final String SENSOR_HEAD = "S";
	/* 同步数据（心跳包，以此维持连接） */
	public static final String SENSOR_HEARTBEAT = "91";

}
