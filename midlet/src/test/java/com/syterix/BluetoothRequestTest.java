/*
 * Selecting the eighth Descargas entry must send an OBEX PUT named English.txt with the text
 * English to the server that Phone.server starts. A second request sent right after must get the
 * Please wait alert.
 */
package com.syterix;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class BluetoothRequestTest {

  @Test
  public void requestReachesTheServerAndAnotherWithinFifteenSecondsMustWait() throws Exception {
    BufferedReader server = Phone.server();
    Phone.start();
    List list = Phone.descargas();
    Phone.select(list, 7);
    assertEquals("English.txt", server.readLine());
    assertEquals("English", server.readLine());
    Phone.dismiss("Petición enviada OK");
    Phone.select(list, 0);
    Phone.dismiss("Please wait...");
  }
}
