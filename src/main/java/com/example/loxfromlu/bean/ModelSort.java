/*
 * Holds counts of lamps, gateways, switches and sensors as independent ints that start at 0 and
 * take any value given.
 */
package com.example.loxfromlu.bean;

/**
 * 各类设备数量的对象
 */
public class ModelSort {

    private int lampcount;
    /**
     * The gateway count exists only here; DeviceInfo's count fields have no gateway entry.
     */
    private int gwcount;
    private int switchcount;
    private int sensorcount;

    public int getLampcount() {
        return lampcount;
    }

    public void setLampcount(int lampcount) {
        this.lampcount = lampcount;
    }

    public int getGwcount() {
        return gwcount;
    }

    public void setGwcount(int gwcount) {
        this.gwcount = gwcount;
    }

    public int getSwitchcount() {
        return switchcount;
    }

    public void setSwitchcount(int switchcount) {
        this.switchcount = switchcount;
    }

    public int getSensorcount() {
        return sensorcount;
    }

    public void setSensorcount(int sensorcount) {
        this.sensorcount = sensorcount;
    }
}
