/*
 * Lets the user send a photo shared to the app with ACTION_SEND to Flickr. onCreate reads the
 * photo Uri from EXTRA_STREAM and, when no credentials are stored, opens the authenticator for a
 * result and sets firstTime. When the activity resumes without that pending, or when authorisation
 * returns OK, two background tasks fill in the account name and a scaled thumbnail. The upload
 * button gathers the text fields and dropdowns, hands them with the Uri to FlickrUploadService as
 * intent extras, and closes the screen.
 */
package org.tornerex.program.android.send.flickr;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.tornerex.android.Language;
import org.tornerex.android.Settings;
import org.tornerex.android.WSAboutScreen;
import org.tornerex.android.WSSettingsChanger;
import org.tornerex.android.component.WSRadioButtonDropdown;
import org.tornerex.android.event.WSViewClickableInterface;
import org.tornerex.android.event.listener.WSViewClickableListener;
import org.tornerex.program.android.send.flickr.authenticator.AuthenticatorActivity;
import org.tornerex.program.android.send.flickr.authenticator.FlickrAuthenticator;

public class FlickrUploader extends Activity implements WSViewClickableInterface {

  public static String ACTION_NORMAL_AUTHENTICATION = "authoriseAccount";

  public static String ACTION_CHANGE_USER = "changeUser";

  /**
   * Request code passed by showAuthenticatorActivity and matched in onActivityResult to recognise
   * the authenticator's result.
   */
  public static int ACTIVITY_AUTHENTICATOR_ACTIVITY = 1;

  /**
   * Set in onCreate from EXTRA_STREAM and again by the thumbnail task; stays null when the
   * launching intent carries no stream, and is passed to the upload service as it is.
   */
  Uri photoUrl = null;

  /**
   * Set in the thumbnail task's onPostExecute whether or not a bitmap was decoded, so once one
   * task has finished later calls start no new one.
   */
  boolean thumbnailLoaded = false;

  /**
   * True when onCreate had to open the authenticator; onResume then skips its credential check so
   * the activity is not finished while authorisation is pending, leaving the tasks to
   * onActivityResult.
   */
  boolean firstTime = false;

  Intent loadActivityIntent = null;

  FlickrUploadService notificationService = new FlickrUploadService();

  /**
   * Returns null for null or empty input, when decoding yields nothing, or when anything is
   * thrown.
   */
  public Bitmap getBitmap(byte[] photoBytes) {
    try {
      if (photoBytes != null && photoBytes.length > 0) {
        return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
      }
    }
    catch (Throwable e) {
      // Do nothing - just return null below
    }
    return null;
  }

  /**
   * Returns null when the layout has no view with that id; the cast throws if the view is not an
   * EditText.
   */
  public String getEditTextValue(int resourceId) {
    String returnVal = null;

    EditText field = (EditText) findViewById(resourceId);
    if (field != null) {
      returnVal = field.getText().toString();
    }

    return returnVal;
  }

  public String getRadioButtonDropdownValue(int resourceId) {
    String returnVal = null;

    WSRadioButtonDropdown field = (WSRadioButtonDropdown) findViewById(resourceId);
    if (field != null) {
      returnVal = field.getSelectedValue();
    }

    return returnVal;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == ACTIVITY_AUTHENTICATOR_ACTIVITY) {
      if (resultCode == RESULT_OK) {
        // account authorised

        runLoadUsernameTask(); // username may have changed

        // run the thumbnail loading task
        runLoadPhotoThumbnailTask();
      }
      else if (resultCode == RESULT_CANCELED) {
        // account not authorised (cancel button was pressed)

        if (FlickrAuthenticator.credentialsKnown() == false) {
          // the credentials are not known because the user hasn't ever authorised before

          finish();
        }
      }
    }

  }

  @Override
  public boolean onClick(View view) {
    int viewID = view.getId();

    if (viewID == R.id.button_upload) {
      String title = getEditTextValue(R.id.tf_title);
      String description = getEditTextValue(R.id.tf_description);
      String tags = getEditTextValue(R.id.tf_tags);

      String visibility = getRadioButtonDropdownValue(R.id.dropdown_visibility);
      String safety = getRadioButtonDropdownValue(R.id.dropdown_safety);
      String contentType = getRadioButtonDropdownValue(R.id.dropdown_content_type);

      // start the upload service
      runUploadService(photoUrl, title, description, tags, visibility, safety, contentType);

      // finish the upload activity (close the activity)
      finish();
    }
    else if (viewID == R.id.button_change_account) {
      showAuthenticatorActivity(ACTION_CHANGE_USER);
    }
    else {
      return false;
    }

    return true;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Settings.setApplication(this);

    // load the started intent (used to locate the photo to send)
    loadActivityIntent = getIntent();
    photoUrl = loadActivityIntent.getParcelableExtra(Intent.EXTRA_STREAM);

    // The authenticator is launched before the layout is set; its answer arrives later through
    // onActivityResult.
    if (FlickrAuthenticator.credentialsKnown() == false) {
      showAuthenticatorActivity(ACTION_NORMAL_AUTHENTICATION);
      firstTime = true;
    }

    setContentView(R.layout.flickr_uploader);

    WSViewClickableListener viewClickListener = new WSViewClickableListener(this);

    Button uploadButton = (Button) findViewById(R.id.button_upload);
    uploadButton.setOnClickListener(viewClickListener);

    Button changeUserButton = (Button) findViewById(R.id.button_change_account);
    changeUserButton.setOnClickListener(viewClickListener);

    // Shows the last stored name at once, before LoadUsernameTask replaces it.
    String previousUsername = Settings.getString("username");
    if (previousUsername != null && !previousUsername.equals("")) { // if it's been loaded before
      TextView usernameField = (TextView) findViewById(R.id.label_account_name);
      usernameField.setText(previousUsername);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.flickr_uploader, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int itemID = item.getItemId();

    if (itemID == R.id.menu_settings) {
      showSettings();
    }
    else if (itemID == R.id.menu_about) {
      showAbout();
    }
    else {
      return false;
    }
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (firstTime == true) {
      // the first time the app is opened, it will do an asynctask after the authenticator is displayed

      // don't do anything
    }
    else {

      // make sure we still have the right credentials
      if (FlickrAuthenticator.credentialsKnown() == false) {
        // Returning right after finish keeps the username and thumbnail tasks from being started.
        finish();
        return;
      }

      // run the username loading task
      runLoadUsernameTask();

      // run usual start tasks
      runLoadPhotoThumbnailTask();
    }
  }

  /**
   * Returns an empty array, never null, when the stream is null or reading throws. The stream is
   * read to its end and always closed.
   */
  public static byte[] readLocalPhoto(InputStream dataStream) {
    try {
      if (dataStream != null && dataStream.available() >= 0) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] readBytes = new byte[8192];
        // read returns -1 at the end of the stream; each chunk is copied using the count actually
        // read, so a short read adds no stale bytes from the buffer.
        int read = dataStream.read(readBytes);
        while (read >= 0) {
          outStream.write(readBytes, 0, read);

          read = dataStream.read(readBytes);
        }
        outStream.close();

        return outStream.toByteArray();
      }
    }
    catch (Throwable e) {
      // do nothing
    }
    finally {
      try {
        dataStream.close();
      }
      catch (Throwable e) {
        // do nothing (no stream)
      }
    }
    return new byte[0];
  }

  /**
   * Decodes the bytes twice: the first pass fills options.outHeight, the second decodes with
   * inSampleSize taken from it. A 450-pixel-high photo gives 4.5, cut to 4, plus 1, so 5; a
   * 99-pixel photo gives 0 plus 1, so full size. Returns null for null or empty input or if
   * anything throws.
   */
  public Bitmap resizePhoto(byte[] photoBytes) {
    try {
      if (photoBytes != null && photoBytes.length > 0) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap loadedJpg = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);
        int photoHeight = options.outHeight;

        // sample down so the thumbnail is roughly 100 pixels high
        options.inSampleSize = (int) (photoHeight / 100.0) + 1;
        loadedJpg = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, options);

        return loadedJpg;
      }
    }
    catch (Throwable e) {
      // Do nothing - just return null below
    }
    return null;
  }

  /**
   * The flag is only set when a task completes, so two calls before that both start a task.
   */
  public void runLoadPhotoThumbnailTask() {
    if (!thumbnailLoaded) { // only run once
      new LoadPhotoThumbnailTask().execute();
    }
  }

  /**
   * Not guarded, so each call starts a new task; onResume and onActivityResult can both start one.
   */
  public void runLoadUsernameTask() {
    new LoadUsernameTask().execute();
  }

  /**
   * The extras are stored under the keys FlickrUploadService receives; the toast is shown before
   * the service is started.
   */
  public void runUploadService(Uri photoUrl, String title, String description, String tags, String visibility, String safety, String contentType) {

    Intent uploadIntent = new Intent(getBaseContext(), FlickrUploadService.class);
    uploadIntent.putExtra("photoUrl", photoUrl);
    uploadIntent.putExtra("title", title);
    uploadIntent.putExtra("description", description);
    uploadIntent.putExtra("tags", tags);
    uploadIntent.putExtra("visibility", visibility);
    uploadIntent.putExtra("safety", safety);
    uploadIntent.putExtra("contentType", contentType);

    // show a message to the user -- the upload has started
    showToast(FlickrUploadService.NOTIFICATION_UPLOAD_STARTED); // will show a message telling the user the upload has started

    startService(uploadIntent);
  }

  /**
   * The name is saved to Settings first, so onCreate can show it at the next start.
   */
  public void setUsername(String username) {
    Settings.set("username", username);

    TextView usernameField = (TextView) findViewById(R.id.label_account_name);
    usernameField.setText(username);
  }

  public void showAbout() {
    Intent aboutActivity = new Intent(getBaseContext(), WSAboutScreen.class);
    startActivity(aboutActivity);
  }

  public void showAuthenticatorActivity(String authenticationAction) {
    Intent authenticatorActivity = new Intent(getBaseContext(), AuthenticatorActivity.class);
    authenticatorActivity.putExtra("action", authenticationAction);
    startActivityForResult(authenticatorActivity, ACTIVITY_AUTHENTICATOR_ACTIVITY);
  }

  public void showSettings() {
    Intent settingsActivity = new Intent(getBaseContext(), WSSettingsChanger.class);
    startActivity(settingsActivity);
  }

  /**
   * Only the upload-started type produces a toast; any other value does nothing.
   */
  public void showToast(int notificationType) {
    if (notificationType == FlickrUploadService.NOTIFICATION_UPLOAD_STARTED) {
      String message = Language.get(R.string.notification_upload_started_toast);

      Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
      toast.show();
    }
  }

  protected class LoadPhotoThumbnailTask extends AsyncTask<Object, Object, Object> {

    Bitmap thumbnailBitmap;

    protected LoadPhotoThumbnailTask() {
      thumbnailBitmap = null;
    }

    @Override
    protected Object doInBackground(Object... arguments) {

      if (loadActivityIntent != null) {
        String action = loadActivityIntent.getAction();
        if (action != null && action.equals(Intent.ACTION_SEND)) {

          Bundle extras = loadActivityIntent.getExtras();
          if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {

            try {

              // photoUrl was already set from the same extra in onCreate, so Upload has it before
              // this task runs.
              photoUrl = extras.getParcelable(Intent.EXTRA_STREAM);

              ContentResolver cr = getContentResolver();
              InputStream is = cr.openInputStream(photoUrl);

              byte[] photoData = FlickrUploader.readLocalPhoto(is);
              thumbnailBitmap = resizePhoto(photoData);

            }
            catch (Throwable e) {
              // do nothing
            }
          }
        }
      }

      return true;

    }

    @Override
    protected void onPostExecute(Object result) {
      thumbnailLoaded = true;

      ImageView thumbnailHolder = (ImageView) findViewById(R.id.image_thumbnail);

      if (thumbnailBitmap != null) {
        thumbnailHolder.setImageBitmap(thumbnailBitmap);
      }

    }
  }

  protected class LoadUsernameTask extends AsyncTask<Object, Object, Object> {

    String username;

    protected LoadUsernameTask() {
    }

    @Override
    protected Object doInBackground(Object... arguments) {
      // Fetched off the UI thread; onPostExecute passes the result to setUsername, which stores
      // and shows it.
      username = FlickrQuery.getUsername();
      return true;
    }

    @Override
    protected void onPostExecute(Object result) {
      setUsername(username);
    }
  }

}
