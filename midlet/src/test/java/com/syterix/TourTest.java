package com.syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TourTest {

  @Test
  public void startShowsTheCoverAndSetsUpTheRecordStore() throws Exception {
    TourCanvas canvas = Phone.start();
    assertEquals(7, Phone.state(canvas));
    assertEquals(8, Phone.record(1));
    assertEquals(1, Phone.record(2));
    Phone.press(Canvas.FIRE);
    assertEquals(8, Phone.state(canvas));
    Phone.press(Canvas.FIRE);
    assertEquals(0, Phone.state(canvas));
    Phone.screen();
    Phone.press(Canvas.RIGHT);
    Phone.screen();
    assertEquals("Ambito 1", ((TourStop[]) Phone.get(canvas, "stopsA"))[1].getTitle());
  }
}
