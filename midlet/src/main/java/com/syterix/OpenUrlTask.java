/*
 * One-shot timer task that hands a tel or http link to the controller and shows an error alert
 * when no handler exists.
 */
package com.syterix;

import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

final class OpenUrlTask extends TimerTask {

  private String url;
  private AppController controller;

  public OpenUrlTask(String url, AppController controller) {
    this.url = url;
    this.controller = controller;
  }

  public final void run() {
    try {
      // When openUrl returns true the application quits; resumeApp is called on both paths.
      if (controller.openUrl(url)) {
        controller.quit();
      }
      controller.resumeApp();
    }
    catch (ConnectionNotFoundException e) {
      e.printStackTrace();
      Alert alert = new Alert("Error", "Operation Not Supported", null, AlertType.ERROR);
      // With a FOREVER timeout the alert stays until dismissed, and the canvas is shown next.
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(controller.getMIDlet()).setCurrent(alert, controller.canvas);
      controller.canvas.setFullScreenMode(true);
    }

  }
}
