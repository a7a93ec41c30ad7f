package unnamed;

/**
 * Holds the alert texts BluetoothSender reads by index: 0 on a successful send, 1 when no server
 * answered, and 2 while a request is under way.
 */
public final class Messages {

	/**
	 * The static block below runs after this initializer, so once the class is loaded this field
	 * holds the three Spanish texts, not these English ones.
	 */
	public static String[] messages = {
            "Message sent OK. In next 10 seconds will start download. Accept incoming messages.",
             "Server not found, please try again, be sure you are inside bluetooth range. Bluetooth activated.",
			"Sending request... Please wait to receive response."};

	/**
	 * Kept as declared, in the same index order as messages.
	 */
	public static String englishMessages[] = {"Message sent OK. In next 10 seconds will start download. Accept incoming messages.",
		"Audio guide not found. Please try again, be sure you are inside bluetooth range. Bluetooth activated.",
	"Sending request... Please wait to receive response."};

    static {
    	// The arrays built below are locals of this block; only the assignment to messages is
    	// visible outside it.
    	String[] catalanMessages;
		messages =
		// Spanish messages
		new String[]{
				"Petición enviada OK. En 10 segundos comenzará la descarga. Acepte los mensajes.",
					"Servidor no encontrado. Situese cerca del servidor e intentelo de nuevo. Active bluetooth.",
					"Enviando petición... Por favor espere a recibir contestación."};
		catalanMessages =
		// Catalan messages
		new String[]{
				"Petició enviada correctament. En 10 segons començarà la descàrrega. Acepte els missatges.",
					"Servidor no trobado. Menegues prop del servidor i torne a intetar-ho. Active bluetooth.",
					"Enviant la petició ... per favor espere a rebre contestació."};
        String[] frMessages =
        // English Messages B
    	new String[]{
                "Message sent. In next 10 seconds you will receive a bluetooth reply from Server. Please wait.",
           		 "Server not found, please try again in few seconds, be sure you are inside bluetooth range.",
           		 "Please wait while the message is been sent"};
        frMessages =
        // English Messages C
    	new String[]{
                "Message sent. In next 10 seconds you will receive a bluetooth reply from Server. Please wait.",
           		 "Server not found, please try again in few seconds, be sure you are inside bluetooth range.",
           		 "Please wait while the message is been sent"};
		frMessages =
		// French Messages
		new String[]{
				"Demande OK. En 10 secondes commencera le Telechargement. Acepter els messages.",
					"Serveur par rencontrer. Se placer pret de l´serveur et reesayer.",
					"Demande en procces. Attendre s´il vous plait."};
        String[] englishMessages2 =
        // English Messages 2 (12 secs instead of 10)
        new String[]{
                "Message sent. In next 12 seconds you will receive a bluetooth reply from Server. Please wait.",
                "Server not found, please try again in few seconds, be sure you are inside bluetooth range.",
                "Please wait while the message is been sent"};



    }
}
