package com.example.loxfromlu.callback;

/**
 * 当前网关变化回调
 */
public interface DeviceIDIP {

    /**
     * 当前网关的id和ip
     */
    public void DeviceID(String mid, String mip);

    /**
     * 网关信息
     */
    public void DeviceInfo(String mInfoName);
}
