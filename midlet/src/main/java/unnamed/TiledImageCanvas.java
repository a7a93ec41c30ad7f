/*
 * Full-screen canvas that draws one image centred, shrunk once at construction to fit the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImageCanvas extends Canvas {
    private Image image;

    TiledImageCanvas(Image backImage) {
        try {
            // Full-screen mode is set before the size is read, so the size covers the whole
            // screen.
            super.setFullScreenMode(true);
            this.image = backImage;
            int height = super.getHeight();
            int width = super.getWidth();
            // never larger than the image itself
            if (height > this.image.getHeight()) {
                height = this.image.getHeight();
            }
            if (width > this.image.getWidth()) {
                width = this.image.getWidth();
            }
            // For a 240x320 screen and a 176x208 image the bounds stay 176x208, and the image is
            // scaled to 166x203.
            this.image = TiledImageCanvas.scaleImage(this.image, width - 10, height - 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected final void paint(Graphics g) {
        int height;
        int width;
        height = super.getHeight();
        width  = super.getWidth();


        g.drawImage(this.image, width / 2,
                    height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }


    // Scales the image pixel by pixel to the given size
    private static Image scaleImage(Image image, int width, int height) {

        // A size of zero or less, such as -9 by -4 for the 1x1 exit image, returns the image
        // unscaled.
        if (width > 0 && height > 0) {

            int oldWidth  = image.getWidth();
            int oldHeight = image.getHeight();

            Image img = Image.createImage(width, height);
            Graphics g = img.getGraphics();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    g.setClip(x, y, 1, 1);
                    // Nearest-neighbour copy: the 1x1 clip keeps one pixel, and the offset puts
                    // source pixel x*oldWidth/width at x. For example, at x 83 of 166 from a
                    // 176-wide image, pixel 88 is drawn.
                    g.drawImage(image, x - x * oldWidth  / width,
                                       y - y * oldHeight / height,
                                Graphics.TOP | Graphics.LEFT);
                }
            }
            // Returns an immutable copy of the drawn image.
            return Image.createImage(img);
        } else {
            return image;
        }
    }
}
