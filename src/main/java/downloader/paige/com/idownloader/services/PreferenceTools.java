/*
 * Reads and writes single string values in SharedPreferences. The write uses apply, so memory
 * changes at once and the disk write follows later, without blocking and without reporting
 * failure.
 */
package downloader.paige.com.idownloader.services;

import android.content.SharedPreferences;

public class PreferenceTools {

    /**
     * The stored string, or null when nothing is stored under key.
     */
    public static String getSharePreference(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getString(key, null);
    }

    public static void saveSharePreferenceData(SharedPreferences sharedPreferences, String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
