package bankserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * The bank's card servers, as the e-cash wallet reaches them below the base URL:
 * <ul>
 * <li>"sp": the SP server. opcode install, delete, lock or unlock with the SE's se_id and the
 * applet's aid answers result=succ&amp;function_caller_id=SEID&amp;service_id=OPCODE:AID, the command
 * that the TSM then carries out; without an se_id, result=fail.</li>
 * <li>"Fox/OTAServlet" (also "OTAPortal/OTAServlet", with or without ;jsessionid=...): the OTA portal's
 * personalisation. type=app_mgmt&amp;opcode=perso_init answers result=succ&amp;data=... with the
 * package of card commands (each preceded by its length, in hex) that sets the card's balance
 * limit (100000 cents for acnt_type debit, 50000 for credit) and a zero balance; opcode=perso
 * with the card's last answer in data is result=succ when it ends in 9000, else result=fail.</li>
 * </ul>
 */
final class CardPortalService implements BankServer.Service {

	public boolean serves(String path) {
		return path.equals("sp") || path.startsWith("Fox/OTAServlet") || path.startsWith("OTAPortal/OTAServlet");
	}

	public void handle(BankServer server, HttpExchange ex, BankServer.Request req) throws IOException {
		String opcode = field(req, "opcode");
		String reply;
		if (req.path.equals("sp")) {
			String seId = field(req, "se_id");
			boolean known = opcode.equals("install") || opcode.equals("delete") || opcode.equals("lock")
					|| opcode.equals("unlock");
			reply = seId.length() == 0 || !known ? "result=fail"
					: "result=succ&function_caller_id=" + seId + "&service_id=" + opcode + ":" + field(req, "aid");
		} else if (opcode.equals("perso_init")) {
			long limit = field(req, "acnt_type").equals("credit") ? 50000 : 100000;
			reply = "result=succ&data=" + command("04DA9F7706" + bcd(limit)) + command("04DA9F7906" + bcd(0));
		} else if (opcode.equals("perso")) {
			reply = field(req, "data").toUpperCase().endsWith("9000") ? "result=succ" : "result=fail";
		} else {
			reply = "result=fail";
		}
		BankServer.sendText(ex, req, 200, reply);
	}

	private static String field(BankServer.Request req, String name) {
		String v = req.fields.get(name);
		return v == null ? "" : v;
	}

	private static String command(String hex) {
		return String.format("%02X", hex.length() / 2) + hex;
	}

	private static String bcd(long cents) {
		return String.format("%012d", cents);
	}
}
