package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class HelpForm extends Form implements CommandListener {
	private MIDlet midlet;
	private Displayable returnScreen;
	private Command backCommand;
	private Command exitCommand;
	private String helpText;
	public HelpForm(MIDlet midlet, Displayable returnScreen, String helpText) {
		super("Help");
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.helpText = helpText;
                super.append(this.helpText);
		super.setCommandListener(this);
		this.backCommand = new Command("Back", Command.BACK, 0);
		this.exitCommand = new Command("Exit", Command.EXIT, 0);
		super.addCommand(this.backCommand);
	}
	public final void commandAction(Command c, Displayable d) {
		if(this.backCommand == c) {
			Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
		} else if(c == this.exitCommand) {
			this.midlet.notifyDestroyed();
		}
	}
}
