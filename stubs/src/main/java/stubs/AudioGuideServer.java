/*
 * Stand-in for the kiosk's audio-guide server, which takes the phone's Bluetooth requests. It serves OBEX PUTs
 * over TCP with BlueCove on the port of the setting audioguide.port (system property, default 6500), answers OK
 * and prints each request's name and text as it arrives.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class AudioGuideServer extends ServerRequestHandler {

  public static void main(String[] args) throws IOException {
    String port = System.getProperty("audioguide.port", "6500");
    SessionNotifier notifier = (SessionNotifier) MicroeditionConnector.open("tcpobex://:" + port);
    System.out.println("Audio-guide server on port " + port);
    while (true) {
      notifier.acceptAndOpen(new AudioGuideServer());
    }
  }

  public int onPut(Operation operation) {
    try {
      String name = (String) operation.getReceivedHeaders().getHeader(HeaderSet.NAME);
      InputStream in = operation.openInputStream();
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      for (int b; (b = in.read()) != -1;) {
        text.write(b);
      }
      in.close();
      System.out.println(name);
      System.out.println(text.toString());
      return ResponseCodes.OBEX_HTTP_OK;
    }
    catch (IOException e) {
      e.printStackTrace();
      return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
    }
  }
}
