/*
 * Defines a single callback that gets an event code and an untyped payload, which the receiver
 * must cast itself.
 */
package com.example.loxfromlu.callback;

public interface RequestListener {
    /** 没有网络 */
    int EVENT_NOT_NETWORD = 0x101;
    /** 网络异常 */
    int EVENT_NETWORD_EEEOR = 0x102;
    /** 请求数据错误 */
    int EVENT_GET_DATA_EEEOR = 0x103;
    /** 请求数据成功 */
    int EVENT_GET_DATA_SUCCESS = 0x104;
    /** 关闭服务 */
    int EVENT_CLOSE_SOCKET = 0x105;

    /**
     * Each event code above equals EVENT_BASE plus 1 to 5; for example, 0x104 is 0x100 + 4.
     */
    int EVENT_BASE = 0x100;

    /**
     * 请求回调
     *
     * @param event
     *            事件类型
     * @param object
     *            回传数据
     */
    void action(int event, Object object);
}
