/*
 * Tests Descargas requests when no server answers properly. A port that was bound and then
 * released gives "Servidor no encontrado". A server that answers the OBEX connect with Forbidden
 * makes the phone close the connection and show the same alert. Once a real server runs, the next
 * request is delivered at once, without a wait alert.
 */
package com.syterix;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ServerNotFoundTest {

  @Test
  public void noServerShowsNotFoundAndTheRetryGoesOutAtOnce() throws Exception {
    // The socket is closed when the try block ends, so nothing listens on the chosen port.
    try (ServerSocket socket = new ServerSocket(0)) {
      System.setProperty("audioguide.port", String.valueOf(socket.getLocalPort()));
    }
    Phone.start();
    List list = Phone.descargas();
    Phone.select(list, 0);
    Phone.dismiss("Servidor no encontrado");

    // A server that answers the OBEX connect with Forbidden: the phone closes its connection.
    try (ServerSocket refusing = new ServerSocket(0)) {
      System.setProperty("audioguide.port", String.valueOf(refusing.getLocalPort()));
      Phone.select(list, 0);
      try (Socket connection = refusing.accept()) {
        connection.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(connection.getInputStream());
        in.readByte();
        // An OBEX packet is one opcode byte followed by a two-byte length that counts those three
        // bytes; the rest of the packet is read and discarded.
        in.readFully(new byte[in.readUnsignedShort() - 3]);
        // 0xC3 is the final-bit Forbidden response code with a packet length of 3.
        connection.getOutputStream().write(new byte[] {(byte) 0xC3, 0, 3});
        // -1 shows that the phone closed its side of the connection.
        assertEquals(-1, in.read());
      }
    }
    Phone.dismiss("Servidor no encontrado");

    BufferedReader server = Phone.server();
    Phone.select(list, 0);
    assertEquals("Greek.txt", server.readLine());
    assertEquals("Greek", server.readLine());
  }
}
