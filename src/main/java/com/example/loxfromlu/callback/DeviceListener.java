package com.example.loxfromlu.callback;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.LampClass;

import java.util.List;

/**
 * 设备列表回调
 */
public interface DeviceListener {

    /**
     * 设备为空
     */
    public void onNotDevice();

    /**
     * 获取设备信息
     * @param info
     * @param position
     */
    public void onDeviceList(DeviceInfo info, int position);


    /**
     * 返回的设备包含设备信息
     */
    public void onDeviceInfo();

    /**
     * 获取所有灯解析
     * @param list
     */
    public void onLamps(List<LampClass> list);
}
