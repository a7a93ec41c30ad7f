package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows a slideshow screen.
 *
 */
public final class SlideshowLoader implements Runnable{

	private Display display;
	private Displayable next;
	private Image[] images;
	private String[] paths = {};

	/** Constructor of slideshow screen.
	 * @param display the MIDlet display
	 * @param next the next canvas to show.
	 */
	public SlideshowLoader(final Display display, final Displayable next) {
		this.display = display;
		this.next = next;
		// With the empty path list the loop never runs and next is shown after 100 ms.
		images = new Image[paths.length];
		new Thread(this).start();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			for (int i = 0; i < images.length; i++) {
				images[i] = Image.createImage(paths[i]);
				display.setCurrent(new ImageCanvas(images[i]));
				Thread.sleep(500);
			}
			Thread.sleep(100);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so next is shown even if an image fails to load.
		display.setCurrent(next);
	}

}
