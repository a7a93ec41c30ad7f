/*
 * Tests audio on a stop of the first room by driving the MIDlet through Phone. The star key and
 * the play button start the track. The on-screen and arrow volume controls move the level in steps
 * of ten. A source that can't be opened raises the audio alert. SoundPlayer's worker must not lose
 * a command sent while it is busy. Player state is read from private fields by reflection, so
 * renaming them breaks these tests.
 */
package com.syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class AudioTest {

  /** Opens the first stop of Sala 1 and gives its play button. */
  private static PlayButton openStop() throws Exception {
    // Row 0 means openRoom presses FIRE twice with no DOWN between, landing on the room's first
    // stop.
    return (PlayButton) Phone.get(Phone.openRoom(0), "playButton");
  }

  /** Waits until the track plays and gives the level its player was set to. */
  private static int playingLevel() throws Exception {
    // sharedPlayer is static, so the class itself is passed and Phone.get reads the field with a
    // null owner.
    Object sound = Phone.get(PlayButton.class, "sharedPlayer");
    // The null check comes first because getState would throw on a null player; await polls every
    // 20 ms for up to ten seconds.
    Phone.await(() -> Phone.get(sound, "player") != null
        && ((Player) Phone.get(sound, "player")).getState() == Player.STARTED);
    return ((VolumeControl) Phone.get(sound, "volumeControl")).getLevel();
  }

  private static boolean enabled(Object widget) throws Exception {
    return (Boolean) Phone.get(widget, "enabled");
  }

  /** Taps the middle of a widget. */
  private static void tap(Object widget) throws Exception {
    HitBox box = (HitBox) Phone.get(widget, "bounds");
    // Taps the centre: a box at left 10 with width 30 gives x = 10 + 15 = 25.
    Phone.tap(box.getLeft() + box.getWidth() / 2, box.getTop() + box.getHeight() / 2);
  }

  @Test
  public void starPlaysTheTrackToItsEnd() throws Exception {
    PlayButton button = openStop();
    TourCanvas canvas = (TourCanvas) Phone.current();
    Phone.key(Canvas.KEY_STAR);
    assertSame(Phone.get(button, "stopImage"), button.getImage());
    assertTrue((Boolean) Phone.get(Phone.get(canvas, "volumeBar"), "visible"));
    assertFalse(enabled(Phone.get(canvas, "leftButton")));
    // The clock starts only once the player is STARTED. The Manager on the test class path plays
    // AMR-WB silently for the clip's real length, so more than 2500 ms must pass before the play
    // image returns.
    playingLevel();
    long started = System.currentTimeMillis();
    Phone.await(() -> Phone.get(button, "playImage") == button.getImage());
    assertTrue(System.currentTimeMillis() - started > 2500);
    assertTrue(enabled(Phone.get(canvas, "leftButton")));
    assertTrue(enabled(Phone.get(canvas, "rightButton")));
  }

  @Test
  public void volumeStaysWithinTenBarsAndIsReadBackAtTheNextStart() throws Exception {
    PlayButton button = openStop();
    SoftButton up = (SoftButton) Phone.get(Phone.current(), "volumeUpButton");
    HitBox box = (HitBox) Phone.get(up, "bounds");
    // Before playback the screen pixel at the button's bounds differs from the icon's own pixel,
    // so the button isn't painted yet.
    assertNotEquals(Phone.pixel(up.getImage(), 10, 10),
        Phone.pixel(Phone.screen(), box.getLeft() + 10, box.getTop() + 10));
    tap(button);
    // 80 is the level read on first start; each volume-up tap adds 10 and each volume-down tap
    // takes 10 away.
    assertEquals(80, playingLevel());
    tap(up);
    assertEquals(90, playingLevel());
    tap(Phone.get(Phone.current(), "volumeDownButton"));
    assertEquals(80, playingLevel());
    // From 80, three UP presses give 90, 100 and then 100 again, so the level is capped at 100.
    for (int i = 0; i < 3; i++) {
      Phone.press(Canvas.UP);
    }
    assertEquals(100, playingLevel());
    // Eleven DOWN presses from 100 reach 0 after ten steps, and the eleventh leaves it at 0.
    for (int i = 0; i < 11; i++) {
      Phone.press(Canvas.DOWN);
    }
    assertEquals(0, playingLevel());
    Phone.press(Canvas.UP);
    Phone.press(Canvas.UP);
    tap(button);
    assertSame(Phone.get(button, "playImage"), button.getImage());
    // Two UP presses from 0 give 20, and stopping stores it in record 1 as 2 bars (level / 10).
    assertEquals(2, Phone.record(1));

    // openStop restarts the MIDlet; the in-memory record store keeps record 1, so the next start
    // plays at 20.
    openStop();
    Phone.key(Canvas.KEY_STAR);
    assertEquals(20, playingLevel());
  }

  @Test
  public void trackThatCannotBeOpenedShowsTheAudioError() throws Exception {
    PlayButton button = openStop();
    button.setSource("/pista_0.awb");
    button.fire();
    Alert alert = Phone.await(() -> Phone.current() instanceof Alert ? (Alert) Phone.current() : null);
    assertEquals("AUDIO ERROR", alert.getTitle());
    assertEquals("Audio Not Supported", alert.getString());
    // The button takes its play image back just after it shows the alert.
    Phone.await(() -> Phone.get(button, "playImage") == button.getImage());
  }

  @Test
  public void commandsSentBeforeTheWorkerWaitsOrWhileItIsBusyAreCarriedOut() throws Exception {
    // getVolume signals starting, then blocks on proceed, so close() is sent while the worker is
    // inside that callback.
    CountDownLatch starting = new CountDownLatch(1);
    CountDownLatch proceed = new CountDownLatch(1);
    SoundPlayer sound = new SoundPlayer();
    sound.setListener(new AudioCallback() {
      public int getVolume() {
        starting.countDown();
        try {
          proceed.await();
        }
        catch (InterruptedException e) {
        }
        return 80;
      }

      public void onAudioError() {
      }

      public void playerUpdate(Player player, String event, Object data) {
      }
    });
    sound.play("/pista_1.awb");
    assertTrue(starting.await(5, TimeUnit.SECONDS));
    sound.close();
    proceed.countDown();
    // The player field only returns to null if the close sent during the callback was carried out.
    Phone.await(() -> Phone.get(sound, "player") == null);
    sound.shutdown();
  }
}
