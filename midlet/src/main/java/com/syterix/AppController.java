package com.syterix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class controls the different screens and the midlet exit of the application. It has the
 * responsability of initializing the different widgets and showing them to the user.
 */
public final class AppController extends MidletHost {

  /**
   * The thread that runs the canvas.
   */
  private Thread thread;

  /**
   * The application unique canvas.
   */
  TourCanvas canvas = null;


  /**
   * Creates the controller for the given MIDlet.
   *
   * @param midlet The parent MIDlet.
   */
  public AppController(MIDlet midlet) {
    // super is needed to carry the midlet over.
    super(midlet);
  }

  /**
   * Called when the MIDlet is destroyed. Persists the canvas state and clears the display.
   */
  public final void onDestroy() throws MIDletStateChangeException {
    // Assumes showScreen has already created the canvas; state is saved before the display is
    // cleared.
    canvas.saveState();
    Display.getDisplay(this.midlet).setCurrent(null);
  }

  /**
   * Called when the MIDlet pauses. Stops the repaint timer of the canvas.
   */
  public final void onPause() {
    // onPause can arrive before the first showScreen, so the canvas may still be null here.
    if (canvas != null) {
      canvas.cancelIdle();
    }
  }

  /**
   * Method that shows the screen which runs the application.
   */
  public final void showScreen() {

    // The first call builds the store defaults, canvas and thread; later calls only re-show the
    // existing canvas.
    if (canvas == null) {
      boolean recordStoreInitialized = false;
      RecordStore recordStore = null;
      try {
        recordStore = RecordStore.openRecordStore("app.pro", false);
        // The store counts as initialized only with exactly two records: record 1 is the volume
        // and record 2 the wallpaper number, as ListItem reads them.
        if (recordStore.getNumRecords() == 2) {
          recordStoreInitialized = true;
        }

      }
      catch (RecordStoreNotFoundException recordStoreNotFoundException) {
      }
      catch (RecordStoreFullException recordStoreFullException) {
      }
      catch (RecordStoreException recordStoreException) {
      }
      finally {
        if (recordStore != null) {
          try {
            recordStore.closeRecordStore();
          }
          catch (RecordStoreNotOpenException recordStoreNotOpenException) {
          }
          catch (RecordStoreException recordStoreException) {
          }

        }
      }
      // Records are added in this order so that a new store gives id 1 to the volume and id 2 to
      // the wallpaper number.
      if (!recordStoreInitialized) {
        DataOutputStream stream = null;
        try {
          recordStore = RecordStore.openRecordStore("app.pro", true);

          /**
           * Save the volume with a default value;
           */

          int volume = 8;
          // Each value is one 4-byte int from writeInt, the format ListItem reads back with
          // readInt.
          ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
          stream = new DataOutputStream(baos);
          stream.writeInt(volume);
          stream.flush();
          byte[] b = baos.toByteArray();
          recordStore.addRecord(b, 0, b.length);

          // Without the reset, the second record would hold both ints, 8 bytes, instead of only
          // the wallpaper number.
          baos.reset();

          /**
           * Save the wallpaper number
           */

          int wallpaperNumber = 1;
          stream.writeInt(wallpaperNumber);
          stream.flush();
          b = baos.toByteArray();
          recordStore.addRecord(b, 0, b.length);

        }
        catch (RecordStoreFullException recordStoreFullException) {
          recordStoreFullException.printStackTrace();
        }
        catch (RecordStoreNotFoundException recordStoreNotFoundException) {
          recordStoreNotFoundException.printStackTrace();
        }
        catch (RecordStoreNotOpenException recordStoreNotOpenException) {
          recordStoreNotOpenException.printStackTrace();
        }
        catch (RecordStoreException recordStoreException) {
          recordStoreException.printStackTrace();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        finally {
          if (recordStore != null) {
            try {
              recordStore.closeRecordStore();
            }
            catch (RecordStoreNotOpenException recordStoreNotOpenException) {
            }
            catch (RecordStoreException recordStoreException) {
            }
          }
          if (stream != null) {
            try {
              // Close the output stream:
              stream.close();
            }
            catch (IOException ioe) {
            }
          }
        }
      }

      try {
        canvas = new TourCanvas(this);

      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      // Full-screen mode is set before layout, because a Canvas reports a larger size once it is
      // full screen.
      canvas.setFullScreenMode(true);


      canvas.layoutScreen();
      canvas.startIdle();

      Display.getDisplay(midlet).setCurrent(canvas);

      try {
        // The canvas runs on its own thread. If that thread cannot start, state is saved and the
        // MIDlet exits.
        thread = new Thread(canvas);
        thread.start();
      }
      catch (Error error) {
        // The thread could not be started: shut the application down.
        try {
          onDestroy();
        }
        catch (MIDletStateChangeException e) {
          e.printStackTrace();
        }
        exitApp();
      }

    }
    else {
      // Coming back after a pause: reapply full-screen mode and restart the idle timer that
      // onPause cancelled.
      canvas.setFullScreenMode(true);
      canvas.startIdle();
      Display.getDisplay(midlet).setCurrent(canvas);
    }
  }

  /**
   * Open a web browser if available to display a web page.
   *
   * @param linkType The type of link. Either a url or a tel value.
   * @param url      The link to point.
   */
  public final void openLink(int linkType, String url) {
    if (linkType == 2) {
      StringBuffer stringBuffer = new StringBuffer("tel:");
      int size = url.length();
      for (int i = 0; i < size; i++) {
        char currentChar;
        if ((currentChar = url.charAt(i)) != ' ') {
          stringBuffer.append(currentChar);
        }
      }
      url = stringBuffer.toString();
    }

    else {
      if (!url.startsWith("http://")) {
        url = "http://" + url;
      }
    }

    // The platform request runs on a separate timer thread, so this call returns at once.
    OpenUrlTask task = new OpenUrlTask(url, this);
    Timer timer = new Timer();
    timer.schedule(task, 0L);
  }

  /**
   * Stops the application and exits the MIDlet.
   */
  public final void quit() {
    // Any failure in onDestroy is swallowed so that exitApp always runs.
    try {
      onDestroy();
    }
    catch (Throwable throwable) {
    }
    exitApp();
  }

  /**
   * Get the user MIDlet.
   *
   * @return Return the user midlet.
   */
  public final MIDlet getMIDlet() {
    return midlet;
  }


}
