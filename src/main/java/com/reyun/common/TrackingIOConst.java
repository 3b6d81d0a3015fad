package com.reyun.common;

public class TrackingIOConst {
    /** turns the library's logging on; off until the app sets it */
    public static boolean DebugMode = false;
    /**
     * Both are set together by CommonUtil.SetSdkNameAndVer and stay null until then.
     */
    public static String ry_sdk_name;
    public static String ry_sdk_ver;
}
