/*
 * Hands the MIDlet lifecycle to a MidletHost screen. The first startApp builds and stores the main
 * screen, and later calls re-show it. showMenu shows a fresh menu host and pauses the stored one.
 * destroyApp and pauseApp dereference the stored screen, so startApp must have run first.
 */
package com.syterix;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainMenu;

public class CuellarMIDlet extends MIDlet {

  private MidletHost screen;

  public CuellarMIDlet() {
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    screen.onDestroy();
  }

  protected void pauseApp() {
    screen.onPause();
  }

  protected void startApp() {
    if (screen == null) {
      screen = createScreen(2);
    } else {
      screen.showScreen();
    }
  }


  public final void resumeScreen() throws MIDletStateChangeException {
    screen.showScreen();
  }


  public final void showMenu() throws MIDletStateChangeException {
    createScreen(1);
    if (screen != null) {
      screen.onPause();
    }
  }

  // 1 creates the selection menu, 2 the main screen; the new screen is started but not stored
  private MidletHost createScreen(int screenType) {
    MidletHost nextScreen = null;
    switch (screenType) {
      case 1:
        nextScreen = new MainMenu(this);
        break;
      case 2:
        nextScreen = new AppController(this);
        break;
    }
    // Any screenType other than 1 or 2 leaves nextScreen null, so this call throws
    // NullPointerException.
    nextScreen.showScreen();
    return nextScreen;
  }
}
