/*
 * Runs authorisation as an activity started for a result. showFirstScreen picks the layout from
 * the action extra, and button taps reach onClick through WSViewClickableListener. showSignInPage
 * loads the signed sign-in address in a web view, whose client catches the redirect to the
 * callback address and passes its frob to verify. verify fetches the token on a background thread:
 * success finishes with RESULT_OK, and failure shows a toast and returns to the first screen.
 */
package org.tornerex.program.android.send.flickr.authenticator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.tornerex.android.Language;
import org.tornerex.android.Settings;
import org.tornerex.android.event.WSViewClickableInterface;
import org.tornerex.android.event.listener.WSViewClickableListener;
import org.tornerex.program.android.send.flickr.FlickrUploader;
import org.tornerex.program.android.send.flickr.GlobalConstants;
import org.tornerex.program.android.send.flickr.R;

/**
 * Authorises the app on Flickr: the person signs in on Flickr's page in a web view, Flickr sends
 * the browser to CALLBACK_URL with a frob, and the frob is traded for a token. The "action" extra
 * chooses the first screen: authoriseAccount or changeUser.
 */
public class AuthenticatorActivity extends Activity implements WSViewClickableInterface {

  String action;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered first, because fetchToken stores the token through Settings and Language reads
    // its strings through this same context.
    Settings.setApplication(this);
    action = getIntent().getStringExtra("action");
    showFirstScreen();
  }

  public void showFirstScreen() {
    WSViewClickableListener viewClickListener = new WSViewClickableListener(this);

    // Any other action, null included, gets the authorise-account screen.
    if (FlickrUploader.ACTION_CHANGE_USER.equals(action)) {
      setContentView(R.layout.change_user);
      findViewById(R.id.button_change_user_authorise).setOnClickListener(viewClickListener);
      findViewById(R.id.button_change_user_cancel).setOnClickListener(viewClickListener);
    }
    else {
      setContentView(R.layout.authorise_account);
      findViewById(R.id.button_authorise_account).setOnClickListener(viewClickListener);
    }
  }

  @Override
  public boolean onClick(View view) {
    int viewID = view.getId();

    if (viewID == R.id.button_authorise_account || viewID == R.id.button_change_user_authorise) {
      showSignInPage();
    }
    else if (viewID == R.id.button_change_user_cancel) {
      setResult(RESULT_CANCELED);
      finish();
    }
    else {
      // False tells the caller that the click was not handled; both handled branches fall through
      // to return true.
      return false;
    }
    return true;
  }

  public void showSignInPage() {
    setContentView(R.layout.wswebview);
    final View progress = findViewById(R.id.web_view_progress);

    WebView webView = (WebView) findViewById(R.id.web_view);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads of the callback address are never shown: returning true stops the web view, and
        // the frob query parameter goes to verify.
        if (url.startsWith(GlobalConstants.CALLBACK_URL)) {
          verify(Uri.parse(url).getQueryParameter("frob"));
          return true;
        }
        return false;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progress.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        progress.setVisibility(View.GONE);
      }
    });
    webView.loadUrl(FlickrAuthenticator.getAuthoriseUrl());
  }

  public void verify(String frob) {
    setContentView(R.layout.verifying);
    new GetTokenTask().execute(frob);
  }

  protected class GetTokenTask extends AsyncTask<String, Object, Boolean> {

    @Override
    protected Boolean doInBackground(String... frob) {
      // Runs off the main thread because fetchToken makes a network request; only the first
      // argument is used.
      return FlickrAuthenticator.fetchToken(frob[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      if (success) {
        setResult(RESULT_OK);
        finish();
      }
      else {
        Toast.makeText(AuthenticatorActivity.this, Language.get(R.string.error_connection_failure), Toast.LENGTH_LONG).show();
        // After a failure the person starts over from the first screen, so the next attempt goes
        // through sign-in again for a new frob.
        showFirstScreen();
      }
    }
  }

}
