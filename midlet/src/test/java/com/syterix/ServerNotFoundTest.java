package com.syterix;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ServerNotFoundTest {

  @Test
  public void noServerShowsNotFoundAndTheRetryGoesOutAtOnce() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      System.setProperty("audioguide.port", String.valueOf(socket.getLocalPort()));
    }
    Phone.start();
    List list = Phone.descargas();
    Phone.select(list, 0);
    Phone.dismiss("Servidor no encontrado");
    BufferedReader server = Phone.server();
    Phone.select(list, 0);
    assertEquals("Greek.txt", server.readLine());
    assertEquals("Greek", server.readLine());
  }
}
