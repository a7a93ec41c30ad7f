package com.syterix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one audio resource at a time on its own worker thread. play() and close() only post a
 * command under the lock; the blocking Manager and Player calls run on the worker.
 */
public final class SoundPlayer implements Runnable {

  /**
   * To handle the sync with the worker thread.
   */
  private Object lock = new Object();
  /**
   * The worker thread that handles the play and close commands.
   */
  private Thread thread;

  /**
   * The player of the current audio file.
   */
  private Player player = null;

  /**
   * To define the state the thread is in.
   */
  private boolean running;

  /**
   * The pending command: 0 none, 1 play, 2 close.
   */
  private int command = 0;

  /**
   * The resource name of the audio file to play.
   */
  private String fileName;

  /**
   * To set the audio level.
   */
  private VolumeControl volumeControl;

  /**
   * Will notify all the changes to the player.
   */
  private AudioCallback listener;

  /**
   * Creates the player and starts its worker thread.
   */
  public SoundPlayer() {
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Set a listener to retrieve the player continuous updates.
   *
   * @param value The listener.
   */
  public final void setListener(AudioCallback value) {
    listener = value;
  }

  /**
   * Will make the player reproduce an audio file.
   *
   * @param value The name of the audio file to reproduce.
   */
  public final void play(String value) {
    synchronized (lock) {
      // A second play() before the worker wakes overwrites both the command and the file, so only
      // the newest request is played.
      command = 1;
      fileName = value;
      lock.notify();
    }
  }

  /**
   * Will stop and close the current player.
   */
  public final void close() {
    synchronized (lock) {
      command = 2;
      lock.notify();
    }
  }

  /**
   * Will stop the worker thread.
   */
  public final void shutdown() {
    synchronized (lock) {
      // notifyAll wakes the worker out of wait(), so its loop sees running == false and ends.
      running = false;
      lock.notifyAll();
    }
  }


  public final void run() {
    running = true;
    while (running) {
      final int next;
      final String name;
      synchronized (lock) {
        try {
          // Waits in a loop so a wakeup with no command and no shutdown goes back to waiting.
          while (running && command == 0) {
            lock.wait();
          }
        }
        catch (InterruptedException ie) {
        }
        // The command and file are copied and the command cleared while the lock is held. The slow
        // player work below then runs without the lock, and new requests can queue meanwhile.
        next = command;
        name = fileName;
        command = 0;
      }
      switch (next) {
        case 1: {
          final InputStream fis = getClass().getResourceAsStream(name);
          try {
            // The MIME type comes from the file suffix: "amr" gives AMR, "awb" gives AMR-WB, and
            // anything else is treated as MPEG.
            String type = "audio/mpeg";
            if (name.endsWith("amr")) {
              type = "audio/amr";
            }
            else if (name.endsWith("awb")) {
              type = "audio/amr-wb";
            }

            // Falls back to 3GP when no protocol is listed for the chosen type.
            if (Manager.getSupportedProtocols(type).length == 0) {
              type = "audio/3gp";
            }
            player = Manager.createPlayer(fis, type);
            player.realize();
            player.addPlayerListener(listener);
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Volume comes from the listener when one is set, otherwise 80. It is applied before
            // prefetch and start, so playback begins at that level.
            if (listener != null) {
              setVolume(listener.getVolume());
            }
            else {
              setVolume(80);
            }
            player.prefetch();
            player.start();
          }
          catch (Exception exception) {
            // The stream is closed only on failure; on success the player keeps reading from it.
            if (fis != null) {
              try {
                fis.close();
              }
              catch (IOException ioe) {
              }
            }
            if (listener != null) {
              listener.onAudioError();
            }
            exception.printStackTrace();
          }
        }
        break;
        case 2: {
          if (player != null) {
            try {
              player.stop();
              player.deallocate();
              player.close();
            }
            catch (Exception exception) {
            }
            // Close again in case stopping the player failed.
            player.close();
            player = null;
          }
        }
      }
    }
  }

  /**
   * Has no effect until a player has exposed a VolumeControl. The level is passed through
   * unchanged.
   */
  public final void setVolume(int level) {
    if (volumeControl != null) {
      volumeControl.setLevel(level);
    }
  }

}
