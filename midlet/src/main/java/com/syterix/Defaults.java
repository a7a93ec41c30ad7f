package com.syterix;

/**
 * The widget type. Only the image widget is used.
 */
public final class Defaults {

  /**
   * An image widget.
   */
  public static final Defaults style = new Defaults();

  private Defaults() {
  }

  public final String toString() {
    return "image";
  }
}
