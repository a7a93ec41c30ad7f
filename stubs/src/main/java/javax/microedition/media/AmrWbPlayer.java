/*
 * Stand-in for the phone's audio device: the player that Manager hands out. It reads an AMR-WB clip in the
 * storage format of RFC 4867 and plays it silently for its real length, 20 ms a frame.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

final class AmrWbPlayer implements Player, VolumeControl, Runnable {

  private static final byte[] MAGIC = "#!AMR-WB\n".getBytes();

  /** Speech bytes after the header byte of a frame, by frame type; -1 for the reserved types. */
  private static final int[] FRAME_BYTES = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, -1, -1, -1, -1, 0, 0};

  private final long duration;
  private final Vector listeners = new Vector();
  private int state = UNREALIZED;
  private long position;
  private long startedAt;
  private Thread playback;
  private int level = 100;
  private boolean muted;

  AmrWbPlayer(int frames) {
    duration = frames * 20000L;
  }

  /**
   * @return the number of frames in the clip.
   * @throws MediaException if the stream is no AMR-WB clip.
   */
  static int countFrames(InputStream in) throws IOException, MediaException {
    for (int i = 0; i < MAGIC.length; i++) {
      if (in.read() != MAGIC[i]) {
        throw new MediaException("Not an AMR-WB stream");
      }
    }
    int frames = 0;
    int header;
    while ((header = in.read()) != -1) {
      int bytes = FRAME_BYTES[(header >> 3) & 0x0F];
      if (bytes < 0) {
        throw new MediaException("Reserved AMR-WB frame type");
      }
      for (int i = 0; i < bytes; i++) {
        if (in.read() == -1) {
          throw new MediaException("Truncated AMR-WB frame");
        }
      }
      frames++;
    }
    return frames;
  }

  public synchronized void realize() {
    checkOpen();
    if (state == UNREALIZED) {
      state = REALIZED;
    }
  }

  public synchronized void prefetch() {
    realize();
    if (state == REALIZED) {
      state = PREFETCHED;
    }
  }

  public void start() {
    synchronized (this) {
      prefetch();
      if (state == STARTED) {
        return;
      }
      if (position >= duration) {
        position = 0;
      }
      state = STARTED;
      startedAt = System.currentTimeMillis();
      playback = new Thread(this);
      playback.start();
    }
    send(PlayerListener.STARTED, new Long(position));
  }

  /**
   * Waits out the rest of the clip, then reports its end.
   */
  public void run() {
    Thread self = Thread.currentThread();
    synchronized (this) {
      long left;
      while (playback == self && (left = startedAt + (duration - position) / 1000 - System.currentTimeMillis()) > 0) {
        try {
          wait(left);
        }
        catch (InterruptedException e) {
          return;
        }
      }
      if (playback != self) {
        return;
      }
      playback = null;
      position = duration;
      state = PREFETCHED;
    }
    send(PlayerListener.END_OF_MEDIA, new Long(duration));
  }

  public void stop() {
    long at;
    synchronized (this) {
      checkOpen();
      if (state != STARTED) {
        return;
      }
      at = position = getMediaTime();
      state = PREFETCHED;
      playback = null;
      notifyAll();
    }
    send(PlayerListener.STOPPED, new Long(at));
  }

  public void deallocate() {
    stop();
    synchronized (this) {
      if (state == PREFETCHED) {
        state = REALIZED;
      }
    }
  }

  public void close() {
    synchronized (this) {
      if (state == CLOSED) {
        return;
      }
      state = CLOSED;
      playback = null;
      notifyAll();
    }
    send(PlayerListener.CLOSED, null);
  }

  public synchronized long setMediaTime(long now) {
    // Only a closed player is refused here, so this stub moves an unrealized player to the given
    // time, unlike MMAPI, which throws IllegalStateException in the UNREALIZED state too.
    checkOpen();
    position = Math.max(0, Math.min(now, duration));
    startedAt = System.currentTimeMillis();
    notifyAll();
    return position;
  }

  public synchronized long getMediaTime() {
    if (state == CLOSED) {
      return TIME_UNKNOWN;
    }
    if (state != STARTED) {
      return position;
    }
    return Math.min(duration, position + (System.currentTimeMillis() - startedAt) * 1000);
  }

  public synchronized int getState() {
    return state;
  }

  public long getDuration() {
    return duration;
  }

  public String getContentType() {
    return "audio/amr-wb";
  }

  /**
   * Plays once, whatever the count.
   */
  public void setLoopCount(int count) {
  }

  public void addPlayerListener(PlayerListener listener) {
    if (listener != null) {
      listeners.addElement(listener);
    }
  }

  public void removePlayerListener(PlayerListener listener) {
    listeners.removeElement(listener);
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  /**
   * Controls are handed out in any state in this stub, unlike MMAPI, whose getControl and
   * getControls throw IllegalStateException while the player is UNREALIZED or CLOSED.
   */
  public Control getControl(String type) {
    if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type)) {
      return this;
    }
    return null;
  }

  public void setMute(boolean mute) {
    // Mute and level change no sound and send no VOLUME_CHANGED event in this stub, unlike MMAPI,
    // which reports each change to the listeners.
    muted = mute;
  }

  public boolean isMuted() {
    return muted;
  }

  public synchronized int setLevel(int value) {
    level = Math.max(0, Math.min(value, 100));
    return level;
  }

  public synchronized int getLevel() {
    return level;
  }

  private void checkOpen() {
    if (state == CLOSED) {
      throw new IllegalStateException("Player is closed");
    }
  }

  private void send(String event, Object data) {
    Object[] targets;
    synchronized (listeners) {
      targets = new Object[listeners.size()];
      listeners.copyInto(targets);
    }
    for (int i = 0; i < targets.length; i++) {
      ((PlayerListener) targets[i]).playerUpdate(this, event, data);
    }
  }
}
