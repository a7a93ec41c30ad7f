package com.syterix;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Audio play/stop button. When selected, toggles playback and shows the related controls.
 *
 */
public final class PlayButton extends SoftButton implements ResultListener, AudioCallback {

  private boolean playing;
  private String source;
  private Display display;
  private Image playImage, stopImage;
  /**
   * Shared by every PlayButton; created on first use and dropped only by releaseSharedPlayer.
   */
  private static SoundPlayer sharedPlayer;
  private IconButton primaryToggle, secondaryToggle;
  private VolumeController volume;
  private Lifecycle lifecycleListener;

  /**
   * default constructor.
   * @param x0      anchor absolute x position.
   * @param y0      anchor absolute y position.
   * @param anchor  ignored.
   * @param font    the text label font.
   * @param display the MIDlet display.
   * @param lifecycleListener lifecycle listener
   */
  public PlayButton(final int x0,
                    final int y0,
                    final int anchor,
                    final Font font,
                    final Display display,
                    final Lifecycle lifecycleListener) throws IOException {
    // Placeholder position with no id; the anchor argument is not used and a fixed 40 is passed
    // instead. The real position and image are set below.
    super(-1, -1, 40, WidgetType.IMAGE, null, null, font, -1, null);

    this.display = display;
    playImage = Image.createImage("/play.png");
    stopImage = Image.createImage("/stop.png");
    this.lifecycleListener = lifecycleListener;

    // set bounds relative to text label
    final HitBox textBounds =
      new HitBox((short)x0, (short)y0, (short)font.stringWidth(""),
                 (short)font.getHeight(), 40, font.getBaselinePosition());

    // set text label for bound calculation only
    setLabel(x0 + 1, y0 + 1, x0, y0, 40, "", font, 0x00000000, 0x00FFFFFF);

    // set again position to absolute and set image
    setPosition(x0, textBounds.getTop());
    // setImage must come after setPosition: the hit box is built from the current x and y, and
    // setPosition alone does not move it.
    setImage(playImage);

    // The button is its own listener, so fire() toggles playback through onResult.
    super.listener = this;

    getSharedPlayer();
    sharedPlayer.setListener(this);
  }

  /*
   * (non-Javadoc)
   * @see com.syterix.SoftButton#release()
   */
  public final void release() {
    // Drops the bound controls; bind must be called again before playback is toggled.
    primaryToggle = secondaryToggle = null;
    volume = null;
    super.release();
  }

  private static SoundPlayer getSharedPlayer() {
    if (sharedPlayer == null) {
      sharedPlayer = new SoundPlayer();
    }
    return sharedPlayer;
  }

  /**
   * Binds the available toggle controls to this audio control.
   *
   * @param primary the first toggle control.
   * @param secondary the second toggle control.
   * @param volume the volume controller.
   */
  public final void bind(final IconButton primary,
                              final IconButton secondary,
                              final VolumeController volume) {
    // All three controls must be non-null, since updateControls uses them without checks; volume
    // is used at once.
    this.primaryToggle = primary;
    this.secondaryToggle = secondary;
    this.volume = volume;

    this.volume.setSoundPlayer(getSharedPlayer());
  }

  private void updateControls(final boolean visible) {
    primaryToggle.setEnabled(visible);
    secondaryToggle.setEnabled(visible);
    volume.setVisible(visible);
    if (lifecycleListener != null) {
      if (visible) {
        lifecycleListener.onShow();
      }
      else {
        lifecycleListener.onHide();
      }
    }
  }

  /**
   * Sets the path to the audio source.
   * @param source the path of the audio source resource.
   */
  public final void setSource(final String source) {
    // Resource paths are made absolute, so "track.mp3" becomes "/track.mp3"; source must not be
    // null.
    if (!source.startsWith("/")) {
      this.source = new StringBuffer("/").append(source).toString();
    }
    else {
      this.source = source;
    }
  }

  /* (non-Javadoc)
   * @see com.syterix.ResultListener#onResult(com.syterix.SoftButton)
   */
  public final void onResult(final SoftButton widget) {
    try {
      // The state flips first, and the icon is repainted before the player starts or closes so the
      // change shows at once. The volume is saved on every stop.
      playing = !playing;
      if (playing) {
        setImage(stopImage);
        refreshCanvas();
        sharedPlayer.play(source);
        updateControls(true);
      }
      else {
        setImage(playImage);
        refreshCanvas();
        sharedPlayer.close();
        if (volume != null) {
          volume.save(); // save volume level
        }
        updateControls(false);
      }
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes the player and hides the controls, saving the volume; this method leaves the playing
   * flag and icon as they are.
   */
  public final void stopPlayback() {
    if (sharedPlayer != null) {
      sharedPlayer.close();
      if (volume != null) {
        volume.save(); // save volume level
      }
      updateControls(false);
    }
  }

  /**
   * Shuts the player down for all buttons; the next PlayButton or bind creates a fresh one.
   */
  public static void releaseSharedPlayer() {
    if (sharedPlayer != null) {
      sharedPlayer.shutdown();
      sharedPlayer = null;
    }
  }

  public final void onAudioError() {
    final Alert alert = new Alert("AUDIO ERROR", "Audio Not Supported", null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    // The alert returns to the screen shown before it, which is cast to Canvas and put back in
    // full-screen mode.
    final Displayable previous = display.getCurrent();
    display.setCurrent(alert, previous);
    ((Canvas)previous).setFullScreenMode(true);
    try {
      setImage(playImage);
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
    playing = false;
    updateControls(false);
    final Displayable current;
    if ((current = display.getCurrent()) instanceof Canvas) {
      ((Canvas)current).repaint();
    }
  }

  /**
   * Requires bind to have set the volume controller first.
   */
  public final int getVolume() {
    return volume.getVolume();
  }

  public final void playerUpdate(final Player player,
                                 final String event,
                                 final Object eventData) {

    // Reference comparison with the PlayerListener constants; any of the three events resets the
    // button to its play state.
    if (event == PlayerListener.CLOSED ||
        event == PlayerListener.STOPPED ||
        event == PlayerListener.END_OF_MEDIA){
      try {
        updateControls(false);
        setImage(playImage);
        playing = false;
        refreshCanvas();
      }
      catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Refreshes current canvas after a button state change.
   */
  private void refreshCanvas() {
    final Displayable current;
    if ((current = display.getCurrent()) instanceof Canvas) {
      ((Canvas)current).repaint(bounds.getLeft(), bounds.getTop(),
                                 bounds.getWidth(), bounds.getHeight());
    }
  }
}
