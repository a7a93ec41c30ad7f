package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**HelpForm show the help text, the input is a string with all text required.
 * 
 *
 */
public final class HelpForm extends Form implements CommandListener{

  /**
   * Command objects are kept as fields because commandAction matches them by reference.
   */
  private Command  backCommand, exitCommand; 
  private MIDlet midlet;
  private Displayable previous;
  private String text;
  /** HelpForm constructor, with string with the text needed.
   * Appends the text and adds the back command.
   * @param midlet
   * @param previous  object where we came
   * @param text  string with text to show in the screen
   */
  public HelpForm(MIDlet midlet,Displayable previous,String text){
    super("Help");
    this.midlet = midlet;
    this.previous = previous;
    this.text = text;

    append(this.text);
    // Set before adding commands, so the Back press is routed to commandAction.
    setCommandListener(this);
    
    backCommand = new Command("Back", Command.BACK, 0);
    exitCommand = new Command("Exit", Command.EXIT, 0);
    
    addCommand(backCommand);
  }
  /** commandAction() receive the object which call to this function and select
   * which one execute. Back or Exit
   */
  public final void commandAction(Command command, Displayable s) {
    // Reference comparison: only this form's own Command objects match, not others with the same
    // label.
    if (backCommand == command){
      // Returns to the screen that opened the form.
      Display.getDisplay(midlet).setCurrent (previous);
    }
    else if(command == exitCommand){
      midlet.notifyDestroyed();
    }
  }
}
