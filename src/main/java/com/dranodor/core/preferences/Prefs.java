/*
 * Stores three trip ids in the default shared preferences, with one getter and one setter per key.
 * Each call fetches the preferences from the given context, and each getter returns 0 when nothing
 * was stored.
 */
package com.dranodor.core.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class  Prefs {

    /**
     * These strings are the stored key names; changing one loses the value saved under the old
     * name.
     */
    private static final String LAST_END_OF_TRIP_ID = "LAST_END_OF_TRIP_ID";
    private static final String LAST_CANCELED_TRIP_ID = "LAST_CANCELED_TRIP_ID";
    private static final String LAST_NOTIFIED_TRIP_ID = "LAST_NOTIFIED_TRIP_ID";

    /**
     * The default is 0, so a missing value cannot be told apart from a stored id of 0.
     */
    public static long getLastEndOfTripId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(LAST_END_OF_TRIP_ID, 0);
    }

    /**
     * commit writes synchronously and returns only after the write, unlike apply; the annotation
     * silences the lint warning about that.
     */
    @SuppressLint("ApplySharedPref")
    public static void setLastEndOfTripId(Context context, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(LAST_END_OF_TRIP_ID, id).commit();
    }

    public static long getLastCanceledTripId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(LAST_CANCELED_TRIP_ID, 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void setLastCanceledTripId(Context context, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(LAST_CANCELED_TRIP_ID, id).commit();
    }

    public static long getLastNotifiedTripId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(LAST_NOTIFIED_TRIP_ID, 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void setLastNotifiedTripId(Context context, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(LAST_NOTIFIED_TRIP_ID, id).commit();
    }

}
