/*
 * Stand-in for the phone's audio device. The phone plays the tour's AMR-WB tracks; MicroEmulator's own
 * Manager knows only WAV, MIDI and MP3. This class stands before microemulator's jar on the class path and
 * hands out a player that reads AMR-WB streams and plays them silently for their real length.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

  private static final String AMR_WB = "audio/amr-wb";

  private Manager() {
  }

  /**
   * @param contentType a content type, or null for all of them.
   * @return the protocols that deliver the content type, none for a type this device can't play.
   */
  public static String[] getSupportedProtocols(String contentType) {
    if (contentType == null || AMR_WB.equals(contentType)) {
      return new String[] {"file"};
    }
    return new String[0];
  }

  /**
   * @param stream the media.
   * @param type its content type.
   * @return a player for the stream.
   * @throws IOException if the stream can't be read.
   * @throws MediaException if the type is not AMR-WB or the stream is no AMR-WB clip.
   */
  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
    if (stream == null) {
      throw new IllegalArgumentException("stream is null");
    }
    if (!AMR_WB.equals(type)) {
      throw new MediaException("Unsupported content type: " + type);
    }
    return new AmrWbPlayer(AmrWbPlayer.countFrames(stream));
  }
}
