/*
 * Each put opens its own editor and applies it at once; each get supplies a fixed default.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the private SharedPreferences file "Hunter". A missing value reads as "",
 * false or 0. A double is stored as its text, so it reads back through getString as well.
 */
public class Preferences {

    public SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences("Hunter", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // Reading a key that was stored with another type throws ClassCastException.
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public double getDouble(String key) {
        String value = getString(key);
        // "-0.18" reads back as -0.18 and a missing key as 0; any other non-numeric text throws
        // NumberFormatException.
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    public void putDouble(String key, double value) {
        putString(key, String.valueOf(value));
    }

    public void clear() {
        // Removes every key in the file, the stored location included.
        sharedPreferences.edit().clear().apply();
    }
}
