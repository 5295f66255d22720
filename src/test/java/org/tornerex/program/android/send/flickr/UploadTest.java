/*
 * Tests uploading against the FlickrServer from Phone.flickr, which records each stored photo with
 * its bytes, owner and fields. Setup stores a token for erin and shares a photo. upload presses
 * the button, starts the service the share screen requested and returns the icon of the
 * notification it leaves: done or error. The remaining tests call FlickrQuery and FlickrUploader
 * directly to check field defaults, encoding, stream reading and multipart parts.
 */
package org.tornerex.program.android.send.flickr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.tornerex.android.Settings;
import org.tornerex.program.android.send.flickr.authenticator.FlickrAuthenticator;

import flickr.FlickrServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  FlickrServer flickr;

  File photo;

  FlickrUploader uploader;

  @Before
  public void shareWithAnAuthorisedAccount() throws Exception {
    flickr = Phone.flickr();
    // Settings needs a context before the token can be stored, and no activity of the app has
    // registered one yet.
    Settings.setApplication(RuntimeEnvironment.getApplication());
    Settings.set(FlickrAuthenticator.SETTING_AUTH_TOKEN, flickr.authorise("erin"));
    photo = Phone.writePhoto(folder.getRoot());
    uploader = Phone.share(photo).get();
    Phone.settle();
  }

  /**
   * Presses Upload, then starts the service that the share screen asked for and waits for it.
   */
  int upload() {
    uploader.findViewById(R.id.button_upload).performClick();
    assertEquals(uploader.getString(R.string.notification_upload_started_toast), ShadowToast.getTextOfLatestToast());

    // Under Robolectric, startService only records the intent, so the test builds the service from
    // that intent and runs startCommand itself; settle then waits for the upload task.
    Robolectric.buildService(FlickrUploadService.class, shadowOf(uploader).getNextStartedService()).create().startCommand(0, 1);
    Phone.settle();
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(notifications).getNotification(FlickrUploadService.FLICKR_NOTIFICATION).icon;
  }

  @Test
  public void uploadSendsThePhotoWithItsFields() throws Exception {
    ((EditText) uploader.findViewById(R.id.tf_title)).setText("Harbour");
    ((EditText) uploader.findViewById(R.id.tf_description)).setText("Boats at dawn");
    ((EditText) uploader.findViewById(R.id.tf_tags)).setText("sea boats");
    // Row 3 of visibility is friends_family, expected to send is_public 0 with is_friend and
    // is_family 1; row 1 of safety and of content type give safety_level 2 and content_type 2.
    Phone.choose(uploader.findViewById(R.id.dropdown_visibility), 3);
    Phone.choose(uploader.findViewById(R.id.dropdown_safety), 1);
    Phone.choose(uploader.findViewById(R.id.dropdown_content_type), 1);

    assertEquals(android.R.drawable.stat_sys_upload_done, upload());
    FlickrServer.Photo uploaded = flickr.photos.get(flickr.photos.size() - 1);
    assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded.bytes);
    assertEquals("erin", uploaded.owner);
    // Map equality means the server must have recorded exactly these fields and nothing more.
    assertEquals(Map.of("title", "Harbour", "description", "Boats at dawn", "tags", "sea boats", "is_public", "0", "is_friend", "1",
        "is_family", "1", "safety_level", "2", "content_type", "2", "hidden", "2"), uploaded.fields);
  }

  @Test
  public void aRefusedUploadEndsInTheFailureNotification() {
    int stored = flickr.photos.size();
    // The token is replaced after sharing, so the upload is signed with a token the server rejects
    // and no photo is stored.
    Settings.set(FlickrAuthenticator.SETTING_AUTH_TOKEN, "unknown-token");

    assertEquals(android.R.drawable.stat_notify_error, upload());
    assertEquals(stored, flickr.photos.size());
  }

  @Test
  public void unknownChoicesAndEmptyFieldsSendTheDefaults() {
    // The empty description and null tags send no field; everyone, unknown and video send
    // is_public 0, safety_level 1 and content_type 1, with hidden 1.
    assertTrue(FlickrQuery.uploadPhoto(new byte[] { 1, 2, 3 }, "Untitled", "", null, "everyone", "unknown", "video"));

    FlickrServer.Photo uploaded = flickr.photos.get(flickr.photos.size() - 1);
    assertEquals(Map.of("title", "Untitled", "is_public", "0", "is_friend", "0", "is_family", "0", "safety_level", "1",
        "content_type", "1", "hidden", "1"), uploaded.fields);
  }

  @Test
  public void separatorsAndAccentsInTheFieldsArriveAsTyped() {
    // An ampersand, an equals sign, a plus and an accented letter could split or alter a URL
    // parameter, so each must reach the server unchanged.
    assertTrue(FlickrQuery.uploadPhoto(new byte[] { 1, 2, 3 }, "Fish & chips", "2+2=4 at the café", "a&b=c", "public", "safe", "photo"));

    Map<String, String> fields = flickr.photos.get(flickr.photos.size() - 1).fields;
    assertEquals(List.of("Fish & chips", "2+2=4 at the café", "a&b=c"), List.of(fields.get("title"), fields.get("description"), fields.get("tags")));
  }

  @Test
  public void aPhotoIsReadToTheEndOfItsStream() throws Exception {
    byte[] bytes = Files.readAllBytes(photo.toPath());
    // A read on a SequenceInputStream takes bytes from one part at a time, so the first read gives
    // at most 100 bytes and readLocalPhoto must keep reading to the end.
    InputStream stream = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 100), new ByteArrayInputStream(bytes, 100, bytes.length - 100));

    assertArrayEquals(bytes, FlickrUploader.readLocalPhoto(stream));
  }

  @Test
  public void urlParametersBecomeParts() throws Exception {
    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    // The query is cut off and the bare address returned. title=a=b splits at the first equals
    // sign, keeping a=b as the value, and noValue, which has no equals sign, gives no part.
    assertEquals("http://host/services/upload/", FlickrQuery.convertUrlToMultipart("http://host/services/upload/?title=a=b&noValue&is_public=1", entity));

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    entity.writeTo(body);
    assertTrue(body.toString().contains("name=\"title\"\r\n\r\na=b\r\n"));
    assertTrue(body.toString().contains("name=\"is_public\"\r\n\r\n1\r\n"));
    assertFalse(body.toString().contains("noValue"));
  }

}
