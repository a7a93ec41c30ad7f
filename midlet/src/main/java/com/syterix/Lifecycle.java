package com.syterix;

/**
 * The normal lifecycle of a widget is composed by creating a widget, showing it, acting
 * over its proper widget in response of an event, then hide the widget.
 */
interface Lifecycle {

  /**
   * Indicate that the widget is about to be shown.
   */
  public void onShow();

  /**
   * Indicate that the widget is about to be hidden.
   */
  public void onHide();
}
