/*
 * Collects device, network and app information as plain strings. Most methods return "unknown"
 * when a permission, system service or value is missing. The static helpers read identifiers
 * (advertising ID, Android ID, telephony device ID, MAC addresses by several routes), connection
 * type, location, screen size, time zone, installed non-system apps and per-app counters kept in
 * SharedPreferences. Many lookups test a permission with checkPermissions first, and the print and
 * log helpers write only when TrackingIOConst.DebugMode is set. The one shared in-memory value is
 * the cached device ID; the traffic methods share the "netflow" preferences file, where
 * getNetflowWifi reads totals that getNetflow and getNetflowMobile write.
 */
package com.reyun.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * All members are static, so the class keeps no per-instance state.
 */
public class CommonUtil {
    /**
     * Default log tag; a few calls log under "commonUtil" instead.
     */
    private final static String TAG = "reyunsdk";
    /**
     * Cache for getDeviceID, assigned only a non-null ID. A cached value other than "unknown" is
     * returned without checking permissions again.
     */
    private static String sDeviceID;

    private static String ConvertMacAddressBytesToString(byte[] macAddressBytes)
    {
        // Each byte becomes two uppercase hex digits and a colon, and the last colon is then
        // dropped. For example {0x0A, 0x1B} gives "0A:1B:" and then "0A:1B"; an empty array gives
        // "", and a null array throws when the loop starts.
        final StringBuilder macSb = new StringBuilder();
        for (byte b : macAddressBytes) {
            macSb.append(String.format("%02X:", b));
        }
        return macSb.length() > 0 ? macSb.substring(0, macSb.length() - 1) : "";
    }

    private static String getAppFirstTime(ApplicationInfo ai) {
        // Always "unknown"; getInstalledApplications places it in the third field of each record.
        return "unknown";
    }

    private static String getAppLabelName(PackageManager pm, ApplicationInfo ai) {
        // Casts the label CharSequence returned by the package manager to String.
        return (String) pm.getApplicationLabel(ai);
    }

    private static String getAppPackageName(ApplicationInfo ai) {
        return ai.packageName;
    }

    private static String getAppUsageCount(Context c, ApplicationInfo ai) {
        // The launch count from getLuanchCountOfApp, written as decimal text.
        return String.valueOf(getLuanchCountOfApp(c, ai));
    }

    private static String getAppUsageTime(ApplicationInfo ai) {
        // Always "unknown"; it fills the fourth field of each installed-app record.
        return "unknown";
    }
    /**
     * 检查appid
     * 
     * @param appid
     * @return
     */
    public static boolean checkAppid(String appid) {
        // True only when appid holds at least one non-whitespace character, following the
        // isNullOrEmpty rule.
        return !isNullOrEmpty(appid);
    }

    /**
     * 判断是否为平板
     * 
     * @param context
     * @return
     */
    public static boolean isTablet(Context context) {
        if (context != null) {
            // Masking screenLayout leaves the screen size class. The size constants rise from
            // small to xlarge, so both large and xlarge count as a tablet. A null context gives
            // false.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return false;
    }

    /**
     * 检查权限
     * 
     * @param context
     * @param permission
     */
    public static boolean checkPermissions(Context context, String permission) {
        // Stays false when the context or the package manager is null. Otherwise the result tells
        // whether this app's own package has been granted the permission.
        boolean ret = false;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // 检查权限
                int permissionState = pm.checkPermission(permission,
                        context.getPackageName());
                ret = (permissionState == PackageManager.PERMISSION_GRANTED);
            }
        }
        return ret;
    }

    public static boolean checkPhoneState(Context context) {
        // Unlike checkPermissions this has no null checks, so a null context throws. It tests only
        // READ_PHONE_STATE.
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String checkStringValue(String value, String defaultValue,
            String exception) {
        // Null or blank values are replaced by the default.
        if (isNullOrEmpty(value)) {
            value = defaultValue;
        }

        // The warning fires whenever the result equals the default, even when the caller passed
        // the default in. defaultValue must not be null, or equals throws.
        if (defaultValue.equals(value)) {
            printWarningLog(TAG, exception);
        }
        return value;
    }

    /**
     * 压缩字符串
     * @param inputString
     * @return
     */
    public static final String compressString(String inputString) {
        // Packs the UTF-8 bytes two to a char: the first byte goes in the high half and the second
        // in the low half. An odd final byte is paired with 0. For example "ab" (0x61, 0x62) gives
        // one char 0x6162, and "abc" gives 0x6162 and then 0x6300, so the output has about half as
        // many chars as there are input bytes. A null input throws at getBytes.
        StringBuffer outputStr = new StringBuffer();
        byte[] bytes = null;
        try {
            bytes = inputString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bytes != null) {
            // The step of 2 walks byte pairs; the bounds check below covers the lone last byte
            // when the length is odd.
            for (int i = 0; i < bytes.length; i += 2) {
                char highValue = (char) bytes[i];
                char lowValue = 0;
                if (i + 1 < bytes.length) {
                    lowValue = (char) bytes[i + 1];
                }
                char b = (char) (highValue << 8);
                char result = (char) (b + lowValue);
                outputStr.append(result);
            }
        }
        return outputStr.toString();
    }

    /**
     * 获取ADID
     *
     * @param ctx
     * @return
     */
    public static String getADID(final Context ctx) {
        try {
            // The advertising ID client blocks and throws when called on the main thread; that
            // exception is caught below and the method returns "unknown".
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            if (adInfo != null) {
                return adInfo.getId();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final Error ex) {
            ex.printStackTrace();
        }
        return "unknown";
    }

    /**
     * 获取Action
     *
     * @return
     */
    public static String getActions() {
        // Always returns the fixed text "unknown".
        return "unknown";
    }

    public static String getAndroidId(Context context) {
        // A null ANDROID_ID setting becomes "unknown". A null context throws.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "unknown";
        }
        return androidId;
    }

    /**
     * 获取联网方式
     * 
     * @param context
     * @return
     */
    public static String getConnectType(Context context) {
        String connTypeInfo = "unknown";
        try {
            // Without the INTERNET permission the default "unknown" is kept, and a warning appears
            // only in debug mode.
            if (checkPermissions(context, "android.permission.INTERNET")) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = null;
                NetworkInfo mobileInfo = null;
                // Wi-Fi is tested first, so a device connected to both Wi-Fi and mobile data
                // reports "WIFI".
                wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null && wifiInfo.isAvailable()
                        && wifiInfo.isConnected()) {
                    // 获得wifi网络
                    connTypeInfo = "WIFI";
                } else if (mobileInfo != null && mobileInfo.isAvailable()
                        && mobileInfo.isConnected()) {
                    // A mobile connection is reported as a generation label such as "3G" or "4G",
                    // not as "MOBILE".
                    connTypeInfo = getNetworkType(context);
                } else {
                    connTypeInfo = "unknown";
                }
            } else {
                if (TrackingIOConst.DebugMode) {
                    Log.w(" lost  permission", "lost----> android.permission.INTERNET");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null ConnectivityManager, also gives "unknown".
            connTypeInfo = "unknown";
        }

        return connTypeInfo;
    }

    /**
     * 获取设备位置
     * 
     * @param context
     * @return
     */
    public static String getDeviceGps(Context context) {
        String result = "unknown";
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Reads only cached fixes and makes no new location request: the GPS provider is tried
            // first and the network provider is the fallback.
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                double dev_latitude = location.getLatitude(); // 纬度
                double dev_longitude = location.getLongitude(); // 经度
                // Formatted as "latitude|longitude", for example 31.2 and 121.5 give "31.2|121.5".
                // A SecurityException from a missing location permission falls to the catch and
                // gives "unknown".
                result = dev_latitude + "|" + dev_longitude;
            } else {
                printLog(TAG, "Get deivce gps failed!");
                result = "unknown";
            }
        } catch (Exception e) {
            result = "unknown";
            printLog(TAG, "Get deivce gps failed!" + e.getMessage());
        }
        return result;
    }

    /**
     * 获取设备id
     * 
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {
        // A real cached ID returns at once; a cached "unknown" is never stored, so the lookup runs
        // again.
        if (sDeviceID != null && !"unknown".equals(sDeviceID)) {
            return sDeviceID;
        }
        String deviceID = "unknown";
        if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
            // Set to null so that any failed lookup below ends as "unknown" and is not cached. The
            // checkPhoneState call repeats the READ_PHONE_STATE test already passed above.
            deviceID = null;
            if (checkPhoneState(context)) {
                TelephonyManager phoneMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (phoneMgr != null) {
                    // The telephony device ID is used when present; a null result falls back to
                    // the Android ID.
                    deviceID = phoneMgr.getDeviceId();
                    if (deviceID == null) {
                        deviceID = Settings.Secure.getString(
                                context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
            }
            if (deviceID != null) {
                if (TrackingIOConst.DebugMode) {
                    printLog("commonUtil", "deviceId:" + deviceID);
                }
                // Only a successful ID is cached, so later calls skip every lookup.
                sDeviceID = deviceID;
            } else {
                if (TrackingIOConst.DebugMode) {
                    Log.w("commonUtil", "deviceId is null");
                }
                deviceID = "unknown";
            }
        } else {

            if (TrackingIOConst.DebugMode) {
                Log.w("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
            }
        }
        return deviceID;
    }

    public static String getDeviceIps() {
        String deviceIp = "unknown";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address)
                            && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        deviceIp = inetAddress.getHostAddress();
                        // The break leaves only the address loop of the current interface, and
                        // scanning goes on with the next interface. So the result is the first
                        // qualifying address of the last interface that has one.
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceIp;
    }

    /**
     * 获取安装列表
     *
     * @param context
     */
    public static String getInstalledApplications(Context context) {
        // Builds one record per non-system app with five fields: package, label, first time, usage
        // time and launch count. Fields are separated by U+0005 and records by U+0006, for example
        // "pkg U+0005 Label U+0005 unknown U+0005 unknown U+0005 3 U+0006 ...".
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        final int N = apps.size();

        final StringBuilder pkgInfoList = new StringBuilder();
        for (int i = 0; i < N; i++) {
            ApplicationInfo ai = apps.get(i);
            // Apps with FLAG_SYSTEM are skipped, and that includes updated system apps, which keep
            // the flag.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                pkgInfoList.append(getAppPackageName(ai));
                pkgInfoList.append('\5');
                pkgInfoList.append(getAppLabelName(pm, ai));
                pkgInfoList.append('\5');
                pkgInfoList.append(getAppFirstTime(ai));
                pkgInfoList.append('\5');
                pkgInfoList.append(getAppUsageTime(ai));
                pkgInfoList.append('\5');
                pkgInfoList.append(getAppUsageCount(context, ai));
                pkgInfoList.append('\6');
            }
        }
        // Removes the final record separator; an empty list stays "".
        if (pkgInfoList.length() > 0) {
            pkgInfoList.deleteCharAt(pkgInfoList.length() - 1);
        }
        String pkgList = pkgInfoList.toString();

        printLog(TAG, "pkglist before compress:" + pkgList);
        // The returned value is the packed form from compressString; the readable list appears
        // only in the debug log above.
        pkgList = compressString(pkgList);
        return pkgList;
    }

    /**
     * 获取mac地址
     * 
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        String macAddress = "unknown";
        try {
            // 检查权限
            if (!checkPermissions(context, "android.permission.ACCESS_WIFI_STATE")) {
                Log.w(TAG, "!!!MISSING permission [android.permission.ACCESS_WIFI_STATE]");
                macAddress = "unknown";
            } else {
                WifiManager wifiMgr = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                macAddress = wifiInfo == null ? "unknown" : wifiInfo
                        .getMacAddress();
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    public static String getLocalMacAddressForAndroid6() {
        // Three routes are tried in order: the enumerated interfaces, a direct lookup of wlan0,
        // then the sysfs file read. The first non-blank result wins. getMacAddress2 never returns
        // null, so this method never returns null.
        String macAddress = getMacAddress1();
        if (isNullOrEmpty(macAddress))
        {
            macAddress = getMacAddress3();
            if (isNullOrEmpty(macAddress))
                macAddress = getMacAddress2();
        }
        return macAddress;
    }

    public static int getLuanchCountOfApp(Context context, ApplicationInfo ai) {
        // A null context gives 0.
        if (context == null) {
            return 0;
        }
        int launchCount = 0;
        // Reads the per-package integer kept in the "luanchCount" preferences under the package
        // name, with 0 when the key is absent. A null ApplicationInfo throws.
        SharedPreferences launchCountPrf = context.getSharedPreferences(
                "luanchCount", Context.MODE_PRIVATE);
        if (launchCountPrf != null) {
            launchCount = launchCountPrf.getInt(ai.packageName, 0);
        }
        printLog(TAG, ai.packageName + " luanched " + launchCount);
        return launchCount;
    }

    public static String getMacAddress1() {
        String mac = null;
        try {
            // Formats the address of every interface that has one, but keeps only the address of
            // the interface named "wlan0". The result is null when there is no such interface or
            // when any exception occurs.
            for (Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces(); nis.hasMoreElements();) {
                NetworkInterface ni = nis.nextElement();
                if (ni != null) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        String macString = ConvertMacAddressBytesToString(macBytes);
                        if (ni.getName().equals("wlan0"))
                        {
                            mac = macString;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }

    public static String getMacAddress2() {
        String str = "";
        String macSerial = "";
        try {
            // Runs a shell cat of the wlan0 sysfs address file and keeps the first line, trimmed.
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // str starts as "", so the loop runs at least once, and it stops at the first line
            // that is not null.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When wlan0 gave nothing, the eth0 address file is read directly. The result is
        // uppercased and cut to 17 chars, the length of "AA:BB:CC:DD:EE:FF", which drops the
        // trailing newline. A file shorter than 17 chars throws and is caught.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase(Locale.getDefault()).substring(0, 17);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This fallback does not apply to the eth0 branch, which returns early when it succeeds.
        if (macSerial == null || "".equals(macSerial)) {
            macSerial = "unknown";
        }
        return macSerial;
    }

    public static String getMacAddress3() {
        String mac = null;
        try {
            // getByName returns null when no interface is named wlan0, and the method then returns
            // null.
            NetworkInterface netInterface = NetworkInterface.getByName("wlan0");
            if (netInterface != null)
            {
                byte[] addressBytes = netInterface.getHardwareAddress();
                // A null hardware address throws inside the converter; the exception is caught and
                // null is returned.
                mac = ConvertMacAddressBytesToString(addressBytes);
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * 获取累计流量
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("static-access")
    public static String getNetflow(Context context) {
        String netflow = "0";
        // The device-wide bytes received plus sent, counted since boot.
        long total = TrafficStats.getTotalRxBytes()
                + TrafficStats.getTotalTxBytes();

        SharedPreferences prefs = context.getSharedPreferences("netflow",
                context.MODE_PRIVATE);
        // The stored total is read before it is replaced, so every call resets the baseline.
        long history_total = prefs.getLong("netflow_total", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("netflow_total", total);
        editor.commit();
        // Returns the growth since the previous call, for example stored 10000 and now 10600 gives
        // "600". When the counter has not grown, such as after a reboot (stored 5000, now 1200),
        // the raw total "1200" is returned. The first call returns the whole total because the
        // stored value defaults to 0.
        if (history_total < total) {
            netflow = String.valueOf(total - history_total);
        } else {
            netflow = String.valueOf(total);
        }

        return netflow;
    }

    /**
     * 获取移动网络累计流量
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("static-access")
    public static String getNetflowMobile(Context context) {
        String netflow = "0";
        // The same delta scheme as getNetflow, but over mobile-only counters stored under
        // netflow_mobile.
        long total = TrafficStats.getMobileRxBytes()
                + TrafficStats.getMobileTxBytes();

        SharedPreferences prefs = context.getSharedPreferences("netflow",
                context.MODE_PRIVATE);
        long history_total = prefs.getLong("netflow_mobile", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("netflow_mobile", total);
        editor.commit();
        if (history_total < total) {
            netflow = String.valueOf(total - history_total);
        } else {
            netflow = String.valueOf(total);
        }

        return netflow;
    }

    /**
     * 获取wifi网络的累计流量
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("static-access")
    public static String getNetflowWifi(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("netflow",
                context.MODE_PRIVATE);
        // Wi-Fi traffic is derived from the values getNetflow and getNetflowMobile last stored,
        // not from live counters. For example 10000 - 4000 = 6000.
        long total = prefs.getLong("netflow_total", 0)
                - prefs.getLong("netflow_mobile", 0);
        long history_total = prefs.getLong("netflow_wifi", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("netflow_wifi", total);
        editor.commit();
        // If the previous Wi-Fi value was 5500, the result is "500"; a value that has not grown
        // returns the derived total itself.
        if (history_total < total) {
            return String.valueOf(total - history_total);
        }
        return String.valueOf(total);
    }

    private static String getNetworkType(Context context) {
        String typeName = "unknown";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Maps only the listed network types. Any other type keeps "unknown", while
        // NETWORK_TYPE_UNKNOWN gives "UNKOWN" as spelled here. HSPA and HSUPA report their own
        // names and not a generation.
        int networkType = telephonyManager.getNetworkType();

        if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
            typeName = "2G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
            typeName = "2G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
            typeName = "3G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
            typeName = "3G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
            typeName = "2G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            typeName = "3G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            typeName = "3G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA) {
            typeName = "HSPA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) {
            typeName = "HSUPA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            typeName = "4G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            typeName = "UNKOWN";
        }
        return typeName;
    }

    public static String getOperatorName(Context context) {
        String Operator = "unknown";
        // Without READ_PHONE_STATE the result is "unknown"; otherwise the SIM operator name is
        // used, and an empty or null name also becomes "unknown".
        if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(context.TELEPHONY_SERVICE);
            Operator = tm.getSimOperatorName();
            if (Operator != null) {
                if (Operator.equals("")) {
                    Operator = "unknown";
                }
                if (TrackingIOConst.DebugMode) {
                    printLog("commonUtil", "op:" + Operator);
                }
            } else {
                if (TrackingIOConst.DebugMode) {
                    Log.w("commonUtil", "deviceId is null");
                }
                Operator = "unknown";
            }
        } else {

            if (TrackingIOConst.DebugMode) {
                Log.w("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
            }
            Operator = "unknown";
        }
        return Operator;
    }

    /**
     * 获取包名
     * 
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        // A null context gives "unknown".
        if (context == null) {
            return "unknown";
        }
        return context.getPackageName();
    }

    /**
     * 获取手机或平板的分辨率
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getPhoneResolution(Context context) {
        String resolution = "unknown";
        try {
            WindowManager mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            int width = mDisplayMetrics.widthPixels;
            int height = mDisplayMetrics.heightPixels;
            // Written as width*height in pixels, for example "1080*1920". Any exception keeps
            // "unknown".
            resolution = width + "*" + height;
        } catch (Exception e) {
        }
        return resolution;
    }

    public static void getPkgUsageStats() {
        // Logs only; nothing is returned. Reflection reaches the hidden ServiceManager to get the
        // "usagestats" binder, wraps it with IUsageStats.Stub.asInterface, and calls
        // getAllPkgUsageStats. Any missing class, method or field, or a refused call, ends in the
        // catch with only a stack trace.
        printErrLog(TAG, "[getPkgUsageStats]");
        try {
            Class<?> cServiceManager = null;
            Object oServiceManager = null;
            Class<?> cIUsageStats = null;
            Class<?> cUsageStatsStub = null;
            Method mAsInterface = null;
            Object oUsageStats = null; // com.android.internal.app.IUsageStats
            Object[] oPkgUsageStatsArray = null;
            Class<?> cPkgUsageStats = null;

            cServiceManager = Class.forName("android.os.ServiceManager");
            Method mGetService = cServiceManager.getMethod("getService",
                    String.class);
            oServiceManager = mGetService.invoke(null, "usagestats");

            cUsageStatsStub = Class.forName("com.android.internal.app.IUsageStats$Stub");
            mAsInterface = cUsageStatsStub.getMethod("asInterface",
                    IBinder.class);
            oUsageStats = mAsInterface.invoke(null, oServiceManager);

            cIUsageStats = Class.forName("com.android.internal.app.IUsageStats");
            Method mGetAllPkgUsageStats = cIUsageStats.getMethod("getAllPkgUsageStats");
            oPkgUsageStatsArray = (Object[]) mGetAllPkgUsageStats
                    .invoke(oUsageStats);
            printErrLog(TAG,
                    "[getPkgUsageStats] oPkgUsageStatsArray = "
                            + oPkgUsageStatsArray);


            cPkgUsageStats = Class.forName("com.android.internal.os.PkgUsageStats");
            // The fields are read without setAccessible, so each read succeeds only where the
            // field is accessible; otherwise IllegalAccessException reaches the catch.
            Field fpackageName = cPkgUsageStats.getDeclaredField("packageName");
            Field fLaunchCount = cPkgUsageStats.getDeclaredField("launchCount");
            Field fUsageTime = cPkgUsageStats.getDeclaredField("usageTime");

            String packageName = null;
            int count = 0;
            long time = 0l;
            StringBuffer sbUnUseds = new StringBuffer();
            sbUnUseds.append("nerver used : ");
            for (Object pkgStatus : oPkgUsageStatsArray) {
                packageName = (String) fpackageName.get(pkgStatus);
                count = fLaunchCount.getInt(pkgStatus);
                time = fUsageTime.getLong(pkgStatus);
                // Packages with launches are logged with their count and time, and the rest are
                // collected into one list that is logged at the end.
                if (count > 0) {
                    printErrLog(TAG, "[getPkgUsageStats] " + packageName
                            + "  count: " + count + "  time:  " + time);

                } else {
                    sbUnUseds.append(packageName + "; ");
                }
            }
            printErrLog(TAG, "[getPkgUsageStats] " + sbUnUseds.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime(long time) {
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The zone is fixed at GMT+8 whatever the device setting, so 0 ms formats as "1970-01-01
        // 08:00:00".
        TimeZone tz= TimeZone.getTimeZone("GMT+8");
        format.setTimeZone(tz);
        return format.format(time);
    }

    /**
     * 获取时区
     * 
     * @return
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // Uses the raw offset, so daylight saving time is ignored.
        int rawOffset = timeZone.getRawOffset();
        // Hours use integer division and minutes use the absolute remainder without zero padding.
        // For example 28800000 ms gives "+8", 19800000 gives "+5:30", -12600000 gives "-3:30" and
        // 0 gives "0".
        int result = rawOffset / 1000 / 3600;
        int minutes = Math.abs(rawOffset / 1000 / 60 % 60);
        String tmz = "";
        if (result > 0) {
            tmz = "+" + result;
        } else {
            tmz = result + "";
        }
        if (minutes != 0) {
            tmz += ":" + minutes;
        }
        return tmz;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void getTopApp(Context context) {
        // Works only from Lollipop on and only logs its result. Without usage-access granted to
        // the app, the query returns no entries.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return;
        }

        long start = System.currentTimeMillis();
        // The query covers the last 60 seconds, ending at the current time.
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start - 60 * 1000, start);
        Log.i(TAG, "Running app number in last 60 seconds : " + appList.size());

        String topActivity = "";

        if (appList != null && !appList.isEmpty()) {
            int topIndex = 0;
            // A linear scan for the latest last-used time; on a tie the earlier index is kept.
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).getLastTimeUsed() > appList.get(topIndex).getLastTimeUsed())
                    topIndex = i;
            }

            topActivity = appList.get(topIndex).getPackageName();
        }
        Log.i(TAG, "top running app is : "+topActivity);
    }

    /**
     * 获取版本号
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        String version = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // A null or empty versionName becomes "unknown"; a failed package lookup also keeps
            // "unknown".
            version = packageInfo.versionName;
            if (version == null || version.length() <= 0) {
                version = "unknown";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public static boolean isNullOrEmpty(String c) {
        // Whitespace-only text counts as empty: "  " gives true.
        return c == null || c.trim().length() == 0;
    }

    public static String loadFileAsString(String path) throws Exception {
        // Reads the whole file with the platform default charset.
        FileReader reader = new FileReader(path);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads 4096-char chunks until read returns -1. The reader is not closed here, so the
        // caller owns it.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }
    /**
     * log for info
     * 
     * @param tag
     * @param msg
     */
    public static void logi(String tag, String msg) {
        // This helper and the three below write only in debug mode. printErrLog and
        // printWarningLog both log at warning level.
        if (TrackingIOConst.DebugMode) {
            Log.i(tag, msg);
        }
    }

    /**
     * print out error log msg ,if DebugMode is on.
     * 
     * @param tag
     * @param msg
     */
    public static void printErrLog(String tag, String msg) {
        if (TrackingIOConst.DebugMode) {
            Log.w(tag, msg);
        }
    }

    /**
     * print out debug log msg ,if DebugMode is on.
     * 
     * @param tag
     * @param msg
     */
    public static void printLog(String tag, String msg) {
        if (TrackingIOConst.DebugMode) {
            Log.d(tag, msg);
        }
    }

    /**
     * print warning log msg ,if DebugMode is on.
     * 
     * @param tag
     * @param msg
     */
    public static void printWarningLog(String tag, String msg) {
        if (TrackingIOConst.DebugMode) {
            Log.w(tag, msg);
        }
    }

    public static void SetSdkNameAndVer(String SdkName, String SdkVer)
    {
        // Replaces process-wide static fields, so every later reader of TrackingIOConst sees the
        // new name and version.
        TrackingIOConst.ry_sdk_name = SdkName;
        TrackingIOConst.ry_sdk_ver = SdkVer;
    }

    /**
     * 合并Map至JSONObject
     * @param map 需要合并的Map
     * @param event 合入的JSONOBJ
     * */
    public static void AddMapToJSONObject(Map<String, Object> map, JSONObject event)
    {
        try
        {
            // A null map does nothing. Each entry with a non-null key and value is written into
            // the event's "context" object as its toString text, for example {"level": 5} gives
            // "level":"5". Existing keys are overwritten.
            if (map != null)
            {
                // getJSONObject throws when "context" is missing or is not an object; the empty
                // catch then swallows it, and nothing is merged. An exception in the middle of the
                // loop leaves the entries written before it in place.
                JSONObject eventContext = event.getJSONObject("context");

                if (eventContext != null)
                {
                    for (Map.Entry<String, Object> entry : map.entrySet())
                    {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if ((key != null) && (value != null))eventContext.put(key, value.toString());
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    public static long GetLong(Context context, String prefsName, String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            // A missing key or a stored 0 is replaced by the current time in milliseconds, and
            // that time is not saved back. A return value of 0 comes only from the catch, meaning
            // the lookup failed.
            long timestamp = prefs.getLong(key, 0);

            if (timestamp == 0) {
                timestamp = System.currentTimeMillis();

            }
            return timestamp;
        } catch (Exception ex) {
            return 0;
        }
    }


}
