/*
 * Holds the sensor id, sensor type and data type codes sent over the socket.
 */
package com.example.loxfromlu.contans;

public class SNAPISocketContants {
	/**
	 * socket发送数据的sensor_id、sensor_type、data_type
	 */
	public static final String sensor_id_status = "00";
	public static final String sensor_id_default = "01";
	public static final String sensor_id_timer = "90";
    /**
     * "900" differs from sensor_id_timer "90" only by a trailing digit.
     */
    public static final String sensor_id_timer_v2 = "900";
	public static final String sensor_type = "1";
	public static final String data_type_status = "0";
}
