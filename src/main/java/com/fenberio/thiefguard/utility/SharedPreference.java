package com.fenberio.thiefguard.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in one preferences file, so both pairs of methods see the same data.
 */
public class SharedPreference {
    private static final String PREFS_NAME = "thiefguard_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getAParameter(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setAParameter(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
