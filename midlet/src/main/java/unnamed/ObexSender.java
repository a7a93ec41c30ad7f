package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

/** Class used to send a file to another bluetooth device.
 * 
 *
 */
final class ObexSender {
	
	/** Connection with the port. A connection java object Connection. */
	private Connection connection=null;
	
	/** OBEX java object, which is used to connect with some OBEX-compliant
	 * server, such as a PDA or computer.
	 */
	private ClientSession session;
	
	/** OBEX headers describing the transmitted file: name, type and length. */
	private HeaderSet headers;
	
	/** High-level representation of the operation happening between client and server. */
	private Operation operation;
	
	/** byte array with the content of the file to send. */
	private byte[] data;
	
	/** String with url of the sended device over bluetooth. */
	private String connectionURL;
	
	/** String that have the name of the file. */
	private String fileName;

	 /** A constructor of ObexSender Class that receives a string and the url of the device
	  * where the string goes.
	  * The file name is the text followed by ".txt" and its content is the text bytes.
	  * @param	text String with the text to send
	  * @param	connectionURL string with information of the url where will be send
	  */
	public ObexSender(String text,String connectionURL){
		// The text "English" gives the file name "English.txt" and a 7-byte body.
		this.fileName = text+".txt";
		this.connectionURL=connectionURL;
		// Uses the platform default encoding, so the byte count of non-ASCII text depends on the
		// device.
		this.data=text.getBytes(); // get the text to send as bytes
	}
		

  	/**
     * Sends the file over OBEX.
     * @return true on success, false on any error.
     */
  	public final boolean send(){

      try {

    	  	/** We open the connection to send the information over bluetooth
    	  	 *  through the Connector */
	        connection = Connector.open(this.connectionURL);
	        // The URL must open an OBEX client session. Any other connection type throws
	        // ClassCastException, which is caught below.
	        session = ((ClientSession)connection);
	        // This one header set is sent with connect. It is then reused for the PUT, with name,
	        // type and length added.
	        headers =session.createHeaderSet();
	
	        // Connect to remote device
	        session.connect(headers);
	        //Set Name Header
	        headers.setHeader(HeaderSet.NAME, this.fileName);
	        
	        // Set Type Header
	        headers.setHeader(HeaderSet.TYPE, "text");
	
	        // Set Length Header
	        headers.setHeader(HeaderSet.LENGTH, new Long(data.length));
	        

	        
	        // Put headers and descriptor into final transmittable package
	        operation = session.put(headers);


	        /*
	         * Send data over OBEX
	         */

	        OutputStream stream = operation.openOutputStream();
	        stream.write(data);
	        stream.close();


	        // The stream is closed first. Closing the operation ends the PUT.
	        operation.close();
	
	        /*
	         * Clean up connection
	         */
	        session.disconnect(null);
	        // The session is disconnected before its connection is closed.
	        connection.close();
    }
        catch (Exception e) {
	        // Release what was opened before the failure.
	        try {
	            // Each close has its own try, so a failing one still lets the other run.
	            if (operation != null) {
	                operation.close();
	            }
	        }
	        catch (Exception ignored) {
	        }
	        try {
	            if (connection != null) {
	                connection.close();
	            }
	        }
	        catch (Exception ignored) {
	        }
	        // Every failure, from opening to closing, ends as false.
	        return false;
        }
    return true;
  }

}
