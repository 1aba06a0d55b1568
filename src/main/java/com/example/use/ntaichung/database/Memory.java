/*
 * Persists small values in the app's default SharedPreferences so they survive restarts, with one
 * typed getter and setter for each kind of value. Every method first calls init, which fetches the
 * preferences again and opens a fresh editor into the two shared static fields, so callers need no
 * setup step. Every setter commits synchronously before it returns. Lists are stored as one
 * string, with each element followed by a newline, and are split apart again on read.
 */
package com.example.use.ntaichung.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 讓apk記得一些東西，關掉app重開也能記得。
 */

public class Memory {

    /**
     * Both fields are replaced on every init call and hold whatever the last caller's context
     * produced.
     */
    private static SharedPreferences appSharedPrefs;
    private static SharedPreferences.Editor prefsEditor;

    public static void init(Context context) {
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = appSharedPrefs.edit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        init(context);
        return appSharedPrefs.getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        init(context);
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        init(context);
        return appSharedPrefs.getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        init(context);
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        init(context);
        return appSharedPrefs.getFloat(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        init(context);
        prefsEditor.putFloat(key, value);
        prefsEditor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        init(context);
        return appSharedPrefs.getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        init(context);
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        init(context);
        return appSharedPrefs.getBoolean(key, defaultValue);
    }

    /**
     * Returns the value it was given, so a caller can store it and use it in one expression.
     */
    public static boolean setBoolean(Context context, String key, boolean value) {
        init(context);
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
        return value;
    }

    /**
     * An absent key gives a new empty set rather than null.
     */
    public static Set<String> getStringSet(Context context, String key) {
        init(context);
        return appSharedPrefs.getStringSet(key, new HashSet<String>());
    }

    public static void setStringSet(Context context, String key, Set<String> value) {
        init(context);
        prefsEditor.putStringSet(key, value);
        prefsEditor.commit();
    }

    /**
     * Splitting drops trailing empty pieces, so a stored "a\nb\n" reads back as [a, b]. A missing
     * key with a null defaultValue gives an empty list, while an empty stored string gives a list
     * holding one empty element.
     */
    public static ArrayList<String> getStringArray(Context context, String key, String defaultValue) {
        init(context);
        String data = appSharedPrefs.getString(key, defaultValue);
        ArrayList<String> result = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.split("\n").length; i++) {
                result.add(data.split("\n")[i]);
            }
        }
        return result;
    }

    /**
     * A null list stores null under the key, so a later read with a null default returns an empty
     * list. An element that contains a newline comes back as several elements.
     */
    public static void setStringArray(Context context, String key, ArrayList<String> value) {
        init(context);
        String data = null;
        if (value != null) {
            data = "";
            for (int i = 0; i < value.size(); i++)
                data += value.get(i) + "\n";
        }
        prefsEditor.putString(key, data);
        prefsEditor.commit();
    }

    /**
     * Each non-empty piece goes through Float.parseFloat, so a piece that is not a number throws
     * NumberFormatException to the caller.
     */
    public static ArrayList<Float> getFloatArray(Context context, String key, String defaultValue) {
        init(context);
        String data = appSharedPrefs.getString(key, defaultValue);
        ArrayList<Float> result = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.split("\n").length; i++) {
                // 空字串（空清單）略過
                if (!data.split("\n")[i].isEmpty()) {
                    result.add(Float.parseFloat(data.split("\n")[i]));
                }
            }
        }
        return result;
    }

    /**
     * Each value is written with String.valueOf, so [1.5, 2.0] is stored as "1.5\n2.0\n".
     */
    public static void setFloatArray(Context context, String key, ArrayList<Float> value) {
        init(context);
        String data = null;
        if (value != null) {
            data = "";
            for (int i = 0; i < value.size(); i++)
                data += String.valueOf(value.get(i)) + "\n";
        }
        prefsEditor.putString(key, data);
        prefsEditor.commit();
    }

}
