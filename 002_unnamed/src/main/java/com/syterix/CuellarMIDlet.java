package com.syterix;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainMenu;

public class CuellarMIDlet extends MIDlet {

  private Screen screen;

  public CuellarMIDlet() {
  }

  protected void destroyApp(boolean unconditional) {
    screen.onDestroy();
  }

  protected void pauseApp() {
    screen.onPause();
  }

  protected void startApp() {
    if (screen == null) {
      screen = createScreen(2);
    } else {
      screen.onStart();
    }
  }


  public final void resumeScreen() throws MIDletStateChangeException {
    screen.onStart();
  }


  public final void showMenu() {
    createScreen(1);
    if (screen != null) {
      screen.onPause();
    }
  }

  // 1 creates the selection menu, 2 the main screen; the new screen is started but not stored
  private Screen createScreen(int platformRequestValue) {
    Screen nextScreen = null;
    switch (platformRequestValue) {
      case 1:
        nextScreen = new MainMenu(this);
        break;
      case 2:
        nextScreen = new MidletHost(this);
        break;
    }
    nextScreen.onStart();
    return nextScreen;
  }
}
