package com.syterix;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class DescargasTest {

  @Test
  public void requestReachesServer() throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    System.setProperty("audioguide.port", String.valueOf(port));
    Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), "-Daudioguide.port=" + port, "stubs.AudioGuideServer").start();
    BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
    System.out.println(out.readLine());
    Phone.start();
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    List list = Phone.await(() -> Phone.current() instanceof List ? (List) Phone.current() : null);
    list.setSelectedIndex(0, true);
    Phone.display().commandAction(List.SELECT_COMMAND, list);
    assertEquals("Greek.txt", out.readLine());
    assertEquals("Greek", out.readLine());
    Alert alert = Phone.await(() -> Phone.current() instanceof Alert && ((Alert) Phone.current()).getString().startsWith("Petici") ? (Alert) Phone.current() : null);
    System.out.println(alert.getString());
    server.destroy();
  }
}
