/*
 * Uploads one photo per start request in the background and reports progress through status-bar
 * notifications. onStartCommand stores the start intent and start id in fields, then
 * runUploadPhotoTask builds an UploadPhotoTask whose field initializers copy those two values when
 * it is constructed. The task's doInBackground reads the photo URI and upload options from the
 * intent extras, loads the image bytes, posts the started notification, calls
 * FlickrQuery.uploadPhoto, posts success or failure, and ends with stopSelf(startId). onCreate
 * must run before any notification is shown, because it sets the notification manager that
 * showNotification uses.
 */
package org.tornerex.program.android.send.flickr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.io.InputStream;

import org.tornerex.android.Language;
import org.tornerex.android.R;

public class FlickrUploadService extends Service {

   /**
    * All notifications are posted under this one id, so started, success and failure replace each
    * other. The other three values are the type codes that showNotification accepts.
    */
   public static int FLICKR_NOTIFICATION = 0;
   public static int NOTIFICATION_UPLOAD_STARTED = 1;
   public static int NOTIFICATION_UPLOAD_SUCCESS = 2;
   public static int NOTIFICATION_UPLOAD_FAILURE = 3;

   // Binder given to clients
   private final IBinder binder = new FlickrUploadServiceBinder();
   /**
    * Set only in onCreate; showNotification uses it without a null check.
    */
   NotificationManager notificationManager;
   /**
    * Overwritten by each onStartCommand and read once, when an UploadPhotoTask is constructed.
    */
   Intent uploadIntent;
   int uploadStartId;

   /**
    * Every client gets the same binder; its getService returns this service instance.
    */
   @Override
   public IBinder onBind(Intent intent) {
      return binder;
   }


   @Override
   public void onCreate() {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
   }


   @Override
   public void onDestroy() {
   }


   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Each task keeps the intent and start id stored here when it is created, so overlapping
      // starts each upload their own photo.
      uploadIntent = intent;
      uploadStartId = startId;
      runUploadPhotoTask();
      // With START_NOT_STICKY, Android does not recreate the service after its process is killed
      // unless new start requests are pending.
      return START_NOT_STICKY;
   }


   /**
    * Looks up the icon and localized texts for the type, then posts the notification and returns
    * it. For example, type 2 uses the upload-done icon with the success texts. Any other type
    * returns null and posts nothing.
    */
   public Notification showNotification(int type) {
      int iconID = 0;
      String tickerText = null;
      String contentTitle = null;
      String contentText = null;
      Intent notificationIntent = new Intent();

      long when = System.currentTimeMillis();

      if (type == NOTIFICATION_UPLOAD_STARTED) {
         iconID = android.R.drawable.stat_sys_upload;
         tickerText = Language.get(R.string.notification_upload_started_ticker_text);
         contentTitle = Language.get(R.string.notification_upload_started_title);
         contentText = Language.get(R.string.notification_upload_started_long_text);
      }
      else if (type == NOTIFICATION_UPLOAD_SUCCESS) {
         iconID = android.R.drawable.stat_sys_upload_done;
         tickerText = Language.get(R.string.notification_upload_success_ticker_text);
         contentTitle = Language.get(R.string.notification_upload_success_title);
         contentText = Language.get(R.string.notification_upload_success_long_text);
      }
      else if (type == NOTIFICATION_UPLOAD_FAILURE) {
         iconID = android.R.drawable.stat_notify_error;
         tickerText = Language.get(R.string.notification_upload_failure_ticker_text);
         contentTitle = Language.get(R.string.notification_upload_failure_title);
         contentText = Language.get(R.string.notification_upload_failure_long_text);
      }
      else {
         return null;
      }

      // Removes whatever notification is in the shared slot before the new one is posted.
      notificationManager.cancel(FLICKR_NOTIFICATION);

      Notification notification = new Notification(iconID, tickerText, when);

      PendingIntent contentIntent = null;
      try {
         // The pending intent wraps an empty Intent. If creating it throws
         // IllegalArgumentException, contentIntent stays null.
         contentIntent = PendingIntent.getActivity(this, 0,
               notificationIntent, 0);
      }
      catch (IllegalArgumentException e) {
         // the notificationIntent may be invalid, so the notification is shown without one
      }
      notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);

      notificationManager.notify(FLICKR_NOTIFICATION, notification);
      return notification;

   }


   public void runUploadPhotoTask() {
      new UploadPhotoTask().execute();
   }


   public class FlickrUploadServiceBinder extends Binder {
      FlickrUploadService getService() {
         // Return this instance so clients can call public methods
         return FlickrUploadService.this;
      }
   }


   /**
    * The field initializers run in the constructor, on the thread that calls runUploadPhotoTask,
    * and capture the service's current intent and start id.
    */
   protected class UploadPhotoTask extends AsyncTask<Object,Object,Object> {

      Bitmap thumbnailBitmap = null;
      /**
       * This field shadows the service's field of the same name, so later starts cannot change it.
       */
      Intent uploadIntent = FlickrUploadService.this.uploadIntent;
      int startId = uploadStartId;


      @Override
      protected Object doInBackground(Object... arguments) {
         Uri photoUrl = uploadIntent.getParcelableExtra("photoUrl");
         String title = uploadIntent.getStringExtra("title");
         String description = uploadIntent.getStringExtra("description");
         String tags = uploadIntent.getStringExtra("tags");
         String visibility = uploadIntent.getStringExtra("visibility");
         String safety = uploadIntent.getStringExtra("safety");
         String contentType = uploadIntent.getStringExtra("contentType");

         // load the selected image into memory
         byte[] photoData = null;
         // If opening or reading the stream throws, photoData stays null. The started notification
         // and the upload call still follow.
         try {
            ContentResolver cr = getContentResolver();
            InputStream is = cr.openInputStream(photoUrl);
            photoData = FlickrUploader.readLocalPhoto(is);
         }
         catch (Throwable t) {
         }

         // Notifications are posted from the background thread, before the upload and after it
         // returns.
         showNotification(NOTIFICATION_UPLOAD_STARTED);

         // this is going to take some time (maybe)
         boolean success = FlickrQuery.uploadPhoto(photoData,title,description,tags,visibility,safety,contentType);

         if (success) {
            showNotification(NOTIFICATION_UPLOAD_SUCCESS);
         }
         else {
            showNotification(NOTIFICATION_UPLOAD_FAILURE);
         }

         // stopSelf(startId) leaves the service running if another start arrived while this upload
         // ran.
         stopSelf(startId);
         return true;
      }


      @Override
      protected void onPostExecute(Object result) {
      }

   }

}
