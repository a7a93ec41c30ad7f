package com.syterix;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class CuellarMIDlet extends MIDlet {

  /**
   * The controller of all screens of the MIDlet.
   */
  private MidletHost controller;

  /**
   * Called when the MIDlet is destroyed. Lets the controller persist its state.
   *
   * @param unconditional Whether the MIDlet must be destroyed.
   * @throws MIDletStateChangeException If the controller refuses the state change.
   */
  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    controller.onInit();
  }

  /**
   * Called when the MIDlet is paused.
   */
  protected void pauseApp() {
    controller.onDispose();
  }

  /**
   * Called when the MIDlet is started or resumed. The controller is created on the first call.
   */
  protected void startApp() {
    if (controller == null) {
      // Selects the controller implementation; only the second one is built.
      int controllerType = 2;
      MidletHost created = null;
      switch (controllerType) {
        case 1:
          created = new unnamed.MainMenu(this);
          break;
        case 2:
          created = new AppController(this);
          break;
        default:
          break;
      }

      created.showScreen();
      controller = created;
    }
    else {
      controller.showScreen();
    }
  }
}
