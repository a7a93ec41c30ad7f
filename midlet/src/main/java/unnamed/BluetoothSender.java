package unnamed;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class BluetoothSender extends Thread {
	
	private MIDlet midlet;
	private Displayable returnScreen; 
	private String language; 
	private String[] deviceAddresses = { "0000000000A1", "0000000000A2","0000000000A3"};

    private String goepPrefix = "btgoep://";
    private String sppPrefix ="btspp://";

	private String authSuffix = ":3;authenticate=false;encrypt=false;master=false";
	private int addressIndex = 0;
	/**
	 * Shared by all screens. Set true at the start of each run and false only after a run with no
	 * successful send. Callers then allow a new request without waiting.
	 */
	public static boolean active = true;

	private long lastAttemptMillis;
	private long finishedMillis;
	
	private String[] messages;

	public BluetoothSender(MIDlet midlet, Displayable returnScreen,
			String language, String[] messages) {
		super();
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.language = language;
		this.messages = messages;
	}

	/*
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		BluetoothSender.active = true;

        // fall back to btspp when the btgoep attempts failed within five seconds
        boolean result = tryTransport(this.language, true);
        // For example, a first attempt at 1000 ms that ends at 4000 ms gives 6000 > 4000, so btspp
        // is tried too.
        if (result == false && this.lastAttemptMillis + 5 * 1000 > this.finishedMillis) {
            result = tryTransport(this.language, false);
        }

		if ( result == true) { 
			BluetoothSender.active = true;
			showMessage(this.messages[0], AlertType.CONFIRMATION);
		} else {
			showMessage(this.messages[1], AlertType.ERROR);
            BluetoothSender.active = false;
		}
	}    
    private void showMessage(String message, AlertType type) {
            Alert alert = new Alert( "",message, null, type );
            alert.setTimeout( Alert.FOREVER );
            Display.getDisplay(this.midlet).setCurrent(alert, this.returnScreen);
    }
	/**
	 * Makes up to three attempts to send the request to one of the servers.
	 *
	 * @param text the text to send
	 * @param useGoep true tries btgoep, false btspp
	 * @return whether a send succeeded
	 */
	private boolean tryTransport(String text, boolean useGoep) {
		// messages needs three entries: 0 on success, 1 on failure, 2 while sending.
		this.showMessage(this.messages[2], AlertType.CONFIRMATION);
		boolean result = false;
		// Addresses are drawn with replacement, so all three attempts may go to the same one.
		for (int c = 0; c < 3; c++) {
			// pick one of the server addresses at random
			this.addressIndex = new Random().nextInt(this.deviceAddresses.length);
			String url = 
				(useGoep ? goepPrefix : sppPrefix) +
				deviceAddresses[addressIndex] + 
				authSuffix;			
			// Only the first attempt's start counts for the five-second check.
			if (c == 0) {
				this.lastAttemptMillis = new Date().getTime();
			}
			ObexSender sender = new ObexSender(text, url);
			result = sender.send();
			if (result == true) {
				break;
			}
		}
		this.finishedMillis = new Date().getTime();
		return result;
	}
}
