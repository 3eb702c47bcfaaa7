package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the Cocos2d-x engine's helper: only the writable path, the app's files folder. */
public class Cocos2dxHelper {
    private static String sWritablePath;

    /**
     * Only records the writable path, unlike the engine's fuller init.
     */
    public static void init(Activity activity) {
        sWritablePath = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sWritablePath;
    }
}
