package com.syterix;

import javax.microedition.lcdui.Graphics;

/**
 * Access a box that can be used for checking hits. Used to check if the user pointer event points
 * to a given image, text or other kind of context that can be clicked. To create an HitBox it is
 * necessary to explicit the dimensions of the box and the anchor associated with the box location
 * and the MIDP anchor constants.
 */
public final class HitBox {

  /**
   * Coordinates of the box.
   */
  private short left, top, right, bottom;

  /**
   * Creates a new HitBox object with a given width, height and anchor that identifies the
   * targets location. The width and height is used to calculate the vertices of the hit box
   * and the anchor is used to locate the x, y position.
   *
   * @param x          The x coordinate of the hit box.
   * @param y          The y coordinate of the hit box.
   * @param width      The width of the hit box.
   * @param height     The height of the hit box.
   * @param anchor     The Hit Box Anchor. MIDP constant.
   *                   {@link Graphics}.
   * @param lineHeight The vertical offset used for a baseline anchor.
   */
  public HitBox(short x, short y, short width, short height, int anchor, int lineHeight) {
    // LEFT is tested before HCENTER, so LEFT wins if both are set. An anchor with neither bit is
    // treated as right-aligned.
    if ((anchor & Graphics.LEFT) != 0) {
      left = x;
    }
    else if ((anchor & Graphics.HCENTER) != 0) {
      // Integer division truncates: x=100, width=41 gives left=80 and right=121.
      left = (short) (x - width / 2);
    }
    else {//right is the default
      left = (short) (x - width);
    }

    // Casts to short wrap past 32767, so huge coordinates can flip sign.
    right = (short) (left + width);

    if ((anchor & Graphics.BOTTOM) != 0) {
      top = (short) (y - height);
    }
    else if ((anchor & Graphics.VCENTER) != 0) {
      top = (short) (y - height / 2);
    }
    else if ((anchor & Graphics.BASELINE) != 0) {
      // Baseline offsets by lineHeight, not height. For y=50, lineHeight=12, height=16: top=38,
      // bottom=54.
      top = (short) (y - lineHeight);
    }
    else {//top is the default
      // An anchor with no vertical bit is treated as top.
      top = y;
    }

    bottom = (short) (top + height);

  }

  /**
   * Check if a hit was made in the box.
   *
   * @param x The x coordinate of the point you want to check.
   * @param y The y coordinate of the point you want to check.
   * @return true if the point intersects the hit box.
   */
  public final boolean contains(int x, int y) {
    // Edges are inclusive, so a point exactly on right or bottom counts as a hit.
    return (x >= left) && (x <= right)
        && (y >= top) && (y <= bottom);
  }

  /**
   * Get x1.
   *
   * @return The x1 position of the box.
   */
  public final int getLeft() {
    return left;
  }

  /**
   * Get y1.
   *
   * @return The y1 position of the box.
   */
  public final int getTop() {
    return top;
  }

  /**
   * Get width.
   *
   * @return The width of the box.
   */
  public final int getWidth() {
    return right - left;
  }

  /**
   * Get height.
   *
   * @return The height of the box.
   */
  public final int getHeight() {
    return bottom - top;
  }
}
