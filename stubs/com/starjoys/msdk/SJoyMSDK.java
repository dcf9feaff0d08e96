// Stand-in for the publisher's sign-in and billing SDK, which is not rebuilt here. It answers each
// call at once through the callback, takes no payment (every pay call answers unpaid) and writes
// the reports it gets to the Android log.
package com.starjoys.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class SJoyMSDK {
    public static final String TAG = "SJoyMSDK";
    private static final SJoyMSDK INSTANCE = new SJoyMSDK();
    private SJoyMsdkCallback callback;

    public static SJoyMSDK getInstance() {
        return INSTANCE;
    }

    public void doInit(Activity activity, String appKey, SJoyMsdkCallback callback) {
        this.callback = callback;
        callback.onInitSuccess();
    }

    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}

    public void onStart() {}

    public void onRestart() {}

    public void onStop() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onNewIntent(Intent intent) {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    private static Bundle newToken() {
        Bundle data = new Bundle();
        data.putString("token", UUID.randomUUID().toString());
        return data;
    }

    public void userLogin(Activity activity) {
        callback.onLoginSuccess(newToken());
    }

    public void userSwitch(Activity activity) {
        callback.onUserSwitchSuccess(newToken());
    }

    public void doExitGame(Activity activity) {
        callback.onExitGameSuccess();
    }

    public void userPay(Activity activity, HashMap<String, String> order) {
        Log.i(TAG, "userPay " + order);
        callback.onPayFail("unpaid");
    }

    public void roleCreate(HashMap<String, String> report) {
        Log.i(TAG, "roleCreate " + report);
    }

    public void roleEnterGame(HashMap<String, String> report) {
        Log.i(TAG, "roleEnterGame " + report);
    }

    public void roleUpgrade(HashMap<String, String> report) {
        Log.i(TAG, "roleUpgrade " + report);
    }

    public void roleUpdate(HashMap<String, String> report) {
        Log.i(TAG, "roleUpdate " + report);
    }

    public void openSdkCustomerService(Activity activity) {
        Log.i(TAG, "openSdkCustomerService");
    }

    /** The app_id and cch_id meta-data of the app's manifest; null when it has neither. */
    public AppConfig getAppConfig(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null || !metaData.containsKey("app_id") && !metaData.containsKey("cch_id")) {
                return null;
            }
            return new AppConfig(metaData.getString("app_id"), metaData.getString("cch_id"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static class AppConfig {
        private final String appId;
        private final String cchId;

        AppConfig(String appId, String cchId) {
            this.appId = appId;
            this.cchId = cchId;
        }

        public String getApp_id() {
            return appId;
        }

        public String getCch_id() {
            return cchId;
        }
    }
}
