/*
 * Asserts CommonUtil's answers on a Robolectric device, one test per group of jobs: logging
 * switches, input checks, manifest permissions, identifiers, MAC addresses, screen and location,
 * network, installed apps, usage stats, traffic counters, file reading, JSON merging and stored
 * timestamps. Each test fills the shadows it needs, then compares answers, many of which fall back
 * to "unknown". setUp and tearDown reset two static values so one test's state cannot change
 * another's results. Several tests depend on the order of calls inside them, above all the netflow
 * one.
 */
package com.reyun.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private Application ctx;
    private TelephonyManager phone;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        phone = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The private static device-ID cache is cleared by reflection, because getDeviceID keeps
        // its first usable answer and deviceIdFallsBackToAndroidIdAndIsCached depends on starting
        // empty.
        Field cache = CommonUtil.class.getDeclaredField("sDeviceID");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @After
    public void tearDown() {
        // DebugMode is a static switch that several tests turn on; resetting it keeps later tests
        // starting with logging off.
        TrackingIOConst.DebugMode = false;
    }

    /**
     * Builds "priority:message" strings from the captured log for one tag, where priority is the
     * android.util.Log integer, so they compare directly with Log.INFO + ":i" and the like.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.type + ":" + item.msg);
        }
        return messages;
    }

    @Test
    public void sdkNameAndDebugSwitch() {
        CommonUtil.SetSdkNameAndVer("a", "b");
        assertEquals("a", TrackingIOConst.ry_sdk_name);
        assertEquals("b", TrackingIOConst.ry_sdk_ver);

        // With DebugMode still false nothing reaches the log, so the tag has no entries.
        CommonUtil.printLog("t", "off");
        assertTrue(logged("t").isEmpty());
        TrackingIOConst.DebugMode = true;
        CommonUtil.logi("t", "i");
        CommonUtil.printLog("t", "d");
        CommonUtil.printErrLog("t", "e");
        CommonUtil.printWarningLog("t", "w");
        // The expected list shows printErrLog writing at WARN priority, not ERROR, and the four
        // calls logging in call order.
        assertEquals(List.of(Log.INFO + ":i", Log.DEBUG + ":d", Log.WARN + ":e", Log.WARN + ":w"), logged("t"));
    }

    @Test
    public void inputChecks() {
        assertTrue(CommonUtil.checkAppid("app1"));
        // A whitespace-only app id is rejected, not just an empty one.
        assertFalse(CommonUtil.checkAppid(" "));
        assertTrue(CommonUtil.isNullOrEmpty(null));
        assertFalse(CommonUtil.isNullOrEmpty("x"));

        TrackingIOConst.DebugMode = true;
        assertEquals("v", CommonUtil.checkStringValue("v", "d", "used default"));
        // A non-empty value is returned as is and nothing is logged under the library's tag.
        assertTrue(logged("reyunsdk").isEmpty());
        assertEquals("d", CommonUtil.checkStringValue("", "d", "used default"));
        // An empty value yields the default, and the message is logged once as a warning under the
        // library's tag.
        assertEquals(List.of(Log.WARN + ":used default"), logged("reyunsdk"));
    }

    @Test
    public void permissionsFromManifest() {
        // These answers come from the permissions declared in the manifest Robolectric loads:
        // READ_PHONE_STATE is declared there and CAMERA is not.
        assertTrue(CommonUtil.checkPermissions(ctx, "android.permission.READ_PHONE_STATE"));
        assertTrue(CommonUtil.checkPhoneState(ctx));
        assertFalse(CommonUtil.checkPermissions(ctx, "android.permission.CAMERA"));
        // A null context answers false instead of throwing.
        assertFalse(CommonUtil.checkPermissions(null, "android.permission.INTERNET"));
    }

    @Test
    public void deviceIdentifiers() throws Exception {
        shadowOf(phone).setDeviceId("864001");
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("864001", CommonUtil.getDeviceID(ctx));
        assertEquals("a1b2", CommonUtil.getAndroidId(ctx));
        // no Google Play services on this host; the client refuses the main thread, as on a phone
        String[] adid = new String[1];
        Thread worker = new Thread(() -> adid[0] = CommonUtil.getADID(ctx));
        worker.start();
        worker.join();
        // Without an advertising ID available, getADID falls back to "unknown".
        assertEquals("unknown", adid[0]);
    }

    @Test
    public void deviceIdFallsBackToAndroidIdAndIsCached() {
        // Nothing is set yet, so both IDs answer "unknown". The next call still computes afresh,
        // which shows that "unknown" is not kept in the cache.
        assertEquals("unknown", CommonUtil.getDeviceID(ctx));
        assertEquals("unknown", CommonUtil.getAndroidId(ctx));
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // With no telephony device ID, getDeviceID falls back to the android ID.
        assertEquals("a1b2", CommonUtil.getDeviceID(ctx));
        shadowOf(phone).setDeviceId("864001");
        // A device ID set later is ignored, because the first usable answer a1b2 stays cached
        // until setUp clears it.
        assertEquals("a1b2", CommonUtil.getDeviceID(ctx));
    }

    @Test
    public void missingPermissionsAnswerUnknown() {
        // Emptying the requested permissions of the app's own package removes every manifest
        // permission, so each job below has to answer "unknown" even though the phone shadow holds
        // values.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .requestedPermissions = new String[0];
        shadowOf(phone).setDeviceId("864001");
        shadowOf(phone).setSimOperatorName("Carrier");
        assertFalse(CommonUtil.checkPhoneState(ctx));
        assertEquals("unknown", CommonUtil.getDeviceID(ctx));
        assertEquals("unknown", CommonUtil.getOperatorName(ctx));
        // getConnectType and getLocalMacAddress also answer "unknown" without permissions, not
        // only the telephony getters.
        assertEquals("unknown", CommonUtil.getConnectType(ctx));
        assertEquals("unknown", CommonUtil.getLocalMacAddress(ctx));
    }

    @Test
    public void macAddresses() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("AA:BB:CC:DD:EE:FF");
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("AA:BB:CC:DD:EE:FF", CommonUtil.getLocalMacAddress(ctx));

        // The host's interfaces vary, so the interface- and file-based lookups may answer either
        // six colon-separated hex pairs or "unknown".
        String mac = "([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}";
        String android6 = CommonUtil.getLocalMacAddressForAndroid6();
        assertTrue(android6, android6.matches(mac + "|unknown"));
        String fromFiles = CommonUtil.getMacAddress2();
        assertTrue(fromFiles, fromFiles.matches(mac + "|unknown"));
        // When getMacAddress1 finds nothing, getLocalMacAddressForAndroid6 is expected to give the
        // same answer as getMacAddress2.
        if (CommonUtil.getMacAddress1() == null) {
            assertEquals(fromFiles, android6);
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-large-mdpi")
    public void deviceDescriptionOfTablet() {
        assertTrue(CommonUtil.isTablet(ctx));
        assertEquals("800*1280", CommonUtil.getPhoneResolution(ctx));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The fix is reported as latitude|longitude, joined by a bar.
        assertEquals("39.9|116.4", CommonUtil.getDeviceGps(ctx));
        // Epoch 0 formatted as 08:00:00 means the zone used for formatting is eight hours ahead of
        // UTC.
        assertEquals("1970-01-01 08:00:00", CommonUtil.getTime(0));
    }

    @Test
    public void deviceDescriptionOfPhoneAndTimeZoneSign() {
        assertFalse(CommonUtil.isTablet(ctx));
        // Default qualifiers describe a phone, and no location has been set, so GPS answers
        // "unknown".
        assertEquals("unknown", CommonUtil.getDeviceGps(ctx));
        // The default time zone is JVM-wide, so it is saved and restored in finally to keep other
        // tests unaffected.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            assertEquals("+8", CommonUtil.getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
            assertEquals("-5", CommonUtil.getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            // The offset is given in whole hours with a sign, except zero, which has none.
            assertEquals("0", CommonUtil.getTimeZone());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void networkAndCarrier() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("WIFI", CommonUtil.getConnectType(ctx));

        // With Wi-Fi down and mobile connected, the answer comes from the telephony network type:
        // LTE maps to 4G and EDGE to 2G.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", CommonUtil.getConnectType(ctx));
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", CommonUtil.getConnectType(ctx));

        // Without a SIM operator name the carrier answers "unknown".
        assertEquals("unknown", CommonUtil.getOperatorName(ctx));
        shadowOf(phone).setSimOperatorName("Carrier");
        assertEquals("Carrier", CommonUtil.getOperatorName(ctx));

        // The test gathers the host's own non-loopback IPv4 addresses and accepts any one of them,
        // or "unknown" when there are none, since the machine's interfaces are not fixed.
        List<String> ips = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (!(address instanceof Inet6Address) && !"127.0.0.1".equals(address.getHostAddress())) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        String ip = CommonUtil.getDeviceIps();
        assertTrue(ip, ips.isEmpty() ? "unknown".equals(ip) : ips.contains(ip));
    }

    @Test
    public void appIdentity() {
        // Both values come from the manifest of the test application.
        assertEquals("com.obrarel.icecream", CommonUtil.getPackageName(ctx));
        assertEquals("1.0", CommonUtil.getVersion(ctx));
    }

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The label is the upper-cased package name, which makes it easy to spot in the expected
        // string.
        info.applicationInfo.nonLocalizedLabel = name.toUpperCase();
        info.applicationInfo.flags = flags;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedApplicationsLeaveSystemAppsOut() {
        install("com.example.game", 0);
        install("com.example.settings", ApplicationInfo.FLAG_SYSTEM);
        // The launch count for a package is read from the "luanchCount" preferences, keyed by
        // package name; packages without an entry show 0.
        ctx.getSharedPreferences("luanchCount", 0).edit().putInt("com.example.game", 3).commit();
        // The expected string lists the test application and the game, each with package, label,
        // two unknown fields and launch count, in that order. The system settings app is left out
        // because of FLAG_SYSTEM.
        assertEquals(CommonUtil.compressString("com.obrarel.icecream\005com.obrarel.icecream\005unknown\005unknown\0050\006"
                + "com.example.game\005COM.EXAMPLE.GAME\005unknown\005unknown\0053"), CommonUtil.getInstalledApplications(ctx));
        assertEquals("\u6162\u6300", CommonUtil.compressString("abc"));
    }

    @Test
    public void appUsageLog() {
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.old").setFirstTimeStamp(now - 50000).setLastTimeStamp(now - 40000)
                .setLastTimeUsed(now - 40000).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.last").setFirstTimeStamp(now - 30000).setLastTimeStamp(now - 1000)
                .setLastTimeUsed(now - 1000).build());
        // Of the two records, the one last used most recently (now - 1000) is reported as the top
        // app. This INFO line is expected while DebugMode is still false.
        CommonUtil.getTopApp(ctx);
        assertTrue(logged("reyunsdk").contains(Log.INFO + ":top running app is : com.example.last"));

        TrackingIOConst.DebugMode = true;
        CommonUtil.getPkgUsageStats();
        // With DebugMode on, getPkgUsageStats logs a warning headed with its own name.
        assertTrue(logged("reyunsdk").contains(Log.WARN + ":[getPkgUsageStats]"));
    }

    @Test
    public void netflowSinceLastCallAndAfterCountersWentDown() {
        // Each call answers the bytes since the previous call to the same method, so the order of
        // calls here matters. First readings: total 700+300=1000, mobile 300+100=400, and Wi-Fi
        // 1000-400=600.
        ShadowTrafficStats.setTotalRxBytes(700);
        ShadowTrafficStats.setTotalTxBytes(300);
        ShadowTrafficStats.setMobileRxBytes(300);
        ShadowTrafficStats.setMobileTxBytes(100);
        assertEquals("1000", CommonUtil.getNetflow(ctx));
        assertEquals("400", CommonUtil.getNetflowMobile(ctx));
        assertEquals("600", CommonUtil.getNetflowWifi(ctx));

        ShadowTrafficStats.setTotalRxBytes(1200);
        ShadowTrafficStats.setMobileRxBytes(400);
        // The totals rise to 1200+300=1500, so total is 1500-1000=500. Mobile rises to
        // 400+100=500, so mobile is 500-400=100. Wi-Fi is 500-100=400.
        assertEquals("500", CommonUtil.getNetflow(ctx));
        assertEquals("100", CommonUtil.getNetflowMobile(ctx));
        assertEquals("400", CommonUtil.getNetflowWifi(ctx));

        // counters reset by a reboot answer the current totals
        ShadowTrafficStats.setTotalRxBytes(100);
        ShadowTrafficStats.setMobileRxBytes(50);
        // Total falls to 100+300=400, below the stored 1500, and mobile to 50+100=150, below 500;
        // each then answers its current total, and Wi-Fi gives 400-150=250.
        assertEquals("400", CommonUtil.getNetflow(ctx));
        assertEquals("150", CommonUtil.getNetflowMobile(ctx));
        assertEquals("250", CommonUtil.getNetflowWifi(ctx));
    }

    @Test
    public void readingFiles() throws Exception {
        File file = File.createTempFile("common", ".txt");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("line1\nline2");
        }
        // The line break between the two lines is kept in the result.
        assertEquals("line1\nline2", CommonUtil.loadFileAsString(file.getPath()));
        String big = "x".repeat(5000);
        // A 5000-character input checks that the whole reader is returned with nothing lost.
        assertEquals(big, CommonUtil.loadReaderAsString(new StringReader(big)));
    }

    @Test
    public void mapGoesIntoContextAsStrings() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("level", 7);
        map.put(null, "x");
        map.put("empty", null);
        JSONObject event = new JSONObject("{\"context\":{\"a\":\"b\"}}");
        CommonUtil.AddMapToJSONObject(map, event);
        // The null-key and null-value entries are dropped, existing context keys are kept, and the
        // number 7 is stored as the string "7".
        assertEquals("{\"a\":\"b\",\"level\":\"7\"}", event.getJSONObject("context").toString());

        JSONObject noContext = new JSONObject("{\"what\":\"x\"}");
        CommonUtil.AddMapToJSONObject(map, noContext);
        // Without a "context" object the event is left unchanged; none is created.
        assertEquals("{\"what\":\"x\"}", noContext.toString());
    }

    @Test
    public void storedTimestamp() {
        ctx.getSharedPreferences("times", Context.MODE_PRIVATE).edit().putLong("install", 42L).commit();
        assertEquals(42L, CommonUtil.GetLong(ctx, "times", "install"));
        long before = System.currentTimeMillis();
        // A missing key answers the current time, so the result must lie between the two clock
        // readings taken around the call.
        long now = CommonUtil.GetLong(ctx, "times", "missing");
        assertTrue(now >= before && now <= System.currentTimeMillis());
    }
}
