/*
 * Collects lamp-control constants: broadcast action names, driver type codes, on/off and online
 * flags, colour-temperature and scene values, command path segments and byte command codes. The
 * colour-temperature values form a ladder: LAMP_ColorMin 0xbb8 (3000) plus LAMP_COLORSLOPE 0x06a4
 * (1700) gives LAMP_ColorMid 0x125c (4700), and one more step gives LAMP_ColorMax 0x1900 (6400).
 */
package com.example.loxfromlu.contans;

public class LedCommand {
    public static final String UPDA_BROADCAST_ACTION = "UA_BT_AN";
    /**
     * 发送广播指定
     */
    public static final String SEND_BROADCAST_ACTION = "SD_BT_AN";
    /**
     * 发送广播指定
     */
    public static final String SEND_BROADCAST_ACTION_GETNET = "NETDATA";
	/* 获取到服务器数据后改变的广播 */
    public static final String GETS_BROADCAST_ACTION = "GS_BT_AN";
	
	/* 驱动 冷白+暖白 */
    public static final String DRIVER_LIGHT_WY = "1";
	/* 驱动 子设备 */
    public static final String DRIVER_LIGHT_SUB = "6";
	/* 驱动 冷白+暖白+RGB+音乐 */
    public static final String DRIVER_LIGHT_WYRGBMUSIC = "7";
	/* 驱动 冷白+暖白+RGB */
    public static final String DRIVER_LIGHT_WYRGB = "4";
	/* 驱动 单色 */
    public static final String DRIVER_LIGHT_MONOCHROME = "5";
    public static final String BROADCAST_IP = "IP";
    public static final String BROADCAST_ID = "ID";
    public static final String BROADCAST_SENSOR = "SENSOR";
    public static final String BROADCAST_SVALUE = "SVALUE";

	/* 常亮界面灯的参数 */
    public static final int LAMP_ON = 0x02;
    /**
     * LAMP_OFF and LAMP_ONLINE are both 0x01, so the value alone cannot tell which of the two is
     * meant.
     */
    public static final int LAMP_OFF = 0x01;
    public static final int LAMP_INFORSIZE = 0x08;
    public static final int LAMP_ONLINE = 0x01;
    public static final int LAMP_ALL = 0xff;
	/* 普亮冷客制化参数 */
    public static final int LAMP_COLD = 0x1027;
	/* 普亮中性客制化参数 */
    public static final int LAMP_NEUTRAL = 0x1496;
	/* 普亮暖客制化参数 */
    public static final int LAMP_WARM = 0x1900;
	/* 调色温步进值 */
    public static final int LAMP_COLORSLOPE = 0x06a4;
	/* 调色温初始值 */
    public static final int LAMP_ColorMin = 0xbb8;
	/* 调色温中间值 */
    public static final int LAMP_ColorMid = 0x125c;
	/* 调色温终值 */
    public static final int LAMP_ColorMax = 0x1900;
    public static final int RESULT_DEL_ALL = 1;
    public static final int RESULT_DEL_PART = 2;
    /**
     * Path segments wrapped in slashes; CONTROL_MINUS is a bare hyphen without slashes.
     */
    public static final String CONTROL_NEWLIGHT = "/C007/";
    public static final String CONTROL_MINUS = "-";
    public static final String CONTROL_DELETE = "/C006/";
    public static final String CONTROL_RENAME = "/C005/";
    public static final String CONTROL_LIGHTSON = "/C003/";
    public static final String CONTROL_LIGHTSOFF = "/C004/";
    public static final String CONTROL_COLOUR_LAMPDATA = "/C002/";
    /**
     * Declared as byte, unlike the int constants above, so they go straight into a byte array
     * without a cast.
     */
    public static final byte LCMD_COLORK = 0x0D;
    public static final byte LCMD_CONSTRAST = 0x08;
    public static final byte LCMD_RGB = 0x09;
	/* 场景灯-极简WORK */
    public static final int SCENARIO_WORK_LIGHT = 0x03e8;
    /**
     * Same value as LAMP_ColorMax and LAMP_WARM, 6400; SCENARIO_QUIET_COLOR uses it too.
     */
    public static final int SCENARIO_WORK_COLOR = 0x1900;
	/* 场景灯-温馨WARM */
    public static final int SCENARIO_WARM_LIGHT = 0x02bc;
    /**
     * 0x0d48 is 3400, between LAMP_ColorMin and LAMP_ColorMid; the brightness above, 0x02bc, is
     * 700.
     */
    public static final int SCENARIO_WARM_COLOR = 0x0d48;
	/* 场景灯-轻松CASUAL */
    public static final int SCENARIO_CASUAL_LIGHT = 0x03e8;
    /**
     * 0x14b4 is 5300, between LAMP_ColorMid and LAMP_ColorMax; 0x03e8 above is 1000, equal to
     * Light_maxBrightness.
     */
    public static final int SCENARIO_CASUAL_COLOR = 0x14b4;
	/* 场景灯-安静QUIET */
    public static final int SCENARIO_QUIET_LIGHT = 0x0064;
    /**
     * The quiet brightness 0x0064 is 100, inside the range Light_minBrightness 5 to
     * Light_maxBrightness 1000.
     */
    public static final int SCENARIO_QUIET_COLOR = 0x1900;


    /* 灯光最大亮度 */
    public static final int Light_maxBrightness = 1000;
    /* 灯光最小亮度 */
    public static final int Light_minBrightness = 5;
}
