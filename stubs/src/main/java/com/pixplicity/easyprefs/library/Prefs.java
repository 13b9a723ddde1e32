/* Stand-in for EasyPrefs (not served): static access to one SharedPreferences file. */
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static accessors all go through one SharedPreferences field that only Builder.build sets, to the
 * default file or to the named file in the given mode, so build must run before any accessor.
 */
public final class Prefs {
    private static SharedPreferences prefs;

    public static void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }
    public static String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    public static void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    public static boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    public static int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }

    /** Doubles are kept as their raw long bits, so no precision is lost. */
    public static void putDouble(String key, double value) { prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply(); }
    public static double getDouble(String key, double defValue) {
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : defValue;
    }

    public static void clear() { prefs.edit().clear().apply(); }

    public static final class Builder {
        private Context context;
        private int mode = Context.MODE_PRIVATE;
        private String name;
        private boolean useDefault;

        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setMode(int mode) { this.mode = mode; return this; }
        public Builder setPrefsName(String name) { this.name = name; return this; }
        public Builder setUseDefaultSharedPreference(boolean useDefault) { this.useDefault = useDefault; return this; }

        public void build() {
            prefs = useDefault ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(name, mode);
        }
    }
}
