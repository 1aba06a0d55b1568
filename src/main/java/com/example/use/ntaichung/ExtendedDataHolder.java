package com.example.use.ntaichung;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds data for the whole process, for data too large to pass in an Intent.
 */
public class ExtendedDataHolder {
    private static final ExtendedDataHolder instance = new ExtendedDataHolder();
    private final Map<String, Object> extras = new HashMap<>();

    public static ExtendedDataHolder getInstance() {
        return instance;
    }

    public void putExtra(String name, Object object) {
        extras.put(name, object);
    }

    public Object getExtra(String name) {
        return extras.get(name);
    }

    public boolean hasExtra(String name) {
        return extras.containsKey(name);
    }
}
