/*
 * Shows a canvas with the given image, then on a new thread waits 5 ms and calls resumeScreen on
 * the MIDlet, which must be a CuellarMIDlet; any other MIDlet raises an uncaught
 * ClassCastException in that thread.
 */
package unnamed;

import com.syterix.CuellarMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SplashLauncher implements Runnable {

  private Display display;
  private MIDlet midlet;

  public SplashLauncher(Image backgroundImage, MIDlet midlet) {
    this.display = Display.getDisplay(midlet);
    this.midlet = midlet;
      this.display.setCurrent(new TiledImageCanvas(backgroundImage));
      Thread thread = new Thread(this);
      thread.start();      
  }
  

  public final void run() {
      try {
        Thread.sleep(5);
      } catch (Exception e) {
          e.printStackTrace();
      }
      try {
          ((CuellarMIDlet) this.midlet).resumeScreen();
      } catch (MIDletStateChangeException e) {
          e.printStackTrace();
      }
    }
}
