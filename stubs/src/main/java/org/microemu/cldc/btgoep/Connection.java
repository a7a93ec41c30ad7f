/*
 * Stand-in for the phone's Bluetooth OBEX: MicroEmulator's handler for "btgoep://" URLs. Whatever device the
 * URL names, it opens an OBEX session over TCP with BlueCove to the audio-guide server at the settings
 * audioguide.host and audioguide.port (system properties), by default this machine and port 6500.
 */
package org.microemu.cldc.btgoep;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {

  public javax.microedition.io.Connection open(String name) throws IOException {
    String host = System.getProperty("audioguide.host", "localhost");
    String port = System.getProperty("audioguide.port", "6500");
    return MicroeditionConnector.open("tcpobex://" + host + ":" + port);
  }
}
