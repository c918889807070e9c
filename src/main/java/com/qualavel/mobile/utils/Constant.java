/*
 * Writes booleans and strings to the private "CalendarPref" preferences. Each save opens its own
 * editor and uses apply, so the value is visible in memory at once and is written to disk later.
 */
package com.qualavel.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Calendar values kept in the shared preferences file "CalendarPref".
 */
public class Constant {

    private static final String PREF_NAME = "CalendarPref";

    private SharedPreferences sharedPreferences;

    public Constant(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void saveString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
