/*
 * Tests the tour canvas through Phone: the cover and the first record store, Salir ending the
 * MIDlet, menu cursor wrapping, stepping through a room's stops, text scroll limits, and pause,
 * start and destroy. Screen states come from the screenState byte. As the assertions show, the
 * cover is 7, the menu is 8, and opened rooms show 0 or 1.
 */
package com.syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TourTest {

  private static TourStop stop(TourCanvas canvas, String room) throws Exception {
    // Each room keeps its stops in an array field, and stopIndex picks the current stop.
    return ((TourStop[]) Phone.get(canvas, room))[(Byte) Phone.get(canvas, "stopIndex")];
  }

  @Test
  public void firstStartShowsTheCoverAndSetsUpTheRecordStore() throws Exception {
    TourCanvas canvas = Phone.start();
    assertSame(canvas, Phone.current());
    assertEquals(7, Phone.state(canvas));
    // Record 1 holds the volume in bars (8 means level 80), and record 2 holds the wallpaper
    // index, starting at 1.
    assertEquals(8, Phone.record(1));
    assertEquals(1, Phone.record(2));
    assertNotNull(Phone.get(canvas, "coverImage"));
  }

  @Test
  public void salirSavesTheWallpaperAndEndsFromCoverAndMenu() throws Exception {
    // Round 0 presses Salir on the cover, and round 1 presses it on the menu; start() launches the
    // MIDlet again each round.
    for (int presses = 0; presses < 2; presses++) {
      Phone.start();
      Phone.setRecord(2, 5);
      for (int i = 0; i < presses; i++) {
        Phone.press(Canvas.FIRE);
      }
      Phone.press(Canvas.LEFT);
      // Record 2 was set to 5 just before, and Salir writes 1 back.
      assertEquals(1, Phone.record(2));
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof CuellarMIDlet);
    }
  }

  @Test
  public void menuFrameWrapsAndRowsOpenTheRooms() throws Exception {
    TourCanvas canvas = Phone.start();
    Phone.press(Canvas.FIRE);
    assertEquals(8, Phone.state(canvas));
    // UP from row 0 wraps to row 2, and DOWN from row 2 wraps back to 0.
    Phone.press(Canvas.UP);
    assertEquals(2, (byte) (Byte) Phone.get(canvas, "menuCursor"));
    Phone.press(Canvas.DOWN);
    assertEquals(0, (byte) (Byte) Phone.get(canvas, "menuCursor"));
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertEquals(1, Phone.state(canvas));
    Phone.press(Canvas.FIRE);
    // FIRE in the room returns to the menu and keeps the cursor on row 1.
    assertEquals(8, Phone.state(canvas));
    assertEquals(1, (byte) (Byte) Phone.get(canvas, "menuCursor"));
    // (88, 50) lies on the 176 by 220 screen that Phone paints; the tap opens the room in state 0.
    Phone.tap(88, 50);
    assertEquals(0, Phone.state(canvas));
  }

  @Test
  public void roomsStepThroughTheirStopsAndWrap() throws Exception {
    TourCanvas canvas = Phone.openRoom(0);
    int firstPhoto = Phone.pixel(Phone.screen(), 130, 150);
    // LEFT from the first stop wraps to the last one, titled Ambito 5. RIGHT then returns to the
    // first photo, and another RIGHT changes it.
    Phone.press(Canvas.LEFT);
    Phone.screen();
    assertEquals("Ambito 5", stop(canvas, "stopsA").getTitle());
    Phone.press(Canvas.RIGHT);
    assertEquals(firstPhoto, Phone.pixel(Phone.screen(), 130, 150));
    Phone.press(Canvas.RIGHT);
    assertNotEquals(firstPhoto, Phone.pixel(Phone.screen(), 130, 150));
    assertEquals("Ambito 1", stop(canvas, "stopsA").getTitle());

    canvas = Phone.openRoom(1);
    Phone.press(Canvas.LEFT);
    Phone.screen();
    assertEquals("Ambito 8", stop(canvas, "stopsB").getTitle());
    Phone.press(Canvas.RIGHT);
    Phone.screen();
    assertEquals("/t_pista_1.awb", stop(canvas, "stopsB").getMediaPath());
  }

  @Test
  public void textViewScrollsWithinTheStopsLines() throws Exception {
    TourCanvas canvas = Phone.openRoom(0);
    // DOWN in a room opens the text view (subMode 1); UP at the top keeps the scroll at 0.
    Phone.press(Canvas.DOWN);
    assertEquals(1, (byte) (Byte) Phone.get(canvas, "subMode"));
    Phone.press(Canvas.UP);
    assertEquals(0, (byte) (Byte) Phone.get(canvas, "textScroll"));
    for (int i = 0; i < 12; i++) {
      Phone.press(Canvas.DOWN);
    }
    // Each DOWN lowers the scroll by one, so it stops at -9 (written 10 - 19) after nine of the
    // twelve presses; the following UP raises it by one.
    assertEquals(10 - 19, (byte) (Byte) Phone.get(canvas, "textScroll"));
    Phone.press(Canvas.UP);
    assertEquals(10 - 19 + 1, (byte) (Byte) Phone.get(canvas, "textScroll"));
    // FIRE leaves the text view and returns to the room, state 0.
    Phone.press(Canvas.FIRE);
    assertEquals(0, (byte) (Byte) Phone.get(canvas, "subMode"));
    assertEquals(0, Phone.state(canvas));
  }

  @Test
  public void pauseStopsTheTimerStartShowsTheSameScreenDestroySaves() throws Exception {
    TourCanvas canvas = Phone.start();
    Phone.press(Canvas.FIRE);
    assertNotNull(Phone.get(canvas, "idleTimer"));
    MIDletBridge.getMIDletAccess().pauseApp();
    // pauseApp drops the idle timer, and startApp shows the same canvas, still in the menu.
    assertNull(Phone.get(canvas, "idleTimer"));
    MIDletBridge.getMIDletAccess().startApp();
    assertSame(canvas, Phone.current());
    assertEquals(8, Phone.state(canvas));

    int jpg = Phone.pixel(Phone.screen(), 88, 150);
    // Running an UpdateTask directly changes the pixel at (88, 150) on the menu without waiting
    // for the timer.
    new UpdateTask(canvas).run();
    assertNotEquals(jpg, Phone.pixel(Phone.screen(), 88, 150));

    Phone.setRecord(2, 5);
    MIDletBridge.getMIDletAccess().destroyApp(true);
    // destroyApp saves the wallpaper, writing 1 over the 5 set just before.
    assertEquals(1, Phone.record(2));
  }
}
