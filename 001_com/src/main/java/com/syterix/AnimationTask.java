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
    if (canvas.getTitleEnd() < canvas.getTitleChars().length) {
      canvas.setTitleStart((short) (canvas.getTitleStart() + 1));
      canvas.setTitleEnd((short) (canvas.getTitleEnd() + 1));

    }
    else {
      canvas.setTitleStart((short) (0));
      canvas.setTitleEnd(canvas.getTitleLen());
    }

    int x = canvas.getTitleX() + 5;
    int y = canvas.getTitleY() + 30 + 5 + (5 + canvas.getLineIndex() * 25);
    int width = TourCanvas.getBaseWidth() - 10;
    int height = 200;

    canvas.repaint(x, y, width, height);
  }

}
