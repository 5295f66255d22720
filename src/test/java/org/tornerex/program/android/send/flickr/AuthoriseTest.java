/*
 * Tests the authorisation flow end to end under Robolectric against the FlickrServer that
 * Phone.flickr starts. Each test shares a photo with no token stored, so the share screen is
 * expected to start the authenticator for a result. The test opens it with Phone.openRequested,
 * drives it, and passes its result back with Phone.returnResult. Phone.signIn acts as the person
 * on the sign-in page, and Phone.settle waits for the token task and runs its onPostExecute.
 */
package org.tornerex.program.android.send.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.tornerex.android.Settings;
import org.tornerex.program.android.send.flickr.authenticator.AuthenticatorActivity;
import org.tornerex.program.android.send.flickr.authenticator.FlickrAuthenticator;

@RunWith(RobolectricTestRunner.class)
public class AuthoriseTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  FlickrUploader uploader;

  @Before
  public void shareWithNoAccount() throws Exception {
    Phone.flickr();
    uploader = Phone.share(Phone.writePhoto(folder.getRoot())).get();
  }

  /**
   * Opens the authenticator that the share screen asked for and authorises there as username.
   */
  AuthenticatorActivity authorise(String username, int button) throws Exception {
    AuthenticatorActivity authenticator = Phone.openRequested(uploader, AuthenticatorActivity.class).get();
    authenticator.findViewById(button).performClick();

    WebView webView = (WebView) authenticator.findViewById(R.id.web_view);
    // The last URL the web view loaded is the signed authorise address; signing in there as
    // username returns the callback address carrying a frob.
    String callback = Phone.signIn(shadowOf(webView).getLastLoadedUrl(), username);
    // True means the client caught the callback and started the token fetch; settle waits for that
    // fetch so the activity has its result before it is passed back.
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
    Phone.settle();
    Phone.returnResult(uploader, authenticator);
    return authenticator;
  }

  String accountName() {
    return ((TextView) uploader.findViewById(R.id.label_account_name)).getText().toString();
  }

  @Test
  public void firstStartAuthorisesThenShowsNameAndThumbnail() throws Exception {
    AuthenticatorActivity authenticator = authorise("alice", R.id.button_authorise_account);

    assertEquals(Activity.RESULT_OK, shadowOf(authenticator).getResultCode());
    assertEquals("alice", accountName());
    assertEquals("alice", Settings.getString("username"));
    ImageView thumbnail = (ImageView) uploader.findViewById(R.id.image_thumbnail);
    // writePhoto makes a 300 by 200 image, which the share screen is expected to show at width 100
    // once the account is known.
    assertEquals(100, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void leavingTheFirstAuthorisationClosesTheShareScreen() throws Exception {
    AuthenticatorActivity authenticator = Phone.openRequested(uploader, AuthenticatorActivity.class).get();
    // Leaving without a choice finishes with the default RESULT_CANCELED, and on the first
    // authorisation that must close the share screen too.
    authenticator.onBackPressed();
    Phone.returnResult(uploader, authenticator);

    assertTrue(uploader.isFinishing());
  }

  @Test
  public void changeAccountAuthorisesAnotherPersonAndCancelKeepsThem() throws Exception {
    authorise("alice", R.id.button_authorise_account);

    uploader.findViewById(R.id.button_change_account).performClick();
    // This button exists only in the change_user layout, so the change-account button must have
    // opened the authenticator with ACTION_CHANGE_USER.
    authorise("bob", R.id.button_change_user_authorise);
    assertEquals("bob", accountName());

    uploader.findViewById(R.id.button_change_account).performClick();
    AuthenticatorActivity authenticator = Phone.openRequested(uploader, AuthenticatorActivity.class).get();
    // Cancelling a change, unlike leaving the first authorisation, keeps the current account and
    // the share screen open.
    authenticator.findViewById(R.id.button_change_user_cancel).performClick();
    Phone.returnResult(uploader, authenticator);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(authenticator).getResultCode());
    assertEquals("bob", accountName());
    assertFalse(uploader.isFinishing());
  }

  @Test
  public void aFailedTokenFetchShowsTheErrorAndTheFirstScreen() throws Exception {
    AuthenticatorActivity authenticator = Phone.openRequested(uploader, AuthenticatorActivity.class).get();
    authenticator.findViewById(R.id.button_authorise_account).performClick();
    WebView webView = (WebView) authenticator.findViewById(R.id.web_view);
    // The server has issued no frob with this name, so fetchToken gets no token and returns false.
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, GlobalConstants.CALLBACK_URL + "?frob=unknown");
    Phone.settle();

    assertEquals(uploader.getString(R.string.error_connection_failure), ShadowToast.getTextOfLatestToast());
    // The authorise button is found again only because showFirstScreen reset the layout after the
    // failure.
    assertNotNull(authenticator.findViewById(R.id.button_authorise_account));
    assertFalse(FlickrAuthenticator.credentialsKnown());
  }

  @Test
  public void signedRequestsAreCheckedAndBadRepliesGiveNull() throws Exception {
    String carol = Phone.flickr().authorise("carol");
    Settings.set(FlickrAuthenticator.SETTING_AUTH_TOKEN, carol);
    assertEquals("carol", FlickrQuery.getUsername());

    String signed = FlickrAuthenticator.signRequest(GlobalConstants.API_URL + "/services/rest/?method=flickr.test.login");
    // Swapping in dave's token after signing leaves an api_sig computed over carol's token, so the
    // server answers with error code 96.
    String changed = signed.replace(carol, Phone.flickr().authorise("dave"));
    assertTrue(new String(new URL(changed).openStream().readAllBytes()).contains("\"code\":96"));

    Settings.set(FlickrAuthenticator.SETTING_AUTH_TOKEN, "unknown-token");
    assertNull(FlickrQuery.getUsername());
    // A path outside the REST service and the auth page do not give the expected reply, so each
    // must return null rather than throw.
    assertNull(FlickrQuery.queryServer(GlobalConstants.API_URL + "/services/none/?method=flickr.test.login"));
    assertNull(FlickrQuery.queryServer(GlobalConstants.API_URL + "/services/auth/?perms=write"));
  }

}
