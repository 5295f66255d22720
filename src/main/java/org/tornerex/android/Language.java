package org.tornerex.android;

/**
 * Strings of the app's resources, read through the context that Settings.setApplication registered.
 */
public class Language {

  public static String get(int resourceId) {
    return Settings.application.getString(resourceId);
  }

}
