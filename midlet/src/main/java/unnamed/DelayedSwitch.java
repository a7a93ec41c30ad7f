package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

        /**
         * Shows a canvas with the given background image at once; a new thread then sleeps two
         * seconds and switches the display to the given screen. Constructing the object starts the
         * whole sequence.
         */
        public final class DelayedSwitch implements Runnable {

          private Display display;
          private Displayable nextScreen;

          public DelayedSwitch(Image backgroundImage, Display display, Displayable screen) {
            this.display = display;
            this.nextScreen = screen;

              this.display.setCurrent(new TiledImageCanvas(backgroundImage));
              Thread thread = new Thread(this);
              thread.start();
          }

          public final void run() {
            try {
              Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.display.setCurrent(this.nextScreen);
          }
        }
