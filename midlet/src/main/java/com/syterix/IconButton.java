package com.syterix;

import javax.microedition.lcdui.Image;

/**
 * An image button.
 */
public final class IconButton extends SoftButton {

  /**
   * Creates an image button.
   * @param x the x coordinate of the button anchor.
   * @param y the y coordinate of the button anchor.
   * @param anchor the button anchor.
   * @param image the button icon.
   * @param id the button id.
   * @param listener the listener to process button press.
   */
  public IconButton(final int x,
                    final int y,
                    final int anchor,
                    final Image image,
                    final int id,
                    final ResultListener listener) {
    // Always an image widget, so its bounds come from the icon size and no text or font is needed.
    super(x, y, anchor, WidgetType.IMAGE, image, null, null, id, listener);
  }
}
