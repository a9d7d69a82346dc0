package com.example.loxfromlu.callback;

import com.example.loxfromlu.bean.DeviceInfo;

import java.util.HashMap;

/**
 * 传递返回数据接口
 */
public interface IUdpCallback {

    /**
     * 设备列表回调
     *
     * @param info
     *            设备信息对象
     */
    public void getDeviceList( DeviceInfo info );

    /**
     * 网关发送灯的消息
     * @param datas
     */
    public void getGateWayDatas(HashMap<String, String> datas);

    /**
     * UDP数据发送错误
     */
    public void sendUDPError();
}
