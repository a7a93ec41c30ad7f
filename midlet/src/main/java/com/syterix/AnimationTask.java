/*
 * Timer task that slides a window of characters over the selected text by one step per run, wraps
 * it back to the start once its end reaches the text length, then repaints only the selected row.
 */
package com.syterix;

import java.util.TimerTask;

/**
 * Scrolls the title one character per tick and repaints its area.
 */
final class AnimationTask extends TimerTask {
  private TourCanvas canvas;

  AnimationTask(TourCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    if (TourCanvas.getCharLimit(canvas) < TourCanvas.getSelectedText(canvas).length) {
      TourCanvas.setScrollStart(canvas, (short) (TourCanvas.getScrollStart(canvas) + 1));
      TourCanvas.setCharLimit(canvas, (short) (TourCanvas.getCharLimit(canvas) + 1));

    }
    else {
      // The window is reset here once the window end has reached the text length.
      TourCanvas.setScrollStart(canvas, (short) (0));
      TourCanvas.setCharLimit(canvas, TourCanvas.getMaxCharIndex(canvas));
    }

    int x = TourCanvas.getFrameX(canvas) + 5;
    // For example, with lastSelected 2 the strip starts 90 pixels below frameY: 30 + 5 + 5 + 2 *
    // 25.
    int y = TourCanvas.getFrameY(canvas) + 30 + 5 + (5 + TourCanvas.getLastSelected(canvas) * 25);
    int width = TourCanvas.getCellWidth() - 10;
    int height = 200;

    canvas.repaint(x, y, width, height);
  }

}
