/*
 * Holds no state; its constructor takes a title, audio file, text, image position, anchor and
 * transition index.
 */
package com.syterix;

public final class ScreenItem {

  public ScreenItem(String title,
                    String audioFile,
                    String textToShow,
                    int image_x,
                    int image_y,
                    byte anchor,
                    byte transition_index) {
  }
}
