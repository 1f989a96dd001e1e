package com.galrodex.juhe.sdk;

import java.util.HashMap;

/**
 * String parameters of a JuHeSpecial call.
 */
public class SDKParams {

    private final HashMap<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        // A later put for the same key replaces the value; a null value reads back as empty.
        params.put(key, value);
    }

    /**
     * A missing key gives "", so the values can go straight into the Dod and XH calls.
     */
    public String getString(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
