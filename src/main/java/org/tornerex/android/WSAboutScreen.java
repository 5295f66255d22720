package org.tornerex.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's icon, name and about message, all given by the about layout.
 */
public class WSAboutScreen extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
  }

}
