/*
 * Keeps one wrapper per preferences file name, so every caller asking for the same file shares one
 * SharedPreferences instance. Values are written and read by checking the runtime type of the
 * value or default, and each put is committed before it returns.
 */
package com.welronia.codebase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welronia.codebase.application.CodeBaseApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KeyStoreUtil {
    private SharedPreferences preferences;

    /**
     * Keyed by file name and created on the first getInstance call; entries are only ever added.
     */
    private static Map<String, KeyStoreUtil> mapKeyStores;

    public static KeyStoreUtil getInstance(Context context) {
        return getInstance(context, null);
    }

    public static KeyStoreUtil getInstance(Context context, String file_name) {
        if (mapKeyStores == null) mapKeyStores = new HashMap<String, KeyStoreUtil>();
        // A null name falls back to the application's default file, so getInstance(context) and
        // getInstance(context, null) return the same object.
        if (file_name == null) file_name = CodeBaseApplication.PREFERENCES_FILE_NAME;
        // The context is used only when a file name is first seen; later calls with other contexts
        // get the existing instance.
        if (mapKeyStores.get(file_name) == null) mapKeyStores.put(file_name, new KeyStoreUtil(context, file_name));
        return mapKeyStores.get(file_name);
    }

    /**
     * 缓存工具私有化，通过 getInstance 获取实例
     */
    private KeyStoreUtil(Context context, String file_name) {
        preferences = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public KeyStoreUtil put(String key, Object value) {
        SharedPreferences.Editor editor = getEditor();
        // A null value is handed to putString as a null String.
        if (value == null || value instanceof String) editor.putString(key, (String) value);
        if (value instanceof Boolean) editor.putBoolean(key, (boolean) value);
        if (value instanceof Float) editor.putFloat(key, (float) value);
        if (value instanceof Integer) editor.putInt(key, (int) value);
        if (value instanceof Long) editor.putLong(key, (long) value);
        if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
        // commit writes synchronously, so later reads see the value and the returned instance can
        // be chained into another put.
        editor.commit();
        return this;
    }

    @SuppressWarnings(value = "unchecked")
    public <T> T get(String key, T defValue) {
        T retval = null;
        // The default's runtime type picks the getter, and a null default reads the key as a
        // String. Example: get("n", 0) boxes 0 as an Integer, so the value is read through getInt.
        if (defValue == null || defValue instanceof String)
            retval = (T) preferences.getString(key, (String) defValue);
        if (defValue instanceof Boolean) retval = (T) Boolean.valueOf(preferences.getBoolean(key, (boolean) defValue));
        if (defValue instanceof Float) retval = (T) Float.valueOf(preferences.getFloat(key, (float) defValue));
        if (defValue instanceof Integer) retval = (T) Integer.valueOf(preferences.getInt(key, (int) defValue));
        if (defValue instanceof Long) retval = (T) Long.valueOf(preferences.getLong(key, (long) defValue));
        if (defValue instanceof Set) retval = (T) preferences.getStringSet(key, (Set<String>) defValue);
        // Stays null if the default's type matches none of the branches.
        return retval;
    }
}
