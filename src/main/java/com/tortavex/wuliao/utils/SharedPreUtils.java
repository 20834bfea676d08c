/*
 * Reads and writes single boolean, int, long and String values in a named SharedPreferences file
 * opened in MODE_PRIVATE, looking the file up by name on every call. Each getter returns a fixed
 * default when the key is absent: false, 0, 0 or null. The setters are overloads picked by the
 * Java type of the value, and each one edits and commits exactly one key.
 */
package com.tortavex.wuliao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtils {
    
    /**
     * 获取偏好设置
     */
    public static boolean getSharedPreferencesBoolean(Context context, String sharedName, String key){
        SharedPreferences settings = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        // If the key was stored with another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return settings.getBoolean(key, false);
    }
    public static void setSharedPreferences(Context context, String sharedName, String key, boolean value){
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is not passed
        // on to the caller.
        edit.commit();
    }
    public static int getSharedPreferencesInt(Context context, String sharedName, String key){
        SharedPreferences settings = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }
    public static long getSharedPreferencesLong(Context context, String sharedName, String key){
        SharedPreferences settings = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }
    public static String getSharedPreferencesString(Context context, String sharedName, String key){
        SharedPreferences settings = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        // A missing key yields null, not an empty string, so callers must null-check.
        return settings.getString(key, null);
    }
    public static void setSharedPreferences(Context context, String sharedName, String key, int value){
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }
    public static void setSharedPreferences(Context context, String sharedName, String key, long value){
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.commit();
    }
    public static void setSharedPreferences(Context context, String sharedName, String key, String value){
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }
}
