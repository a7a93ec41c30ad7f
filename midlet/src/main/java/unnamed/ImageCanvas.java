package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**Class ImageCanvas shows the image put in the middle of 
 * the screen.
 * 
 *
 */
public final class ImageCanvas extends Canvas {

	private Image image;
	/** ImageCanvas() Constructor the image is the object with the image needed.
	 * First of all set the full screen, then scale the image to fit inside
	 * the screen, leaving a small margin.
	 * @param image Object Image of the splash screen
	 */
	ImageCanvas(Image image){
		try{
			// Full screen is set before reading getHeight/getWidth, so the size used is the whole
			// screen.
			this.setFullScreenMode(true);
			this.image = image;
			int maxHeight = this.getHeight();
			int maxWidth = this.getWidth();
			// Clamping to the image size means images are only shrunk, never enlarged.
			if(maxHeight>this.image.getHeight()){
				maxHeight = this.image.getHeight();
			}
			
			if (maxWidth>this.image.getWidth()){
				maxWidth = this.image.getWidth();
			}
			
			// Leaves a 10 px width and 5 px height margin, e.g. 240x320 screen and 300x400 image
			// give 230x315. If scaling throws, the unscaled image assigned above is kept.
			this.image=scaleImage(this.image,maxWidth-10,maxHeight-5);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	/** paint() Draws the image in the
	 * center of the screen.
	 * 
	 */
	protected final void paint(Graphics g) {
		int maxHeight = this.getHeight();
		int maxWidth = this.getWidth();
		g.drawImage(image,maxWidth/2,maxHeight/2,Graphics.HCENTER | Graphics.VCENTER);
	}
	/****************************************************************************
    * Method to scale an image. The process of scaling involves iterating over every
    * pixel in the new image and calculating where its color came from in the original
    * image. Then drawing the appropriate color when creating the new image.
    *
    * Width and height should be specifed in destination image dimensions.
    ****************************************************************************/
   private static Image scaleImage(Image image, int width, int height){
      int sw = image.getWidth();
      int sh = image.getHeight();

      Image dst = Image.createImage(width, height);
      Graphics graph = dst.getGraphics();

      for (int y = 0; y < height; y++){
         for (int x = 0; x < width; x++){
            graph.setClip(x, y, 1, 1);
            // Shifts the source so its pixel x*sw/width falls under the 1x1 clip, e.g. width 100,
            // sw 200, x 10: dx = -10, source pixel 20 drawn at 10.
            int dx = x - x * sw / width;
            int dy = y - y * sh / height;
            graph.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
         }
      }
      // Returns an immutable copy of the drawn buffer.
      dst = Image.createImage(dst);

      return dst;
   }
}
