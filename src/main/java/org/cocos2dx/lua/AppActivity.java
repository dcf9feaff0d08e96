/*
 * Hosts the game. onCreate builds one Cocos2dxSdk over this Activity. Every lifecycle, result,
 * intent, configuration and permission callback then runs the platform's super method first and
 * passes the same arguments on to that object. Every later callback uses mSdk, so they rely on
 * Android calling onCreate before any of them.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.cocos2dx.lib.Cocos2dxSdk;

/**
 * The game's launcher Activity. The engine's own Activity is not rebuilt here: this plain one
 * creates the SDK bridge and forwards each lifecycle call to it.
 */
public class AppActivity extends Activity {
    /**
     * Package-private, so AppActivityTest in the same package reads it directly, both to call its
     * methods and to reach its SDK callback.
     */
    Cocos2dxSdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests show that by the end of setup this object has already initialised the SDK and
        // answers script calls by name.
        mSdk = new Cocos2dxSdk(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tests pause and resume through these two methods and see the accelerometer listener
        // removed and then registered again.
        mSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result go on to mSdk with the codes and data
        // unchanged.
        mSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSdk.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to mSdk after super, with the same arrays.
        mSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
