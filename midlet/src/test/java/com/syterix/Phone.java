package com.syterix;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet in MicroEmulator, in the test's own JVM, as a phone user would.
 */
final class Phone {

  private Phone() {
  }

  /**
   * Starts the MIDlet as the emulator does, or again as its launcher does once it has ended.
   *
   * @return the tour's canvas, on the cover screen.
   */
  static TourCanvas start() throws Exception {
    // The first call starts the emulator in a daemon thread with records kept only in memory;
    // later calls restart the MIDlet in the same emulator.
    if (MIDletBridge.getMicroEmulator() == null) {
      Thread emulator = new Thread(() -> Headless.main(new String[] {
          "--usesystemclassloader", "--rms", "memory", "com.syterix.CuellarMIDlet"}));
      emulator.setDaemon(true);
      emulator.start();
    }
    else {
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    // State 7 is the cover.
    TourCanvas canvas = await(() -> current() instanceof TourCanvas && state((TourCanvas) current()) == 7
        ? (TourCanvas) current() : null);
    // The controller runs the canvas once in a thread of its own as it starts; keys come after that.
    ((Thread) await(() -> get(get(canvas, "controller"), "thread"))).join();
    return canvas;
  }

  /** Starts the MIDlet and opens the main menu's row at the given index from the cover. */
  static TourCanvas openRoom(int row) throws Exception {
    TourCanvas canvas = start();
    press(Canvas.FIRE);
    for (int i = 0; i < row; i++) {
      press(Canvas.DOWN);
    }
    press(Canvas.FIRE);
    // Waits for one paint on the event thread, so the room has been painted when this returns.
    screen();
    return canvas;
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    // Gives null while no MIDlet or display is running, for example after the MIDlet has ended.
    return access == null || access.getDisplayAccess() == null ? null : display().getCurrent();
  }

  /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE...). */
  static void press(int gameAction) throws Exception {
    // Throws ClassCastException if the current screen is not a Canvas.
    key(((Canvas) current()).getKeyCode(gameAction));
  }

  /** Presses and releases a key by its code. */
  static void key(int keyCode) throws Exception {
    // Taken before the key, so flush stops waiting if the key ends the MIDlet.
    Object midlet = MIDletBridge.getCurrentMIDlet();
    DisplayAccess access = display();
    access.keyPressed(keyCode);
    access.keyReleased(keyCode);
    flush(access, midlet);
  }

  static void tap(int x, int y) throws Exception {
    Object midlet = MIDletBridge.getCurrentMIDlet();
    DisplayAccess access = display();
    access.pointerPressed(x, y);
    access.pointerReleased(x, y);
    flush(access, midlet);
  }

  /** Waits until the events sent so far have been handled, or the MIDlet has ended. */
  private static void flush(DisplayAccess access, Object midlet) throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    access.getDisplay().callSerially(done::countDown);
    // The callback runs after the queued events. The 20 ms polls also end the wait if the MIDlet
    // has ended and will never run it.
    await(() -> done.await(20, TimeUnit.MILLISECONDS) || MIDletBridge.getCurrentMIDlet() != midlet);
  }

  /** Opens Descargas from the cover through the tour's main menu and gives its list. */
  static List descargas() throws Exception {
    press(Canvas.FIRE);
    // UP from the first row wraps to the last row, Descargas.
    press(Canvas.UP);
    press(Canvas.FIRE);
    return await(() -> current() instanceof List ? (List) current() : null);
  }

  /** Chooses an entry of a list. */
  static void select(List list, int index) {
    list.setSelectedIndex(index, true);
    // setSelectedIndex alone does not notify the listener; the select command is sent as the
    // phone's select key would send it.
    display().commandAction(List.SELECT_COMMAND, list);
  }

  /** Waits for the alert whose text starts so and dismisses it. */
  static void dismiss(String text) throws Exception {
    Alert alert = await(() -> current() instanceof Alert && ((Alert) current()).getString().startsWith(text)
        ? (Alert) current() : null);
    display().commandAction(Alert.DISMISS_COMMAND, alert);
    // Returns only once the alert has left the screen.
    await(() -> current() != alert);
  }

  /**
   * Starts the stand-in audio-guide server on a free port, where the phone's Bluetooth requests then go.
   *
   * @return what the server prints.
   */
  static BufferedReader server() throws Exception {
    int port;
    // The free port is found by binding port 0 and releasing it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Set here for the Connection in this JVM and passed with -D to the server's own JVM.
    System.setProperty("audioguide.port", String.valueOf(port));
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "-Daudioguide.port=" + port, "stubs.AudioGuideServer").start();
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
    // Skips the startup line, so the reader gives only the requests.
    out.readLine();
    return out;
  }

  /** Paints the current screen as the phone would. */
  static Image screen() throws Exception {
    // The screen size of the emulated phone.
    Image image = Image.createImage(176, 220);
    CountDownLatch done = new CountDownLatch(1);
    display().getDisplay().callSerially(() -> {
      display().paint(image.getGraphics());
      done.countDown();
    });
    // Returns after at most 10 s, even if the paint has not run.
    done.await(10, TimeUnit.SECONDS);
    return image;
  }

  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is dropped, so only the colour is compared.
    return rgb[0] & 0xFFFFFF;
  }

  /** Waits up to ten seconds for the probe to give something other than null or false. */
  static <T> T await(Callable<T> probe) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      T value = probe.call();
      // Boolean.TRUE or any other non-null value ends the wait.
      if (value != null && !Boolean.FALSE.equals(value)) {
        return value;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }

  /** Reads a field that the program keeps to itself. */
  static Object get(Object owner, String name) throws Exception {
    // A Class reads a static field. Fields are searched up the superclasses, and
    // NoSuchFieldException is thrown once Object is passed.
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    while (true) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
      }
      catch (NoSuchFieldException e) {
        type = type.getSuperclass();
        if (type == null) {
          throw e;
        }
      }
    }
  }

  static int state(TourCanvas canvas) throws Exception {
    return (Byte) get(canvas, "screenState");
  }

  /** Writes an int record of the store "app.pro". */
  static void setRecord(int id, int value) throws Exception {
    RecordStore store = RecordStore.openRecordStore("app.pro", false);
    // Big-endian, the layout that readInt in record expects: 5 becomes {0, 0, 0, 5}. The store and
    // the record must already exist.
    store.setRecord(id, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, 0, 4);
    store.closeRecordStore();
  }

  /** Reads an int record of the store "app.pro". */
  static int record(int id) throws Exception {
    RecordStore store = RecordStore.openRecordStore("app.pro", false);
    try {
      return new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readInt();
    }
    finally {
      // Closed even when the record cannot be read.
      store.closeRecordStore();
    }
  }
}
