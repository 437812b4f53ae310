/*
 * Stores and reads single values in the app's default SharedPreferences, picking the typed setter
 * or getter from the runtime class name of the value or default. Only Integer, Boolean, String,
 * Float and Long are handled.
 */
package com.torlezo.merchant.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torlezo.merchant.HPYHApplication;

/**
 * sp 赋值 / 取值
 */
public class Prefs {

    public static void put(String key, Object value) {
        // Needs HPYHApplication's instance, so calls before Application.onCreate fail; a null
        // value throws at getClass.
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(HPYHApplication.getInstance()).edit();
        String type = value.getClass().getSimpleName();
        if ("Integer".equals(type)) {
            // commit writes synchronously and its result is ignored; values of other types are
            // dropped without writing.
            sp.putInt(key, (Integer) value).commit();
        } else if ("Boolean".equals(type)) {
            sp.putBoolean(key, (Boolean) value).commit();
        } else if ("String".equals(type)) {
            sp.putString(key, (String) value).commit();
        } else if ("Float".equals(type)) {
            sp.putFloat(key, (Float) value).commit();
        } else if ("Long".equals(type)) {
            sp.putLong(key, (Long) value).commit();
        }
    }

    public static Object get(String key, Object defaultValue) {
        // The default decides what is read: get("n", 0) reads an int, and a stored value of
        // another type makes SharedPreferences throw ClassCastException.
        String type = defaultValue.getClass().getSimpleName();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HPYHApplication.getInstance());
        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if ("String".equals(type)) {
            return sp.getString(key, (String) defaultValue);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Defaults of other types return null without reading.
        return null;
    }

    public static void remove(String key) {
        PreferenceManager.getDefaultSharedPreferences(HPYHApplication.getInstance()).edit().remove(key).commit();
    }
}
