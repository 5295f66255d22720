package org.tornerex.program.android.send.flickr;

public class GlobalConstants {

  // Account constants
  public static final String ACCOUNT_TYPE = "org.tornerex.program.android.sync.flickr";

  public static final String ACCOUNT_NAME = "Flickr Account";

  /**
   * The auth-token type reuses the account type string, so changing one changes both.
   */
  public static final String AUTHTOKEN_TYPE = ACCOUNT_TYPE;

  // AUTHORISATION CONSTANTS
  public static final String CALLBACK_URL = "tornerex://callback";

  // Placeholders: a real build puts the app's own Flickr API key and shared secret here.
  public static final String API_KEY = "placeholder-api-key";

  public static final String SHARED_SECRET = "placeholder-shared-secret";

  // Flickr's addresses; the system property flickr.url points both at another server.
  public static final String API_URL = System.getProperty("flickr.url", "https://api.flickr.com");

  public static final String WWW_URL = System.getProperty("flickr.url", "https://www.flickr.com");

  public static final String MIME_TYPE_PREFIX = "org.tornerex.program.android.sync.data.";

  // sync periods
  public static final long DEFAULT_SYNC_INTERVAL = (60 * 60 * 1); // seconds (hour)

}
