/*
 * Callback that receives each new progress value as a long.
 */
package org.tornerex.android.event;

public interface WSProgressInterface {

  public void onProgressChanged(long progress);

}
