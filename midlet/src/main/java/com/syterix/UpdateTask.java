/*
 * Timer task whose every run asks the canvas to load its next wallpaper.
 */
package com.syterix;

import java.util.TimerTask;

final class UpdateTask extends TimerTask {

  private TourCanvas canvas;

  UpdateTask(TourCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    TourCanvas.loadNextWallpaper(canvas);
  }
}
