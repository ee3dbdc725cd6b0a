/*
 * Static helpers that read and write booleans in one private preferences file, opened again from
 * the given context on every call.
 */
package dj.dd.bloodgroupchecker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's SharedPreferences, so they last across screens and runs.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "bloodgroupchecker_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes the file in the background, so a read straight
        // after already sees the value.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
