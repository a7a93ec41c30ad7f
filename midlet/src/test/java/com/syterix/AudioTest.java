package com.syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AudioTest {

  @Test
  public void play() throws Exception {
    TourCanvas canvas = Phone.start();
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.FIRE);
    Phone.screen();
    Phone.key(Canvas.KEY_STAR);
    PlayButton button = (PlayButton) Phone.get(canvas, "volumeMenu");
    System.out.println(Phone.get(button, "playing"));
    long t0 = System.currentTimeMillis();
    Phone.await(() -> !(Boolean) Phone.get(button, "playing"));
    System.out.println("ended after " + (System.currentTimeMillis() - t0));
  }
}
