/*
 * Tests the Descargas list. The ninth entry opens the Help form, and its back command returns to
 * the same list. Exit goes back to the tour canvas in menu state 8 with its idle timer set, and
 * from there FIRE opens Descargas again.
 */
package com.syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class DescargasTest {

  @Test
  public void ayudaShowsTheHelpTextAndBackTheList() throws Exception {
    Phone.start();
    List list = Phone.descargas();
    Phone.select(list, 8);
    Form help = Phone.await(() -> Phone.current() instanceof Form ? (Form) Phone.current() : null);
    assertEquals("Help", help.getTitle());
    Phone.display().commandAction((Command) Phone.get(help, "backCommand"), help);
    Phone.await(() -> Phone.current() == list);
  }

  @Test
  public void exitShowsTheToursMenuFromWhichDescargasOpensAgain() throws Exception {
    TourCanvas canvas = Phone.start();
    List list = Phone.descargas();
    // The exit command is held by the list's listener, not by the list itself.
    Phone.display().commandAction((Command) Phone.get(Phone.get(list, "listener"), "exitCommand"), list);
    Phone.await(() -> Phone.current() == canvas);
    assertEquals(8, Phone.state(canvas));
    assertNotNull(Phone.get(canvas, "idleTimer"));
    Phone.press(javax.microedition.lcdui.Canvas.FIRE);
    // The list opened again is a new instance, not the one shown before exit.
    assertNotSame(list, Phone.await(() -> Phone.current() instanceof List ? Phone.current() : null));
  }
}
