package com.yoogame.sdk.inner.log;

import android.util.Log;

/** Stand-in for the sign-in and payment SDK's logger. */
public class LogUtil {
    public static final String TAG = "YooGameSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
