package org.tornerex.android.event.listener;

import android.view.View;

import org.tornerex.android.event.WSViewClickableInterface;

/**
 * Hands the clicks of the views it is set on to a WSViewClickableInterface.
 */
public class WSViewClickableListener implements View.OnClickListener {

  WSViewClickableInterface clickable;

  public WSViewClickableListener(WSViewClickableInterface clickable) {
    this.clickable = clickable;
  }

  @Override
  public void onClick(View view) {
    clickable.onClick(view);
  }

}
