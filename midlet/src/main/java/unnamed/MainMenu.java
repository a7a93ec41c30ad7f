/*
 * MidletHost that shows a list of nine entries and reacts to its commands. The first showScreen
 * goes through SlideshowLoader, and later calls show the list directly. Entries 0 to 7 start a
 * BluetoothSender thread carrying the name at the same index in languageNames, rate-limited by a
 * static 15-second DelayThread. Entry 8 shows a help image for two seconds and then a HelpForm,
 * and Exit hands over to SplashLauncher.
 */
package unnamed;

import com.syterix.MidletHost;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class MainMenu extends MidletHost implements CommandListener {

    private String[] menuLabels = {"AudioGuide EN",
            "Agenda Info Ocio",
            "Guía Huelva",
            "Programas",
            "Eventos",
            "Novedades",
            "Monumentos Huelva ES",
            "Monuments Huelva EN",
            "Ayuda"};

    /**
     * Matched to menuLabels by index, so selecting "Monumentos Huelva ES" at index 6 sends
     * "Spanish".
     */
    private String[] languageNames = {"Greek","Danish","Turkish","Russian","Romanian","Swedish","Spanish","English","Help"};
    private List menuList;
    private Command exitCommand;
    private Display display;
    private boolean firstStart = true;
    private Image blankImage;
    

    public MainMenu(MIDlet midlet) {
        super(midlet);
        // Create a list to display the items.
        this.menuList = new List("Selector", List.IMPLICIT,
                this.menuLabels, null);

        // Listen to the commands of the list
        this.menuList.setCommandListener(this);

        // Create a command and add it to the menu.
        this.exitCommand = new Command("Exit",Command.EXIT,0);
        menuList.addCommand(this.exitCommand);

        // One-pixel image used as the background of the exit splash; TiledImageCanvas leaves it
        // unscaled.
        this.blankImage = Image.createImage(1,1);


    }

    public final void onDestroy() {
    }
    public final void onPause() {
    }
    public final void showScreen() {
        this.display = Display.getDisplay(super.midlet);
        if (this.firstStart) {
            this.firstStart = false;
            // On first display the list is handed to SlideshowLoader instead of being set
            // directly.
            new SlideshowLoader(this.display, this.menuList);
        } else {
            this.display.setCurrent(this.menuList);
        }
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == this.exitCommand) {
            // Exit does not end the MIDlet: SplashLauncher shows a blank canvas and then resumes
            // the main screen.
            new SplashLauncher(this.blankImage, super.midlet);
        }
        if (c == List.SELECT_COMMAND) {
            try {
                int i = menuList.getSelectedIndex();
                switch(i) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
					case 5:
                    case 6:
                    case 7:
                        String language = this.languageNames[i];
                        boolean timerDone = isDelayTimerDone(); 
                        // A sender starts when the last one failed (active false), or when active
                        // is true and the 15-second timer has run out; otherwise a three-second
                        // "Please wait..." alert shows. On the very first selection active is
                        // still true and delayTimer is null, so isDelayTimerDone returns true and
                        // the request goes out.
                        if (BluetoothSender.active == false ) {
                            // The current screen becomes the one the sender's alerts return to.
                            BluetoothSender sender = new BluetoothSender(super.midlet,this.display.getCurrent(),language, Messages.messages);
                            sender.start();
                            startDelayTimer();
						} else if (timerDone && BluetoothSender.active) {
                            BluetoothSender sender = new BluetoothSender(super.midlet,this.display.getCurrent(),language,  Messages.messages);
                            sender.start();
                            startDelayTimer();
                        } else {
                            Alert errorAlert = new Alert( "",
                            "Please wait...", null, AlertType.INFO );
                            errorAlert.setTimeout( 3000 );
                            Display.getDisplay(super.midlet).setCurrent(errorAlert,this.display.getCurrent());
                        }
                        break;
                    case 8:
                        // An image that fails to load throws here and is swallowed by the catch
                        // below, so nothing is shown.
                        new DelayedSwitch(
                        Image.createImage("/images/help.jpg"), this.display,
                        new HelpForm( super.midlet, menuList,"Descargas bluetooth: Seleccione una opción de la lista para descargarla a su teléfono movil. Asegúrese de estar dentro del rango de envío. \n\nAudio guías por bluetooth Sonaria \nwww.sonaria.example \n\n" ));
                    break;
                }
            } catch (Exception e) {
                // Nothing to do.
            }
        }
    }

	/*
	 * Starts the pause that has to pass between two requests.
	 */
	private static void startDelayTimer() {
		delayTimer = new DelayThread(15000); 
		delayTimer.start();
	}
	
	// A timer that was never started counts as done
	private static boolean isDelayTimerDone() {
		try {			
			return !delayTimer.isAlive();
		} catch (Exception e) {
			return true;
		}
	}	

	/**
	 * Static, so the pause is shared by every MainMenu, including one newly created by showMenu.
	 */
	private static DelayThread delayTimer;
}
