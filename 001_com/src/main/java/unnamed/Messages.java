package unnamed;

/** Class with the messages in different Languages, english, spanish, catalan
 * and french.
 */
public final class Messages {

	public static String englishMessages[] = {"Message sent OK. In next 10 seconds will start download. Accept incoming messages.",
		"Audio guide not found. Please try again, be sure you are inside bluetooth range. Bluetooth activated.",
	"Sending request... Please wait to receive response."};

	private static String spanishMessages[] = {"Petición enviada OK. En 10 segundos comenzará la descarga. Acepte los mensajes.",
		"Audio-guía no encontrada. Situese cerca de la Audio-guia e intentelo de nuevo. Active bluetooth.",
	"Enviando petición... Por favor espere a recibir contestación."};

	private static String catalanMessages[] = {"Petició enviada correctament. En 10 segons començarà la descàrrega. Acepte els missatges.",
		"Audioguia no trobada. Menegues prop de la audioguia i torne a intetar-ho. Active bluetooth.",
	"Enviant la petició ... per favor espere a rebre contestació."};

	private static String englishReply[] = {"Message sent. In next 10 seconds you will receive a bluetooth reply from Server. Please wait.",
		"Server not found, please try again in few seconds, be sure you are inside bluetooth range.",
	"Please wait while the message is been sent"};

	private static String englishReplyAlt[] = {"Message sent. In next 10 seconds you will receive a bluetooth reply from Server. Please wait.",
		"Server not found, please try again in few seconds, be sure you are inside bluetooth range.",
	"Please wait while the message is been sent"};

	private static String englishReply12[] = {"Message sent. In next 12 seconds you will receive a bluetooth reply from Server. Please wait.",
		"Server not found, please try again in few seconds, be sure you are inside bluetooth range.",
	"Please wait while the message is been sent"};

	private static String frenchMessages[] = {"Demande OK. En 10 secondes commencera le Telechargement. Acepter els messages.",
		"Audio guide par rencontrer. Se placer pret de l´audio guide et reesayer.",
	"Demande en procces. Attendre s´il vous plait."};
}
