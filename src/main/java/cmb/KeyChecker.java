package cmb;

/**
 * Checks the server's public key against the one seen before: a first key is accepted, a
 * different one is refused (0 = accepted, -1 = refused with the reason in msg).
 */
public class KeyChecker {

	public static int verify(String pubKey, String lastPub, StringBuffer msg) {
		if (pubKey == null || pubKey.length() == 0) {
			if (msg != null) {
				msg.append("server key missing");
			}
			return -1;
		}
		if (lastPub == null || lastPub.length() == 0 || lastPub.equals(pubKey)) {
			return 0;
		}
		if (msg != null) {
			msg.append("server key changed");
		}
		return -1;
	}
}
