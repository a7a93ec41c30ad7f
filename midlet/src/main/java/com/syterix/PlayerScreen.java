/*
 * Play/stop soft button that drives one static player shared by every instance. Each constructor
 * makes sure the shared player exists and registers itself as its listener. bind then attaches the
 * guide and secondary buttons and the bar indicator, and it must come before togglePlayback,
 * stopPlayback and getProgress because those dereference the bound controls. Toggling swaps the
 * icon, starts or stops the shared player, disables the other buttons while playing and tells the
 * PlaybackListener; playerUpdate undoes the playing state when the player reports an end.
 */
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

public final class PlayerScreen extends SoftButton implements Lifecycle, PlaybackObserver {
    private String mediaPath;
    private Image  playImage;
    private Image  stopImage;
    /**
     * True while playback is on and the stop icon is shown; flipped by togglePlayback and cleared
     * by playerUpdate and resetPlayback.
     */
    private boolean stopPlayer;
    private IconButton guide;
    private IconButton secondaryButton;
    private Display display;
    private BarIndicator controller;
    private PlaybackListener listener; // notified when playback starts or stops
    /**
     * Static, so all PlayerScreen instances share one player; it is created lazily by
     * getSharedPlayer and set to null by releaseSharedPlayer.
     */
    private static DelayTimer sharedPlayer;
    public PlayerScreen(int x, int y, int yMargin, Font font, Display display, PlaybackListener listener) throws IOException {
        super(-1, -1, 40, WidgetType.IMAGE,
              null, null, font, -1, null);
        this.display = display;
        playImage = Image.createImage("/play.png");
        stopImage = Image.createImage("/stop.png");
        this.listener = listener;
        String title = "";
        // Only getY of these metrics is used, to place the button; with the empty title the text
        // width is 0.
        Metrics metrics = new Metrics((short) x, (short) y, 
                        (short) font.stringWidth(title), (short) font.getHeight(), 
                                      40, font.getBaselinePosition());           
        super.setLabel(x + 1, y + 1, x, y, 40, title, font,
                         0, 0xffffff);
        super.moveTo(x, metrics.getY());
        super.setIcon(playImage);
        super.buttonListener = this;
        // Creates the shared player if it is still null or has been released, so the next line can
        // register this screen.
        PlayerScreen.getSharedPlayer();
        PlayerScreen.sharedPlayer.addListener(this);   
    }
    /**
     * After reset the controls are null again, so bind has to be called before the next toggle.
     */
    public final void reset() {
       this.guide = null;
       this.secondaryButton = null;
       this.controller = null;
       super.reset();
    }
    private static DelayTimer getSharedPlayer() {
        if (PlayerScreen.sharedPlayer == null) {
            PlayerScreen.sharedPlayer = new DelayTimer();
        }
        return PlayerScreen.sharedPlayer;
    }
    public final void bind(IconButton guide, IconButton secondary, BarIndicator controller) {
        this.guide = guide;
        this.secondaryButton = secondary;
        this.controller = controller;
        this.controller.setPlayer(PlayerScreen.getSharedPlayer());
    }


    private void updateControls(boolean on) {
        this.guide.setDisabled(on);
        this.secondaryButton.setDisabled(on);
        // With on true the guide and secondary buttons are disabled and the bar indicator is
        // active; false reverses all three.
        this.controller.setActive(on);
        if (this.listener != null) {
            if (on) {
                this.listener.playbackStarted();
            } else {
                this.listener.playbackStopped();
            }
        }
    }

    public final void setMediaPath(String path) {
        // A relative path gets a leading slash, for example "audio/a.mp3" becomes "/audio/a.mp3";
        // a null path throws NullPointerException.
        if (!path.startsWith("/")) {
            this.mediaPath = new StringBuffer().append("/").append(path).toString();
        } else {
            this.mediaPath = path;
        }
    }
    public final void togglePlayback(SoftButton button) {
      stopPlayer = stopPlayer ? false : true;
      // Any exception from the player or the controls is printed here and not passed to the
      // caller.
      try {
        if (stopPlayer) {
            super.setIcon(stopImage); 
            refreshCanvas();
            PlayerScreen.sharedPlayer.play(mediaPath);
            updateControls(true);
        } else {
            super.setIcon(playImage);                 
            refreshCanvas();
            PlayerScreen.sharedPlayer.stop();
            if (controller != null) {
                controller.clear();
            }
            updateControls(false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    /**
     * Stops the shared player and resets the controls.
     */
    public final void stopPlayback() {
        // Does nothing once releaseSharedPlayer has cleared the shared player.
        if (sharedPlayer != null) {
            PlayerScreen.sharedPlayer.stop();
            if (controller != null) {
                controller.clear();
            }
            updateControls(false);
        }
    }
    
    /**
     * Releases the shared player.
     */
    public static void releaseSharedPlayer() {
        if (sharedPlayer != null) {
            PlayerScreen.sharedPlayer.close();
            PlayerScreen.sharedPlayer = null;
        }        
    }
    public final void showAudioError() {
      Alert  alert = new Alert("AUDIO ERROR", "Audio Not Supported", null, AlertType.ERROR );
        alert.setTimeout( Alert.FOREVER );
        Displayable nextDisplayable = this.display.getCurrent();
        // The alert has no timeout, and once it is dismissed the display returns to the screen
        // that was current; the cast assumes that screen is a Canvas.
        this.display.setCurrent( alert, nextDisplayable );
        ((Canvas) nextDisplayable).setFullScreenMode(true);
        resetPlayback();
    }
    public final int getProgress() {
        return this.controller.getValue();
    }

    private void resetPlayback() {
      try {
        super.setIcon(playImage);
      } catch (Exception e) {
          e.printStackTrace();
      }
      stopPlayer = false;
      updateControls(false);
      Displayable next;
      if ((next = this.display.getCurrent()) instanceof Canvas) {
          ((Canvas) next).repaint();
      }
    }
    public final void playerUpdate(Player eventSource, String event, Object eventData) {
        // Only the closed, stopped and endOfMedia events reset the button; every other player
        // event is ignored.
        if ((event == "closed" || event == "stopped" || event == "endOfMedia")) {
            try {
                updateControls(false);
                super.setIcon(playImage);
                stopPlayer = false;
                refreshCanvas();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void refreshCanvas() {
      Displayable nextDisplayable;
       // Repaints only this button's bounds, whereas resetPlayback repaints the whole canvas.
       if ((nextDisplayable = this.display.getCurrent()) instanceof Canvas) {
           ((Canvas) nextDisplayable).repaint(super.bounds.getX(),
                                   super.bounds.getY(), super.bounds.getWidth(),
                                   super.bounds.getHeight());
      }
    }
}
