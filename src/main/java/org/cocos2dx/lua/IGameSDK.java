/*
 * Subclasses implement the abstract calls that AppActivity forwards, and answer Lua through the
 * three call helpers, which all need appActivity set first. functionId is a handle to a Lua
 * function kept by Cocos2dxLuaJavaBridge. callLuaFunctionWithString uses it up,
 * callLuaRetainFunctionWithString leaves it usable, and callLuaGlobalFunctionWithString names a
 * Lua global instead.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidException;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Base of a channel's SDK wrapper: the calls Lua makes, the activity's life-cycle hooks (empty
 * here), and the calls back to Lua, which run on the GL thread as the engine requires.
 */
public abstract class IGameSDK {
    public Cocos2dxActivity appActivity;

    /**
     * Protected, yet AppActivity calls it, since both classes share the package org.cocos2dx.lua.
     */
    protected void onCreate(Bundle savedInstanceState) {}
    public void onRestart() {}
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public abstract void initSDK(String mapStr, int functionId, int resumeFunc);
    public abstract void login(String mapStr, int functionId);
    public abstract void logout(String mapStr, int functionId);
    public abstract void getPayInfo(String mapStr, int functionId);
    public abstract void pay(String mapStr, int functionId);
    public abstract void submmitData(String mapStr, int functionId);
    public abstract void exitGame(String mapStr, int functionId);
    public abstract String getPubChannel();
    public abstract void expansionFilesDelivered(int functionId);
    public abstract void starDownloadExpansionFile(int functionId) throws AndroidException;
    public abstract void startUnZip(int functionId);

    /** Calls the Lua function once, then releases it. */
    public void callLuaFunctionWithString(final String value, final int functionId) {
        appActivity.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, value);
            // Released after the call, so the same functionId must not be answered again.
            Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
        });
    }

    /** Calls the Lua function and keeps it for later calls. */
    public void callLuaRetainFunctionWithString(final String value, final int functionId) {
        // Leaves the function held so one request can get several answers; the tests expect
        // download progress as code 4 with no release, then code 0 followed by the release.
        appActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, value));
    }

    public void callLuaGlobalFunctionWithString(final String value, final String functionName) {
        appActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, value));
    }

    public void log(String msg) {
        Log.d("IGameSDK", msg);
    }
}
