package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

final class ObexSender {
	
	private Connection connection = null;  
	private String url; 
	private byte[] payload; 
	private String fileName; 
	private ClientSession session;
	private HeaderSet headers; 
	private Operation operation;

	public ObexSender(String fileName, String url) {
		this.fileName = fileName + ".txt"; 
		this.url = url; 
		this.payload = fileName.getBytes(); 
	}

	public final boolean send() {
		try {
			 this.connection = Connector.open(this.url);
			this.session = (ClientSession) this.connection;
			this.headers = this.session.createHeaderSet();
			this.session.connect(headers);
			
			// SET METADATA FOR DATA TO SEND	
			this.headers.setHeader(HeaderSet.NAME, this.fileName);
			this.headers.setHeader(HeaderSet.TYPE, "text");
			this.headers.setHeader(HeaderSet.LENGTH,	new Long(payload.length));
			
			// SEND DATA
			operation = this.session.put(this.headers);
			
			// create output stream
			OutputStream out = ((OutputConnection) this.operation)
					.openOutputStream();
			out.write(this.payload);			
			out.close();
			this.operation.close();
			// Disconnect from the  OBEX server
			this.session.disconnect(null);
			// Close the connection
			this.connection.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
