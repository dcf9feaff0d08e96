/*
 * Connects a host Activity to the SJoyMSDK service and to device helpers, and answers requests
 * from the game engine side. The constructor starts the SDK with rastarAppKey and the shared
 * callback, creates the DeviceSensor, then registers itself with AndroidNDKHelper as the receiver.
 * Request methods take a JSONObject, read named keys, call the SDK, ObbHelper, PermissionUtil or
 * DeviceSensor, and return any answer as a String. Results the SDK produces later arrive in
 * mSJoyMsdkCallback, which turns them into script call strings sent back through
 * AndroidNDKHelper.SendMessage. The host must forward its lifecycle calls here for the SDK and the
 * sensor to follow the Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.easyndk.classes.AndroidNDKHelper;
import com.starjoys.msdk.SJoyMSDK;
import com.starjoys.msdk.SJoyMsdkCallback;
import com.util.DeviceSensor;
import com.util.ObbHelper;
import com.util.PermissionUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxSdk {
    /**
     * Activity used as the Context for every SDK, package, OBB, permission and sensor call, and to
     * start the share chooser.
     */
    private final Activity mContext;
    /**
     * Set only in initData; onPause, onResume and the sensor methods use it without a null check.
     */
    private DeviceSensor mDeviceRotation;
    private String rastarAppKey = "YOUR_RASTAR_APP_KEY";

    public Cocos2dxSdk(Activity context) {
        mContext = context;

        // Field initializers, including mSJoyMsdkCallback and rastarAppKey, run before this body,
        // so both are already set when initData passes them to doInit.
        initData();

        // This is registered after initData, so mDeviceRotation is already set when this object
        // becomes the receiver.
        AndroidNDKHelper.SetNDKReciever(this);
    }

    private void initData() {

        SJoyMSDK.getInstance().doInit(mContext, rastarAppKey, mSJoyMsdkCallback);
        // 初始化旋转
        mDeviceRotation = new DeviceSensor(mContext);
    }

    /**
     * Only onPause and onResume also reach the sensor; the other lifecycle forwards touch the SDK
     * alone.
     */
    public void onPause() {
        SJoyMSDK.getInstance().onPause();
        mDeviceRotation.onPause();
    }

    public void onResume() {
        SJoyMSDK.getInstance().onResume();
        mDeviceRotation.onResume();
    }

    public void onDestroy() {
        SJoyMSDK.getInstance().onDestroy();
    }

    public void onStart() {
        SJoyMSDK.getInstance().onStart();
    }

    public void onRestart() {
        SJoyMSDK.getInstance().onRestart();
    }

    public void onStop() {
        SJoyMSDK.getInstance().onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        SJoyMSDK.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SJoyMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Passes the permission result straight to the SDK; nothing here inspects grantResults.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        SJoyMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 只读取登录参数，不做其他处理
     */
    public void notifyLoginGame(JSONObject args) {
        // Each getter throws JSONException on a missing or mistyped key; the stack trace is
        // printed and the call returns normally.
        try {
            args.getString("roleId");
            args.getInt("serverId");
            args.getString("account");
            args.getInt("accountType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openPermissionSetting(JSONObject args) {
        PermissionUtil.openPermissionSetting(mContext);
    }

    /**
     * Returns "1" only when ObbHelper finds a matching file; a missing or mistyped key falls
     * through to "0" without a log, so "0" covers both cases.
     */
    public String isObbFileExist(JSONObject args) {
        try {
            boolean isMain = args.getBoolean("isMain");
            int fileVersion = args.getInt("fileVersion");
            long fileSize = args.getLong("fileSize");
            if (ObbHelper.isObbFileExist(mContext, isMain, fileVersion, fileSize)) {
                return "1";
            }
        } catch (JSONException e) {

        }
        return "0";
    }

    /**
     * Needs path, isMain, fileVersion and fileSize; if any is missing or mistyped, nothing is
     * unzipped and the stack trace is printed.
     */
    public void unzipObbFile(JSONObject args) {
        try {
            String path = args.getString("path");
            boolean isMain = args.getBoolean("isMain");
            int fileVersion = args.getInt("fileVersion");
            long fileSize = args.getLong("fileSize");
            ObbHelper.unzipObbFile(mContext, path, isMain, fileVersion, fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with param as EXTRA_TEXT and shows the system chooser with
     * no title.
     */
    public void oneKeyShare(int type, String param) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, param);
        mContext.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Reads versionName of this app's own package; on NameNotFoundException the empty string is
     * returned.
     */
    public String getApkVersionName(JSONObject args) {
        PackageManager pm = mContext.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Same lookup as getApkVersionName, but prefixing "" turns the int versionCode into text, e.g.
     * 37 becomes "37"; a failed lookup returns "".
     */
    public String getApkVersionCode(JSONObject args) {
        PackageManager pm = mContext.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = "" + pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 判断传感器是否可用
     */
    public String isSensorAvailable(JSONObject args) {
        // Answers "true" or "false", unlike the "1"/"0" of isObbFileExist and
        // checkPermissionDefined, so callers must compare against the right pair.
        if (mDeviceRotation.isSensorAvailable()) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Only toggles the sensor flag; readings come from getAccelX and getAccelY, which return
     * getRotationX and getRotationY as text.
     */
    public void startAccelerometer(JSONObject args) {
        mDeviceRotation.setSensorEnabled(true);
    }

    public void stopAccelerometer(JSONObject args) {
        mDeviceRotation.setSensorEnabled(false);
    }

    public String getAccelX(JSONObject args) {
        return mDeviceRotation.getRotationX() + "";
    }

    public String getAccelY(JSONObject args) {
        return mDeviceRotation.getRotationY() + "";
    }

    /**
     * Returns "1" when PermissionUtil reports the named permission as defined, and "0" when it
     * does not or when the permission key is missing.
     */
    public String checkPermissionDefined(JSONObject args) {
        try {
            String permission = args.getString("permission");
            if (PermissionUtil.checkPermissionDefined(mContext, permission)) {
                return "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    public void sdkLogin(JSONObject args) {
        SJoyMSDK.getInstance().userLogin(mContext);
    }

    public void sdkSwitchAccount(JSONObject args) {
        SJoyMSDK.getInstance().userSwitch(mContext);
    }

    public void sdkExitGame(JSONObject args) {
        SJoyMSDK.getInstance().doExitGame(mContext);
    }

    /**
     * Renames the game's JSON keys to the SDK's pay keys, e.g. amount to money and svrId to
     * server_id; level is read as an int and stored as its decimal text.
     */
    public void sdkCallRecharge(JSONObject args) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        try {
            hashMap.put("money", args.getString("amount")); // 商品价格
            hashMap.put("order_no", args.getString("orderNo"));// 订单号
            hashMap.put("order_name", args.getString("itemName")); // 商品名称
            hashMap.put("order_ext", args.getString("ext")); // CP透传参数

            hashMap.put("role_id", args.getString("roleId")); // 角色id
            hashMap.put("role_name", args.getString("name")); // 角色名称
            hashMap.put("role_level", String.valueOf(args.getInt("level"))); // 角色等级
            hashMap.put("server_id", args.getString("svrId")); // 所在区/服id
            hashMap.put("server_name", args.getString("svrName")); // 所在区/服名称

            // Reached only when every key was read; a single missing or mistyped key skips userPay
            // entirely, so no payment is started.
            SJoyMSDK.getInstance().userPay(mContext, hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建角色上报
     */
    public void sdkRprtCreateRole(JSONObject args) {
        // Builds the role map also used by the login report; yuanbao becomes balance, unionName
        // becomes partyName, and extra is fixed at "0".
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            hashMap.put("roleId", args.getString("roleId")); // 角色ID
            hashMap.put("roleName", args.getString("name")); // 角色名称
            hashMap.put("roleLevel", String.valueOf(args.getInt("level"))); // 角色等级
            hashMap.put("serverId", args.getString("svrId"));// 区/服id
            hashMap.put("serverName", args.getString("svrName")); // 区/服名称
            hashMap.put("balance", String.valueOf(args.getInt("yuanbao"))); // 角色余额
            hashMap.put("vip", String.valueOf(args.getInt("vip"))); // vip等级

            hashMap.put("partyName", args.getString("unionName")); // 公会名称
            hashMap.put("timeCreate", args.getString("createTime"));
            hashMap.put("extra", "0");

            // Like the other reports, roleCreate runs only if all nine keys were present and of
            // the right type.
            SJoyMSDK.getInstance().roleCreate(hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录游戏上报
     */
    public void sdkRprtLoginServer(JSONObject args) {
        // Same map as sdkRprtCreateRole, key for key, but sent through roleEnterGame.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            hashMap.put("roleId", args.getString("roleId")); // 角色ID
            hashMap.put("roleName", args.getString("name")); // 角色名称
            hashMap.put("roleLevel", String.valueOf(args.getInt("level"))); // 角色等级
            hashMap.put("serverId", args.getString("svrId"));// 区/服id
            hashMap.put("serverName", args.getString("svrName")); // 区/服名称
            hashMap.put("balance", String.valueOf(args.getInt("yuanbao"))); // 角色余额
            hashMap.put("vip", String.valueOf(args.getInt("vip"))); // vip等级

            hashMap.put("partyName", args.getString("unionName")); // 公会名称
            hashMap.put("timeCreate", args.getString("createTime"));
            hashMap.put("extra", "0");

            SJoyMSDK.getInstance().roleEnterGame(hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报角色升级
     */
    public void sdkRprtLevelUp(JSONObject args) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            hashMap.put("roleId", args.getString("roleId")); // 角色ID
            hashMap.put("roleName", args.getString("name")); // 角色名称
            hashMap.put("roleLevel", String.valueOf(args.getInt("level"))); // 角色等级
            hashMap.put("serverId", args.getString("svrId"));// 区/服id
            hashMap.put("serverName", args.getString("svrName")); // 区/服名称
            hashMap.put("balance", String.valueOf(args.getInt("yuanbao"))); // 角色余额
            hashMap.put("vip", String.valueOf(args.getInt("vip"))); // vip等级

            hashMap.put("partyName", args.getString("unionName")); // 公会名称
            hashMap.put("timeCreate", args.getString("createTime"));
            // Adds timeLevelUp as the fixed text "-1" rather than a value from args; the rest
            // matches the create-role map.
            hashMap.put("timeLevelUp", "-1");
            hashMap.put("extra", "0");

            SJoyMSDK.getInstance().roleUpgrade(hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色改名上报
     */
    public void sdkRprtChangeName(JSONObject args) {
        // Differs from the other reports: there is no timeCreate, and ext is read twice, filling
        // both lastRoleName and extra.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            hashMap.put("roleId", args.getString("roleId"));
            hashMap.put("roleName", args.getString("name")); // 角色名称
            hashMap.put("roleLevel", String.valueOf(args.getInt("level"))); // 角色等级
            hashMap.put("serverId", args.getString("svrId"));// 区/服id
            hashMap.put("serverName", args.getString("svrName")); // 区/服名称
            hashMap.put("balance", String.valueOf(args.getInt("yuanbao"))); // 角色余额
            hashMap.put("vip", String.valueOf(args.getInt("vip"))); // vip等级

            hashMap.put("partyName", args.getString("unionName")); // 公会名称
            hashMap.put("lastRoleName", args.getString("ext"));

            hashMap.put("extra", args.getString("ext"));

            SJoyMSDK.getInstance().roleUpdate(hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sdkOpenCustomerService(JSONObject args) {
        SJoyMSDK.getInstance().openSdkCustomerService(mContext);
    }

    /**
     * getAppConfig is called twice, once for the null check and once for the value; "0" is
     * returned when the config is null, otherwise whatever getCch_id gives.
     */
    public String getRastarcchID(JSONObject args) {
        String value = "0";
        if (SJoyMSDK.getInstance().getAppConfig(mContext) != null) {
            value = SJoyMSDK.getInstance().getAppConfig(mContext).getCch_id();
        }
        return value;
    }

    /**
     * Same pattern as getRastarcchID, reading getApp_id instead.
     */
    public String getRastarAppId(JSONObject args) {

        String value = "0";
        if (SJoyMSDK.getInstance().getAppConfig(mContext) != null) {
            value = SJoyMSDK.getInstance().getAppConfig(mContext).getApp_id();
        }
        return value;
    }

    // 转义后放入脚本的双引号字符串中
    private static String escapeScriptString(String value) {
        // String.valueOf turns null into "null"; backslashes are doubled first so the ones added
        // for quotes and line breaks are not doubled again, e.g. a"b\ becomes a\"b\\ and a newline
        // becomes the two characters \n.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Every SDK result comes in here; login, switch, logout, pay and exit success are forwarded to
     * the game as script calls, while init, logout failure and exit failure are only logged.
     */
    private SJoyMsdkCallback mSJoyMsdkCallback = new SJoyMsdkCallback() {

        @Override
        public void onLoginFail(String msg) {
            AndroidNDKHelper.SendMessage("BASE_LOGIN.shareLoginObj():onLoginRes(false, \"" + escapeScriptString(msg) + "\")");
        }

        @Override
        public void onLoginSuccess(Bundle data) {
            // The token comes from the Bundle; Bundle.getString returns null for a missing key,
            // which escapeScriptString sends as "null".
            AndroidNDKHelper.SendMessage("BASE_LOGIN.shareLoginObj():onLoginRes(true, \"" + escapeScriptString(data.getString("token")) + "\")");
        }

        @Override
        public void onPayFail(String msg) {
            // The failure message is not forwarded; the script side gets only the code 2, against
            // 1 for success.
            AndroidNDKHelper.SendMessage("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(2)");
        }

        @Override
        public void onPaySuccess(Bundle bundle) {
            AndroidNDKHelper.SendMessage("RECHARGE_BASE.shareRechargeObj():onSDKPayRes(1)");
        }

        @Override
        public void onLogoutSuccess() {
            AndroidNDKHelper.SendMessage("BASE_LOGIN.shareLoginObj():onLogoutRes()");
        }

        @Override
        public void onLogoutFail(String msg) {
            Log.d("SJoyInfo", "-- logout fail --");
        }

        @Override
        public void onInitSuccess() {
            Log.d("SJoyInfo", "-- init success --");
        }

        @Override
        public void onInitFail(String msg) {
            Log.d("SJoyInfo", "-- init fail --");
        }

        @Override
        public void onExitGameSuccess() {
            // Exit is left to the script side; this class does not finish the Activity itself.
            AndroidNDKHelper.SendMessage("REBOOT.exitGame()");
        }

        @Override
        public void onExitGameFail() {
            Log.d("SJoyInfo", "-- exit fail --");

        }

        @Override
        public void onUserSwitchFail(String msg) {
            AndroidNDKHelper.SendMessage("BASE_LOGIN.shareLoginObj():onSwitchRes(false, \"" + escapeScriptString(msg) + "\")");
        }

        @Override
        public void onUserSwitchSuccess(Bundle data) {
            // Same token escaping as onLoginSuccess, but reported through onSwitchRes.
            AndroidNDKHelper.SendMessage("BASE_LOGIN.shareLoginObj():onSwitchRes(true, \"" + escapeScriptString(data.getString("token")) + "\")");

        }
    };

}
