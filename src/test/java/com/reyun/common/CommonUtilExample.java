package com.reyun.common;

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
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** Runs each job of the library once on a Robolectric device and prints what it answers. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilExample {
    @Test
    public void run() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID and carrier name set here are what the printed "4 ids" and "7 network"
        // lines can report.
        shadowOf(phone).setDeviceId("864001020304050");
        shadowOf(phone).setSimOperatorName("Example Mobile");
        // A Wi-Fi info carrying a MAC address becomes the current connection, giving the wifi MAC
        // in the "5 mac" line a value.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("AA:BB:CC:DD:EE:FF");
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Registers a connected Wi-Fi network, so the network line is expected to read WIFI, as
        // CommonUtilTest asserts for the same setup.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Last known GPS fix; the device line prints it as latitude|longitude, the format
        // CommonUtilTest checks.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // An extra non-system package with a label, so the installed-apps list has an entry
        // besides the test application itself.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(ctx.getPackageManager()).installPackage(game);
        long now = System.currentTimeMillis();
        // One usage record for that package, last used five seconds ago inside a twenty-second
        // window, gives getTopApp and getPkgUsageStats something to report.
        shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(game.packageName).setFirstTimeStamp(now - 20000).setLastTimeStamp(now)
                        .setLastTimeUsed(now - 5000).build());
        // The counters total 5000+1000 bytes overall and 2000+500 on mobile. With no earlier
        // netflow reading, the netflow line would show 6000 total, 2500 mobile and 3500 Wi-Fi, by
        // the difference rule CommonUtilTest traces.
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(2000);
        ShadowTrafficStats.setMobileTxBytes(500);
        // Temporary file whose text the "12 files" line prints back; deleteOnExit removes it when
        // the JVM ends.
        File file = File.createTempFile("example", ".txt");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello from a file");
        }
        // Turned on before the calls so that debug-gated log messages are produced.
        TrackingIOConst.DebugMode = true;

        // Sets the static name and version fields, which the "1 sdk" line then reads back
        // directly.
        CommonUtil.SetSdkNameAndVer("tracking", "1.0.0");
        System.out.println("1 sdk: " + TrackingIOConst.ry_sdk_name + " " + TrackingIOConst.ry_sdk_ver
                + ", debug log " + TrackingIOConst.DebugMode);
        // checkStringValue gets an empty value, so it answers "default" and logs the message as a
        // warning, as CommonUtilTest shows.
        System.out.println("2 checks: appid ok " + CommonUtil.checkAppid("app-1") + ", empty " + CommonUtil.isNullOrEmpty(" ")
                + ", value " + CommonUtil.checkStringValue("", "default", "value was empty"));
        // Permissions come from the manifest of the test application; CAMERA is expected to print
        // false.
        System.out.println("3 permissions: READ_PHONE_STATE " + CommonUtil.checkPhoneState(ctx)
                + ", CAMERA " + CommonUtil.checkPermissions(ctx, "android.permission.CAMERA"));
        String[] adid = new String[1];
        Thread worker = new Thread(() -> adid[0] = CommonUtil.getADID(ctx)); // not on the main thread, as on a phone
        worker.start();
        worker.join();
        // No android ID is stored in Settings here, so that part is expected to print unknown.
        System.out.println("4 ids: device " + CommonUtil.getDeviceID(ctx) + ", android " + CommonUtil.getAndroidId(ctx)
                + ", adid " + adid[0]);
        System.out.println("5 mac: wifi " + CommonUtil.getLocalMacAddress(ctx)
                + ", interfaces " + CommonUtil.getLocalMacAddressForAndroid6());
        // The default qualifiers describe a phone, so tablet is expected to print false; the zone
        // follows the JVM's default time zone.
        System.out.println("6 device: tablet " + CommonUtil.isTablet(ctx) + ", " + CommonUtil.getPhoneResolution(ctx)
                + ", gps " + CommonUtil.getDeviceGps(ctx) + ", zone " + CommonUtil.getTimeZone()
                + ", time " + CommonUtil.getTime(System.currentTimeMillis()));
        System.out.println("7 network: " + CommonUtil.getConnectType(ctx) + ", operator " + CommonUtil.getOperatorName(ctx)
                + ", ip " + CommonUtil.getDeviceIps());
        System.out.println("8 app: " + CommonUtil.getPackageName(ctx) + " " + CommonUtil.getVersion(ctx));
        // Robolectric's captured log goes to standard output only around the next three calls,
        // since the usage jobs report through the log rather than through a return value.
        ShadowLog.stream = System.out;
        // Prints only the length of the compressed list, whose characters are packed and not meant
        // to be read.
        System.out.println("9 installed apps: " + CommonUtil.getInstalledApplications(ctx).length() + " compressed chars");
        CommonUtil.getPkgUsageStats();
        CommonUtil.getTopApp(ctx);
        ShadowLog.stream = null;
        System.out.println("10 usage: logged above under tag reyunsdk");
        System.out.println("11 netflow: total " + CommonUtil.getNetflow(ctx) + ", mobile " + CommonUtil.getNetflowMobile(ctx)
                + ", wifi " + CommonUtil.getNetflowWifi(ctx));
        System.out.println("12 files: " + CommonUtil.loadFileAsString(file.getPath())
                + " / " + CommonUtil.loadReaderAsString(new StringReader("hello from a reader")));
        // The event already holds an empty "context" object, which AddMapToJSONObject writes into;
        // the level goes in as the string "7".
        JSONObject event = new JSONObject("{\"what\":\"login\",\"context\":{}}");
        CommonUtil.AddMapToJSONObject(Collections.<String, Object>singletonMap("level", 7), event);
        System.out.println("13 event: " + event);
        // Nothing is stored under this key, so it prints the current time in milliseconds, as
        // CommonUtilTest shows for a missing key.
        System.out.println("14 stored time: " + CommonUtil.GetLong(ctx, "times", "install"));
    }
}
