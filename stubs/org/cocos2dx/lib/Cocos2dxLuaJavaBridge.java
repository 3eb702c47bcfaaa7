package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge. There is no Lua VM here: each call to Lua
 * is written to android.util.Log under the tag "Lua", as "<function id or name> <value>".
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Lua";

    /**
     * Returns nothing here, unlike the engine's native methods, which return an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
