package bankserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import secureelement.EcashApplet;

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
 * with the card's last answer in data is result=succ when it ends in 9000, else result=fail.
 * type=card&amp;opcode=load with the wallet's load package (Base64) answers result=succ&amp;data= the
 * issuer's answer in hex: the ARPC over the package's ARQC with response code 3030 (the key of the
 * card in the phone's SE, as its issuer knows it), script id 00000001 and the script that writes
 * the balance plus the load amount (the package's 6 BCD bytes after the transaction date);
 * opcode=reverse with a reversal package (06 LLLL) is result=succ once for each load answered here,
 * found by its card number and ATC, else result=fail. opcode=load_init with the SE's se_id answers
 * result=succ&amp;ssn_id= a fresh session id (the se_id and a sequence number); without one,
 * result=fail.</li>
 * </ul>
 */
final class CardPortalService implements BankServer.Service {

	/** The loads answered and not yet reversed: card number and ATC, in hex. */
	private final Set<String> loads = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicInteger sessions = new AtomicInteger();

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
		} else if (opcode.equals("load")) {
			reply = load(field(req, "data"));
		} else if (opcode.equals("reverse")) {
			byte[] p = packageOf(field(req, "data"), 0x06);
			// PAN (with its length), 5F34, transaction time and card serial number, then the ATC
			int atc = p == null ? 0 : 4 + (p[3] & 0xFF) + 1 + 3 + 6;
			reply = p != null && p.length >= atc + 2 && loads.remove(loadKey(p, atc))
					? "result=succ" : "result=fail";
		} else if (opcode.equals("load_init")) {
			String seId = field(req, "se_id");
			reply = seId.length() == 0 ? "result=fail" : "result=succ&ssn_id=" + seId + String.format("%04d", sessions.incrementAndGet());
		} else if (opcode.equals("perso")) {
			reply = field(req, "data").toUpperCase().endsWith("9000") ? "result=succ" : "result=fail";
		} else {
			reply = "result=fail";
		}
		BankServer.sendText(ex, req, 200, reply);
	}

	/** The wallet's package of the given kind (02 load, 06 reversal) from its Base64, or null. */
	private static byte[] packageOf(String data, int kind) {
		try {
			byte[] p = Base64.getDecoder().decode(data);
			return p.length < 4 || p[0] != kind ? null : p;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The key of a load in loads: the package's card number and the ATC at the given offset, in hex. */
	private static String loadKey(byte[] p, int atc) {
		return hex(p, 4, p[3] & 0xFF) + hex(p, atc, 2);
	}

	/** The issuer's answer to a load package: 02 LLLL, then PAN (with its length) and the card's data. */
	private String load(String data) {
		EcashApplet card = EcashApplet.current();
		byte[] p = packageOf(data, 0x02);
		if (card == null || p == null) {
			return "result=fail";
		}
		int i = 3;
		i += 1 + (p[i] & 0xFF) + 1 + 3 + 6 + 6;
		long balance = Long.parseLong(hex(p, i, 6));
		byte[] arqc = Arrays.copyOfRange(p, i + 6, i + 14);
		i += 6 + 8 + 4 + 2 + 2;
		loads.add(loadKey(p, i - 2));
		i += 1 + (p[i] & 0xFF) + 3;
		long amount = Long.parseLong(hex(p, i, 6));
		byte[] arc = { 0x30, 0x30 };
		byte[] mac = new byte[10];
		System.arraycopy(EcashApplet.mac(card.key(), concat(arqc, arc)), 0, mac, 0, 8);
		System.arraycopy(arc, 0, mac, 8, 2);
		String put = "04DA9F7906" + bcd(balance + amount);
		String script = "9F180400000001" + "86" + String.format("%02X", put.length() / 2) + put;
		return "result=succ&data=" + hex(mac, 0, 10) + "00000001" + "72" + String.format("%02X", script.length() / 2) + script;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	private static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int k = off; k < off + len; k++) {
			sb.append(String.format("%02X", b[k] & 0xFF));
		}
		return sb.toString();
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
