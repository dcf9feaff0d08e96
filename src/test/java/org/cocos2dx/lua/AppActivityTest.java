/*
 * Robolectric tests that drive the real Activity and Cocos2dxSdk through the stubbed script bridge
 * and SDK. launch adds an accelerometer before setup, then each test calls bridge methods by name
 * with JSON text. Each test then checks either the returned string or the last line logged under
 * the bridge's or the SDK stub's tag. Those log lines stand in for calls into Lua and for SDK
 * reports, which is why the helpers read only the most recent line.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.easyndk.classes.AndroidNDKHelper;
import com.starjoys.msdk.SJoyMSDK;
import com.starjoys.msdk.SJoyMsdkCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxSdk;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * An unclosed object in the lenient syntax that JSONObject accepts (single quotes, bare keys),
     * so callers append fields and the closing brace. Its ext value Old later shows up as
     * order_ext, lastRoleName and extra.
     */
    private static final String ROLE = "{roleId:'r1',name:'Hero',level:35,svrId:'s2',svrName:'North',"
            + "yuanbao:100,vip:3,unionName:'Guild',createTime:'1700000000',ext:'Old'";
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class);
        // The shadow is taken from controller.get() before setup so the sensor exists when
        // onCreate looks it up; adding it after setup would be too late for the SDK's sensor
        // lookup.
        sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // setup runs create, start and resume in that order.
        activity = controller.setup().get();
    }

    private static String call(String method, String json) throws Exception {
        return AndroidNDKHelper.CallReceiver(method, json);
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // This throws when nothing was logged under the tag, so it is only called after a step
        // that logs.
        return logs.get(logs.size() - 1).msg;
    }

    private static String lastLua() {
        return last(AndroidNDKHelper.TAG);
    }

    private static String lastReport() {
        return last(SJoyMSDK.TAG);
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text + " lacks " + part, text.contains(part));
        }
    }

    @Test
    public void startInitialisesRegistersAndForwardsLifecycle() throws Exception {
        // The stub's doInit calls onInitSuccess at once, which produces this first SJoyInfo line
        // during setup.
        assertEquals("-- init success --", ShadowLog.getLogsForTag("SJoyInfo").get(0).msg);
        assertEquals("true", call("isSensorAvailable", "{}"));
        call("startAccelerometer", "{}");
        // After startAccelerometer the sensor is enabled, so the forwarded pause must unregister
        // and the forwarded resume must register again.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        assertFalse(sensors.getListeners().isEmpty());
    }

    @Test
    public void appVersionComesFromManifest() throws Exception {
        assertEquals("1.0", call("getApkVersionName", "{}"));
        assertEquals("1", call("getApkVersionCode", "{}"));
    }

    @Test
    public void loginSwitchAndExitAnswerTheScript() throws Exception {
        call("sdkLogin", "{}");
        // The stub's token is a random UUID, so only its shape, 36 hex digits and dashes, is
        // matched.
        assertTrue(lastLua().matches("BASE_LOGIN\\.shareLoginObj\\(\\):onLoginRes\\(true, \"[0-9a-f-]{36}\"\\)"));
        call("sdkSwitchAccount", "{}");
        assertTrue(lastLua().matches("BASE_LOGIN\\.shareLoginObj\\(\\):onSwitchRes\\(true, \"[0-9a-f-]{36}\"\\)"));
        call("sdkExitGame", "{}");
        assertEquals("REBOOT.exitGame()", lastLua());
    }

    @Test
    public void rechargeSendsOrderAndGetsUnpaid() throws Exception {
        call("sdkCallRecharge", ROLE + ",amount:'6',orderNo:'A1',itemName:'Gems'}");
        assertHas(lastReport(), "userPay ", "money=6", "order_no=A1", "order_name=Gems", "order_ext=Old",
                "role_id=r1", "role_name=Hero", "role_level=35", "server_id=s2", "server_name=North");
        // The stub answers every payment with onPayFail, and the script receives status 2 for
        // that.
        assertEquals("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(2)", lastLua());
        int reports = ShadowLog.getLogsForTag(SJoyMSDK.TAG).size();
        int lines = ShadowLog.getLogsForTag(AndroidNDKHelper.TAG).size();
        // This order has no amount, and neither a report nor a script line appears, so a missing
        // amount ends the call before the SDK.
        call("sdkCallRecharge", ROLE + ",orderNo:'A2',itemName:'Gems'}");
        assertEquals(reports, ShadowLog.getLogsForTag(SJoyMSDK.TAG).size());
        assertEquals(lines, ShadowLog.getLogsForTag(AndroidNDKHelper.TAG).size());
    }

    @Test
    public void roleReportsReachTheSdk() throws Exception {
        // Each row gives the bridge method, the prefix the stub logs and two fields specific to
        // that report. Only level-up sends timeLevelUp=-1, and only the name change carries ext as
        // lastRoleName and extra.
        String[][] reports = {
                {"sdkRprtCreateRole", "roleCreate ", "timeCreate=1700000000", "extra=0"},
                {"sdkRprtLoginServer", "roleEnterGame ", "timeCreate=1700000000", "extra=0"},
                {"sdkRprtLevelUp", "roleUpgrade ", "timeLevelUp=-1", "extra=0"},
                {"sdkRprtChangeName", "roleUpdate ", "lastRoleName=Old", "extra=Old"}};
        for (String[] report : reports) {
            call(report[0], ROLE + "}");
            assertHas(lastReport(), "roleId=r1", "roleName=Hero", "roleLevel=35", "serverId=s2",
                    "serverName=North", "balance=100", "vip=3", "partyName=Guild");
            // copyOfRange(report, 1, 4) takes elements 1 to 3, the prefix and the two specific
            // fields.
            assertHas(lastReport(), Arrays.copyOfRange(report, 1, 4));
        }
    }

    @Test
    public void customerServiceOpens() throws Exception {
        call("sdkOpenCustomerService", "{}");
        assertEquals("openSdkCustomerService", lastReport());
    }

    @Test
    public void sdkIdsComeFromConfigOrZero() throws Exception {
        assertEquals("YOUR_RASTAR_APP_ID", call("getRastarAppId", "{}"));
        assertEquals("YOUR_RASTAR_CCH_ID", call("getRastarcchID", "{}"));
        // Clearing the meta-data makes the stub's getAppConfig return null, and both ids then come
        // back as the string 0.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals("0", call("getRastarAppId", "{}"));
        assertEquals("0", call("getRastarcchID", "{}"));
    }

    @Test
    public void sdkCallbacksReachTheScriptEscaped() throws Exception {
        // The callback field is private, and reflection lets the test fire failure and logout
        // callbacks that the stub never sends on its own.
        java.lang.reflect.Field field = Cocos2dxSdk.class.getDeclaredField("mSJoyMsdkCallback");
        field.setAccessible(true);
        SJoyMsdkCallback callback = (SJoyMsdkCallback) field.get(activity.mSdk);
        callback.onLoginFail("say \"hi\"\\\nbye");
        // The quote becomes \", the backslash becomes \\ and the newline becomes \n, so the Lua
        // string literal stays closed and holds the original text.
        assertEquals("BASE_LOGIN.shareLoginObj():onLoginRes(false, \"say \\\"hi\\\"\\\\\\nbye\")", lastLua());
        callback.onUserSwitchFail("no\r");
        // A carriage return is escaped as \r in the same way.
        assertEquals("BASE_LOGIN.shareLoginObj():onSwitchRes(false, \"no\\r\")", lastLua());
        callback.onLogoutSuccess();
        assertEquals("BASE_LOGIN.shareLoginObj():onLogoutRes()", lastLua());
    }

    @Test
    public void tiltReadsAccelerometerUntilStopped() throws Exception {
        call("startAccelerometer", "{}");
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1.5f, -2.5f, 9.8f}).build());
        // Readings come back as Float text; the z value 9.8 is never exposed.
        assertEquals("1.5", call("getAccelX", "{}"));
        assertEquals("-2.5", call("getAccelY", "{}"));
        call("stopAccelerometer", "{}");
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void tiltIsUnavailableWithoutAccelerometer() throws Exception {
        // The bridge keeps one static receiver, so after the second Activity is built calls reach
        // its SDK, which found no accelerometer.
        sensors.removeSensor(accelerometer);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("false", call("isSensorAvailable", "{}"));
    }

    private File writeObb() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // The name matches what ObbHelper builds for main, version 3 and this test app's package.
        File obb = new File(activity.getObbDir(), "main.3.org.cocos2dx.lua.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The only entry is a file, with no directory entry for data/, so the unzip has to
            // create that folder itself.
            zip.putNextEntry(new ZipEntry("data/level1.bin"));
            zip.write(new byte[] {7, 8, 9});
        }
        return obb;
    }

    @Test
    public void obbCheckWantsVersionAndSize() throws Exception {
        long size = writeObb().length();
        // The bridge turns the helper's boolean into 1 or 0. One extra byte fails, and so does
        // leaving fileVersion out.
        assertEquals("1", call("isObbFileExist", "{isMain:true,fileVersion:3,fileSize:" + size + "}"));
        assertEquals("0", call("isObbFileExist", "{isMain:true,fileVersion:3,fileSize:" + (size + 1) + "}"));
        assertEquals("0", call("isObbFileExist", "{isMain:true,fileSize:" + size + "}"));
    }

    @Test
    public void obbUnzipExtractsEntries() throws Exception {
        long size = writeObb().length();
        File dest = new File(activity.getFilesDir(), "res");
        call("unzipObbFile", "{path:'" + dest + "',isMain:true,fileVersion:3,fileSize:" + size + "}");
        // The extracted file must hold exactly the three bytes written into the entry.
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(dest, "data/level1.bin").toPath()));
    }

    @Test
    public void permissionsCheckManifestAndOpenSettings() throws Exception {
        // INTERNET is declared in the test manifest and CAMERA is not, and an argument object with
        // no permission also answers 0.
        assertEquals("1", call("checkPermissionDefined", "{permission:'android.permission.INTERNET'}"));
        assertEquals("0", call("checkPermissionDefined", "{permission:'android.permission.CAMERA'}"));
        assertEquals("0", call("checkPermissionDefined", "{}"));
        call("openPermissionSetting", "{}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:org.cocos2dx.lua", intent.getDataString());
    }

    @Test
    public void shareOpensChooserWithText() {
        // Called directly on the SDK object rather than through the bridge.
        activity.mSdk.oneKeyShare(1, "Join me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, which holds the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loginNoticeKeepsNothing() throws Exception {
        int lines = ShadowLog.getLogsForTag(AndroidNDKHelper.TAG).size();
        // This bridge method returns nothing, so CallReceiver yields null, and no script line is
        // logged.
        assertNull(call("notifyLoginGame", "{roleId:'r1',serverId:2,account:'a',accountType:1}"));
        assertEquals(lines, ShadowLog.getLogsForTag(AndroidNDKHelper.TAG).size());
    }
}
