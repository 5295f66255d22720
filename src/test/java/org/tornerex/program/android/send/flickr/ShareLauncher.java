package org.tornerex.program.android.send.flickr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays the phone. It starts the Flickr stand-in, shares the photo given by
 * -Dphoto with the app, opens each activity that the app asks for and prints the text of each
 * screen. It types and taps nothing. Run by the README's start command; the tests leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncher {

  @Test
  public void start() throws Exception {
    Phone.flickr();
    System.out.println("Flickr stand-in at " + System.getProperty("flickr.url"));
    Activity screen = Phone.share(new File(System.getProperty("photo"))).get();
    Phone.settle();
    print(screen);

    Intent next;
    while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
      screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
      Phone.settle();
      print(screen);
    }
  }

  static void print(Activity screen) {
    System.out.println("== " + screen.getClass().getSimpleName());
    print(screen.getWindow().getDecorView());
  }

  static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView field = (TextView) view;
      CharSequence text = field.getText().length() > 0 ? field.getText() : field.getHint();
      if (text != null && text.length() > 0) {
        System.out.println("   " + text);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }

}
