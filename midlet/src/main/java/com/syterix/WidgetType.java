package com.syterix;

/**
 * The widget type. Only the image widget is used.
 */
public final class WidgetType {

  /**
   * An image widget.
   */
  public static final WidgetType IMAGE = new WidgetType();

  /**
   * Private, so IMAGE is the only instance and can be compared with ==.
   */
  private WidgetType() {
  }

  public final String toString() {
    return "image";
  }
}
