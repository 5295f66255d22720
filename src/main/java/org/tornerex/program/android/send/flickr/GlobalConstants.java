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

  public static final String MIME_TYPE_PREFIX = "org.tornerex.program.android.sync.data.";

  // sync periods
  public static final long DEFAULT_SYNC_INTERVAL = (60 * 60 * 1); // seconds (hour)

}
