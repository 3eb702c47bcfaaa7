/*
 * Keeps one IGameSDK in a static field, made in onCreate, and passes each static call from Lua and
 * each life-cycle event straight to it without reading the arguments. The static methods work only
 * after onCreate has run; before that sdk is null and every call throws NullPointerException.
 * functionId names the Lua function the wrapper answers later through IGameSDK's callbacks, so
 * these methods return before any answer exists. Only getPubChannel returns its result directly.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. Lua reaches Java only through static methods, so each SDK call has one here,
 * handed to the channel's SDK wrapper, which also gets the activity's life-cycle calls.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Static because Lua's calls carry no activity; a later onCreate replaces it, so calls reach
     * the wrapper of the newest activity.
     */
    private static IGameSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = new WandaGameSDK();
        // Set before the wrapper's onCreate, since its callbacks post through
        // appActivity.runOnGLThread and would throw on null.
        sdk.appActivity = this;
        sdk.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void initSDK(String mapStr, int functionId, int resumeFunc) {
        sdk.initSDK(mapStr, functionId, resumeFunc);
    }

    public static void login(String mapStr, int functionId) {
        sdk.login(mapStr, functionId);
    }

    public static void logout(String mapStr, int functionId) {
        sdk.logout(mapStr, functionId);
    }

    public static void getPayInfo(String mapStr, int functionId) {
        sdk.getPayInfo(mapStr, functionId);
    }

    public static void pay(String mapStr, int functionId) {
        sdk.pay(mapStr, functionId);
    }

    public static void submmitData(String mapStr, int functionId) {
        sdk.submmitData(mapStr, functionId);
    }

    public static void exitGame(String mapStr, int functionId) {
        sdk.exitGame(mapStr, functionId);
    }

    public static String getPubChannel() {
        return sdk.getPubChannel();
    }

    public static void expansionFilesDelivered(int functionId) {
        sdk.expansionFilesDelivered(functionId);
    }

    public static void starDownloadExpansionFile(int functionId) throws AndroidException {
        sdk.starDownloadExpansionFile(functionId);
    }

    public static void startUnZip(int functionId) {
        sdk.startUnZip(functionId);
    }
}
