package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/** Class LanguageList is the menu where the audio guide download is requested.
 * <br>The constructor contains the commands of this screen.
 * 
 *
 */
public final class LanguageList extends List implements CommandListener {
  
  private Command  backCommand,helpCommand,downloadCommand; //commands, back help and download
  private MIDlet midlet;
  private Displayable previous;
  private String[] menuLabels = {"Download","Help"};
  /**
   * Indexed by the selected row, so it must match menuLabels row for row. The selected value is
   * sent as the request text, and a row whose entry is "Help" opens help instead.
   */
  private String[] languages = {"English","Help"};
  private static DelayThread downloadTimer;
  private Image helpImage;

  
  /** Constructor of LanguageList(), with the parameters, MIDlet and displayeable.
   *  There we make the set up of the menu, adding new commands, loading the
   *  help image and executing the comandListener and the populateList method. 
   *  @param midlet
   *  @param previous displayable instance where we came 
   */
  public LanguageList(MIDlet midlet,Displayable previous) {
    super("English", List.IMPLICIT);
    
    this.midlet = midlet;
    this.previous = previous;

    backCommand = new Command("Back", Command.BACK, 0);
    addCommand(backCommand);
    
    downloadCommand = new Command("Download", Command.OK, 0);
    addCommand(downloadCommand);
    
    helpCommand = new Command("Help", Command.OK, 1);
    addCommand(helpCommand);
    
    try {
    	 // If loading fails, helpImage stays null and the splash screen gets null.
    	 helpImage = javax.microedition.lcdui.Image.createImage("/images/help.jpg");
	} catch (IOException e) {
		
		e.printStackTrace();
	}
    setCommandListener(this);
    populateList();
  }
  
  /** A function populateList() adds each item of the selector menu on the way chosen.
   * In this case each position from the menuLabels and providing a null variable where
   * this is the image and will be null because onlt writes the text.
   */
  private void populateList(){
    for (int i = 0; i < menuLabels.length; i++){
      this.append (menuLabels[i], null);
    }
  }
  /** commandAction(), we select the object which call to this funciton and exceute
   * depends what had been: a help call shows the help screen after a splash image,
   * a download call starts the download request. 
   */
  public final void commandAction(Command command, Displayable s) {
	  	if (backCommand == command){
	      Display.getDisplay (midlet).setCurrent (previous);
	    }
	    else if(command == helpCommand || languages[this.getSelectedIndex()].equals("Help")){
		  Thread screen = new Thread(new SplashScreen(helpImage,Display.getDisplay (midlet),new HelpForm(midlet,this,
		  "Bluetooth audio guide: Select a language from the list to receive the audio guide in your mobile phone. Be sure you are inside bluetooth range. \n\n" +
		  "Example Tours audio guides \n" +
		  "www.exampletours.example \n\n")));
		  screen.start();
	  }else if(command == downloadCommand || 
	    List.SELECT_COMMAND == command){
	    
	    // True when no 15-second gap is running, despite the name.
	    boolean runningTimer = isDownloadTimerIdle();
	    String valorSeleccionado = languages[this.getSelectedIndex()];
	      // A new request may start after a failed run, or once the previous gap has ended.
	      // Otherwise the user is asked to wait.
	      if(BluetoothSender.active == false){
	    	  new BluetoothSender(midlet, this, valorSeleccionado, Messages.englishMessages).start();
		    	startDownloadTimer();	      
	      }else if(runningTimer && BluetoothSender.active == true){
	    	  new BluetoothSender(midlet, this, valorSeleccionado, Messages.englishMessages).start();
	    	startDownloadTimer();
	      } else {
	    	  
	    	  Alert alert = new Alert("","Please wait...", null, AlertType.INFO);
	
	    	  // Shown for three seconds, then this list returns.
	    	  alert.setTimeout(3000);
	    	  Display.getDisplay (midlet).setCurrent (alert,this);
	      }
	    }
	  }
  /**
   * Static, so the gap is shared by all LanguageList instances but kept apart from the MainMenu
   * gap.
   */
  private static void startDownloadTimer(){
    downloadTimer = new DelayThread(15000);
    downloadTimer.start();
  }
  private static boolean isDownloadTimerIdle(){
    boolean ret = true;
    try{
      // downloadTimer is null before the first request. The exception is caught, and that case
      // counts as idle.
      ret = !downloadTimer.isAlive();
    }
    catch(Exception e){
      ret = true;
    }
    return ret;
  }

 
}
