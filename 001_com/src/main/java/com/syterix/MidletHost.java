package com.syterix;

import javax.microedition.midlet.MIDlet;

/**
 * MIDlet Host abstract super-class.
 *
 */
public abstract class MidletHost {

  protected MIDlet midlet;

  /**
   * Called whenever the application starts.
   */
  public abstract void onInit();

  /**
   * Called whenever the application ends.
   */
  public abstract void onDispose();

  /**
   * Switch to first MIDlet display.
   */
  public abstract void showScreen();

  public final void exitApp() {
    midlet.notifyDestroyed();
  }

  public MidletHost(final MIDlet host) {
    midlet = host;
  }

  public final void resumeApp() {
    midlet.resumeRequest();
  }

  public final boolean openUrl(final String url) {
    return midlet.platformRequest(url);
  }
}
