package com.syterix;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet Host abstract super-class.
 *
 */
public abstract class MidletHost {

  /**
   * The hosting MIDlet; every lifecycle request below is delegated to it.
   */
  protected MIDlet midlet;

  /**
   * Called whenever the application is destroyed.
   */
  public abstract void onDestroy() throws MIDletStateChangeException;

  /**
   * Called whenever the application pauses.
   */
  public abstract void onPause();

  /**
   * Switch to first MIDlet display.
   */
  public abstract void showScreen();

  /**
   * notifyDestroyed does not call destroyApp, so callers run onDestroy themselves before this.
   */
  public final void exitApp() {
    midlet.notifyDestroyed();
  }

  public MidletHost(final MIDlet host) {
    midlet = host;
  }

  public final void resumeApp() {
    midlet.resumeRequest();
  }

  /**
   * Returns true when the platform needs the MIDlet to exit before it can handle the URL.
   */
  public final boolean openUrl(final String url) throws ConnectionNotFoundException {
    return midlet.platformRequest(url);
  }
}
