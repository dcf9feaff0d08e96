// Stand-in for the cocos2d-x engine's script bridge, which is not rebuilt here: the Lua side's
// calls come in through CallReceiver, and the lines sent to Lua go to the Android log.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    private static Object receiver;

    public static void SetNDKReciever(Object object) {
        receiver = object;
    }

    public static void SendMessage(String luaLine) {
        Log.i(TAG, luaLine);
    }

    /** Runs the receiver's public method of that name with the JSON arguments; null for a void one. */
    public static String CallReceiver(String methodName, String jsonArgs) throws Exception {
        return (String) receiver.getClass().getMethod(methodName, JSONObject.class)
                .invoke(receiver, new JSONObject(jsonArgs));
    }
}
