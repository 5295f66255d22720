/*
 * Checks screens and widgets built directly with Robolectric, with no share and no server: the
 * dropdown's dialog, the settings links, the about message and the upload notification's progress
 * bar.
 */
package org.tornerex.program.android.send.flickr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tornerex.android.WSAboutScreen;
import org.tornerex.android.WSSettingsChanger;
import org.tornerex.android.component.WSRadioButtonDropdown;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  @Test
  public void aChoiceInTheDropdownsDialogChangesItsValue() throws Exception {
    FlickrUploader uploader = Robolectric.buildActivity(FlickrUploader.class).setup().get();
    WSRadioButtonDropdown visibility = (WSRadioButtonDropdown) uploader.findViewById(R.id.dropdown_visibility);
    // A fresh dropdown shows entry 0, whose value in the visibility dropdown is public.
    assertEquals("public", visibility.getSelectedValue());

    // Picks row 3 and presses OK; both the value and the shown title must then come from index 3
    // of their arrays.
    Phone.choose(visibility, 3);

    assertEquals("friends_family", visibility.getSelectedValue());
    TextView shown = (TextView) visibility.findViewById(R.id.wsradiobuttondropdown_tf_currentvalue);
    assertEquals(uploader.getResources().getStringArray(R.array.dropdown_visibility_titles)[3], shown.getText().toString());
  }

  @Test
  public void settingsEntriesOpenTheirAddresses() {
    WSSettingsChanger settings = Robolectric.buildActivity(WSSettingsChanger.class).setup().get();
    ListView list = settings.getListView();
    // Three rows: the general category at position 0, then the donate and website entries at 1 and
    // 2, which the loop below checks.
    assertEquals(3, list.getAdapter().getCount());

    int[][] entries = { { R.string.setting_donate_url_title, R.string.donate_url }, { R.string.setting_website_url_title, R.string.website_url } };
    for (int position = 1; position <= 2; position++) {
      Preference entry = (Preference) list.getAdapter().getItem(position);
      assertEquals(settings.getString(entries[position - 1][0]), entry.getTitle().toString());

      // Clicking a preference that has an intent starts that intent, and the shadow records it as
      // the next started activity.
      list.performItemClick(null, position, position);
      Intent opened = shadowOf(settings).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, opened.getAction());
      assertEquals(settings.getString(entries[position - 1][1]), opened.getDataString());
    }
  }

  @Test
  public void aboutScreenShowsTheAboutMessage() {
    WSAboutScreen about = Robolectric.buildActivity(WSAboutScreen.class).setup().get();
    TextView message = (TextView) about.findViewById(R.id.message);
    assertEquals(about.getString(R.string.about_message), message.getText().toString());
  }

  @Test
  public void uploadProgressSetsTheNotificationsProgressBar() {
    Notification notification = new Notification();
    notification.contentView = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), R.layout.upload_notification);
    // The progress bar is created with a maximum of 200 and then reports 50; the notification's
    // remote views must carry both values to the progress bar.
    new UploadProgressBar(notification, 200).onProgressChanged(50);

    // apply inflates the remote views into real views, so the bar's maximum and progress can be
    // read back.
    ProgressBar bar = (ProgressBar) notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.progress_upload_notification_progress);
    assertEquals(200, bar.getMax());
    assertEquals(50, bar.getProgress());
  }

}
