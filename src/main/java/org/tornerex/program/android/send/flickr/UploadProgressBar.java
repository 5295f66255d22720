/*
 * Moves the progress bar in a notification's content view to each reported progress value,
 * measured against the maximum fixed when the object is built.
 */
package org.tornerex.program.android.send.flickr;

import android.app.Notification;

import org.tornerex.android.event.WSProgressInterface;

public class UploadProgressBar implements WSProgressInterface {

  int maximum = 0;

  Notification notification;

  public UploadProgressBar(Notification notification, int maximum) {
    this.notification = notification;
    this.maximum = maximum;
  }

  @Override
  public void onProgressChanged(long progress) {
    notification.contentView.setProgressBar(R.id.progress_upload_notification_progress, maximum, (int) progress, false);
  }

}
