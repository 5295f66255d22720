package org.tornerex.android;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default shared preferences. setApplication must be called before
 * the first read or write.
 */
public class Settings {

  static Context application;

  public static void setApplication(Context context) {
    application = context.getApplicationContext();
  }

  /**
   * Returns null when the key has no value.
   */
  public static String getString(String key) {
    return PreferenceManager.getDefaultSharedPreferences(application).getString(key, null);
  }

  public static void set(String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(application).edit().putString(key, value).commit();
  }

}
