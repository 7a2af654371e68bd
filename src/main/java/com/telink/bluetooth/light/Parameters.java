/*
 * Holds a string-keyed bag of option values. put returns the same object so calls can be chained,
 * and each typed getter casts the stored object. getCommandBuilder and getSettingBuilder return
 * new ConnectParams and ScanParams from their create methods.
 */
package com.telink.bluetooth.light;

import java.util.HashMap;
import java.util.Map;

public class Parameters {

    public static final String PARAM_OUT_OF_MESH = "com.telink.bluetooth.light.PARAM_OUT_OF_MESH";

    private final Map<String, Object> values = new HashMap<>();

    public Parameters() {
        // Every new instance starts with PARAM_OUT_OF_MESH holding the string "out_of_mesh".
        // Reading that key with getInt or getBoolean therefore throws ClassCastException.
        put(PARAM_OUT_OF_MESH, "out_of_mesh");
    }

    public static Parameters create() {
        return new Parameters();
    }

    public static ConnectParams getCommandBuilder() {
        return ConnectParams.create();
    }

    public static ScanParams getSettingBuilder() {
        return ScanParams.create();
    }

    public Parameters put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public int getInt(String key) {
        return getIntOr(key, 0);
    }

    public int getIntOr(String key, int defaultValue) {
        // Unboxing throws ClassCastException when the value has another type, and
        // NullPointerException when the key maps to null.
        return values.containsKey(key) ? (int) values.get(key) : defaultValue;
    }

    public String getString(String key) {
        return values.containsKey(key) ? (String) values.get(key) : null;
    }

    public boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        // Follows the same casting rules as getIntOr: a missing key gives the default, but a
        // stored null throws.
        return values.containsKey(key) ? (boolean) values.get(key) : defaultValue;
    }

    public Object getObject(String key) {
        return values.get(key);
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller show up in later reads.
     */
    public byte[] getBytes(String key) {
        return values.containsKey(key) ? (byte[])values.get(key) : null;
    }
}
