package org.tornerex.program.android.send.flickr.authenticator;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.tornerex.android.Settings;
import org.tornerex.program.android.send.flickr.GlobalConstants;

/**
 * Keeps the account's Flickr token in Settings and signs requests with Flickr's api_sig scheme.
 */
public class FlickrAuthenticator {

  public static String SETTING_AUTH_TOKEN = "auth_token";

  public static boolean credentialsKnown() {
    String token = Settings.getString(SETTING_AUTH_TOKEN);
    return token != null && !token.equals("");
  }

  /**
   * Adds the API key, the stored token and format=json to the query, then the api_sig of it all.
   */
  public static String signRequest(String url) {
    return sign(url + "&api_key=" + GlobalConstants.API_KEY + "&auth_token=" + Settings.getString(SETTING_AUTH_TOKEN) + "&format=json");
  }

  /**
   * Appends api_sig: the lower-case MD5 hex of the shared secret followed by each parameter's name
   * and value, sorted by name. URL-encoded values are signed decoded, as the server reads them.
   */
  public static String sign(String url) {
    String[] parameters = url.substring(url.indexOf('?') + 1).split("&");
    Arrays.sort(parameters, new Comparator<String>() {
      public int compare(String first, String second) {
        return name(first).compareTo(name(second));
      }
    });

    StringBuilder signature = new StringBuilder(GlobalConstants.SHARED_SECRET);
    try {
      for (String parameter : parameters) {
        signature.append(URLDecoder.decode(parameter.replaceFirst("=", ""), "UTF-8"));
      }
      byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toString().getBytes("UTF-8"));
      return url + "&api_sig=" + String.format("%032x", new BigInteger(1, digest));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String name(String parameter) {
    int position = parameter.indexOf('=');
    return position < 0 ? parameter : parameter.substring(0, position);
  }

  /**
   * The Flickr page where the person signs in and grants the app write access.
   */
  public static String getAuthoriseUrl() {
    return sign(GlobalConstants.WWW_URL + "/services/auth/?api_key=" + GlobalConstants.API_KEY + "&perms=write");
  }

  /**
   * Trades the frob that the sign-in page gave for a token and stores it. Returns false if things
   * go wrong.
   */
  public static boolean fetchToken(String frob) {
    try {
      String url = sign(GlobalConstants.API_URL + "/services/rest/?method=flickr.auth.getToken&frob=" + frob + "&api_key=" + GlobalConstants.API_KEY + "&format=json");
      String response = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
      JSONObject json = new JSONObject(response.substring(response.indexOf('(') + 1));
      Settings.set(SETTING_AUTH_TOKEN, json.getJSONObject("auth").getJSONObject("token").getString("_content"));
      return true;
    }
    catch (Throwable t) {
    }
    return false;
  }

}
