package unnamed;

import com.syterix.MidletHost;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/** Class of the menu, initializate the list with the entries coming from
 *  constants of this class, sets this class as listener and adds
 *  an exit command to the menu, all this in the constructor.
 *  <br>Offers the english audio guide and a help option.
 * 
 *
 */
public final class MainMenu extends MidletHost implements CommandListener {
	/** Matrix with the labels of the menu. */
	private String[] menuLabels = {"English","Help"};
	
	/** Object of type list to create the menu with different options. */
	private List menu;

	/** Exit command added to the menu. */
	private Command exitCommand;
	
	/** Java object to manage the screen into a cell-mobile. */
	private Display display;
	
	/** Boolean to know if is the first time that the menu is shown; the first time
	 * the slideshow is shown before it.
	 */
	private boolean firstShow = true;


	/** MainMenu Constructor. Creates the menu list and adds the exit command.
	 * @param	midlet we require a MIDlet java object into the constructor
	 */
	public MainMenu(MIDlet midlet) {
		super(midlet);
		
		this.menu = new List("Selector",List.IMPLICIT,menuLabels,null);

		this.menu.setCommandListener(this);

		this.exitCommand = new Command("Exit",Command.EXIT,0);
		this.menu.addCommand(exitCommand);
		
	}

	/* (non-Javadoc)
	 * @see com.syterix.MidletHost#onInit()
	 */
	public final void onInit() {
	}

	/* (non-Javadoc)
	 * @see com.syterix.MidletHost#onDispose()
	 */
	public final void onDispose() {
	}

	/* (non-Javadoc)
	 * @see com.syterix.MidletHost#showScreen()
	 */
	public final void showScreen() {
		display = Display.getDisplay(midlet);
		if(firstShow){
			firstShow = false;
		    new SlideshowLoader(display, this.menu);
		}
		else {
			display.setCurrent(menu);
		}
	}

	/** Method of the Object CommandListener sets in the constructor.
	 * <br>Exits on the exit command; on selection opens the language list
	 * or the help screen, each after a splash image.
	 * 
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		
	 if(command == exitCommand){
		  exitApp();
	 }
		if (command == List.SELECT_COMMAND){
			try {
				
				switch(menu.getSelectedIndex()){
	
				case 0: new Thread(new SplashScreen(Image.createImage("/images/audioGuide.jpg"),display,new LanguageList(midlet,this.menu))).start(); break;
	
				case 1: Thread screen = new Thread(new SplashScreen(Image.createImage("/images/help.jpg"),display,new HelpForm(midlet,this.menu,
	"Bluetooth audio guide: Select a language from the list to receive the audio guide in your mobile phone. Be sure you are inside bluetooth range. \n\n" +
	"Example Tours audio guides \n" +
	"www.exampletours.example \n\n")));
				screen.start(); 
					break;
				}
			}
			catch (Exception e) {}
		}
	}
}
