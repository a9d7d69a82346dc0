/*
 * Carries one device's identity, type, version, mode, status and two separate sets of lamp, switch
 * and sensor counts as plain get/set fields, with no checks and no derived values. The ints start
 * at 0 and the strings at null until a setter runs, so readers must allow for fields that were
 * never set.
 */
package com.example.loxfromlu.bean;

public class DeviceInfo {
    private String deviceId;
    private String deviceIP;
    private String name;

    public String getDeviceId() {
	return deviceId;
    }

    public void setDeviceId(String deviceId) {
	this.deviceId = deviceId;
    }

    public String getDeviceIP() {
	return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
	this.deviceIP = deviceIP;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }


    /**
     * First set of per-type counts; toString reports these, not the plural-named ones below.
     */
    private int lampcount;
    private int switchcount;
    private int sensorcount;
    private String deviceType;


    /**
     * A second set of counters, changed only through their own setters; nothing in this class
     * keeps them in step with lampcount, switchcount or sensorcount.
     */
    private int lampcounts;
    private int switchcounts;
    private int sensorcounts;

    private String version; // 版本号
    private int mode;
    private String status;

    public int getLampcount() {
	return lampcount;
    }

    public void setLampcount( int lampcount ) {
	this.lampcount = lampcount;
    }

    public int getSwitchcount() {
	return switchcount;
    }

    public void setSwitchcount( int switchcount ) {
	this.switchcount = switchcount;
    }

    public int getSensorcount() {
	return sensorcount;
    }

    public void setSensorcount( int sensorcount ) {
	this.sensorcount = sensorcount;
    }

    public String getDeviceType() {
	return deviceType;
    }

    public void setDeviceType( String deviceType ) {
	this.deviceType = deviceType;
    }

    public int getLampcounts() {
	return lampcounts;
    }

    public void setLampcounts(int lampcounts) {
        this.lampcounts = lampcounts;
    }

    public int getSwitchcounts() {
        return switchcounts;
    }

    public void setSwitchcounts(int switchcounts) {
        this.switchcounts = switchcounts;
    }

    public int getSensorcounts() {
        return sensorcounts;
    }

    public void setSensorcounts(int sensorcounts) {
        this.sensorcounts = sensorcounts;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
	// Prints only type, id, IP, name and the first set of counts; lampcounts, switchcounts,
	// sensorcounts, version, mode and status never appear in the output.
	return "DeviceInfo [deviceType=" + deviceType + ", deviceId=" + deviceId + ", deviceIP=" + deviceIP + ", name=" + name
		+ ", lampcount=" + lampcount + ", switchcount=" + switchcount + ", sensorcount=" + sensorcount + "]";
    }
}
