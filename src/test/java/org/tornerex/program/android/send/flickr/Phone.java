package org.tornerex.program.android.send.flickr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import flickr.FlickrServer;

/**
 * Plays the phone (and, where a test asks, the person) for the app under Robolectric: it starts the
 * Flickr stand-in once, shares photos with the app, opens what the app asks for and waits for its
 * background tasks.
 */
public class Phone {

  static FlickrServer flickr;

  static ExecutorService threads = Executors.newCachedThreadPool();

  static AtomicInteger running = new AtomicInteger();

  /**
   * Starts the stand-in and points the app at it; before GlobalConstants is first read. Then counts
   * the app's AsyncTasks, which still run on real threads, so that settle can wait for them.
   */
  public static FlickrServer flickr() throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      running.incrementAndGet();
      threads.execute(() -> {
        try {
          task.run();
        }
        finally {
          running.decrementAndGet();
        }
      });
    });
    if (flickr == null) {
      flickr = new FlickrServer(GlobalConstants.API_KEY, GlobalConstants.SHARED_SECRET, GlobalConstants.CALLBACK_URL);
      System.setProperty("flickr.url", flickr.start());
    }
    return flickr;
  }

  public static File writePhoto(File folder) throws Exception {
    File photo = new File(folder, "photo.jpg");
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    return photo;
  }

  /**
   * Sends the app a share of the photo, as a gallery app does.
   */
  public static ActivityController<FlickrUploader> share(File photo) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("image/jpeg");
    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
    return Robolectric.buildActivity(FlickrUploader.class, share).setup();
  }

  /**
   * Opens the activity that the given one asked for with startActivityForResult.
   */
  public static <T extends Activity> ActivityController<T> openRequested(Activity from, Class<T> type) {
    IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
    return Robolectric.buildActivity(type, request.intent).setup();
  }

  /**
   * Hands the finished activity's result back to the one that asked for it.
   */
  public static void returnResult(Activity from, Activity to) {
    shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    settle();
  }

  /**
   * The person taps the dropdown, picks the item in its dialog and presses OK.
   */
  public static void choose(View dropdown, int item) {
    dropdown.performClick();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(dialog).clickOnItem(item);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
  }

  /**
   * The person signs in at the stand-in's page as username; returns where Flickr sends the browser.
   */
  public static String signIn(String page, String username) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(page + "&username=" + username).openConnection();
    connection.setInstanceFollowRedirects(false);
    connection.getResponseCode();
    return connection.getHeaderField("Location");
  }

  /**
   * Waits for the AsyncTasks and runs what they post to the main thread.
   */
  public static void settle() {
    try {
      do {
        shadowOf(Looper.getMainLooper()).idle();
        while (running.get() > 0) {
          Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
      } while (running.get() > 0);
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

}
