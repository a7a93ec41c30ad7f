package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**Class SplashScreen shows the splash screens.
 * <br>All the objects required are provided as a parameter at the constructor, when
 * the object is created the class starts a thread that shows the splash screen during
 * 2 seconds.
 *
 */
public final class SplashScreen implements Runnable{

	private Display display;
	private Displayable nextScreen;

	/**SplashScreen Constructor. Stores the display and the next screen,
	 * shows the image using the ImageCanvas class and starts a thread
	 * executing run().
	 * @param image Prepared image
	 * @param	display Display where the splash screen is shown
	 * @param	nextScreen Object where goes when splash screen is over
	 */
	public SplashScreen(Image image,Display display,Displayable nextScreen){
		this.display = display;
		this.nextScreen = nextScreen;
		// Shown before the thread starts, so the splash appears at once.
		display.setCurrent(new ImageCanvas(image));
		new Thread(this).start();
	}

	/** Method of class Runnable. Waits 2 seconds with Thread.sleep()
	 * and then shows the nextScreen object.
	 */
	public void run() {
		// The wait runs on its own thread so the constructor returns immediately.
		try {Thread.sleep(2000);}
		catch (InterruptedException e) {e.printStackTrace();}
		// Reached even after an interrupt, so nextScreen is always shown.
		display.setCurrent(nextScreen);
	}

}
