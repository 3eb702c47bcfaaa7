/*
 * Builds JSON text for Lua, with keys in the order first added; a null key or a non-finite number
 * throws IllegalArgumentException.
 */
package org.cocos2dx.lua;

import org.json.JSONException;
import org.json.JSONObject;

/** A result for Lua; toString gives it as the text of a JSON object. */
public class LuaTable {
    private final JSONObject map = new JSONObject();

    public void add(String key, Object value) {
        try {
            map.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
