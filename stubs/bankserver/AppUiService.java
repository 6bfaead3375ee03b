package bankserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;

/**
 * The bank backend stand-in's paths for the app.ui screens (plain field names of the stand-in's
 * own, as in BankServer):
 * <ul>
 * <li>search/hotwords: field key (required). JSON {key: {"search": {"hotWord": word}}}, the words of
 * the setting bankserver.hotWords (comma-separated) in turn, one a request.</li>
 * <li>verify/send: field target (required, a phone number or e-mail address). Issues a new 6-digit
 * code for the target; reply &lt;verify&gt; with result 10100002, and the code in the tag code (the
 * stand-in sends no SMS or mail, so its reply carries the code in their place).</li>
 * <li>verify/check: fields target and code. Reply &lt;verify&gt; with result 10100001 and message
 * "verified" when the code is the one issued last for the target (it is then used up); else
 * result 10100003 and a text that says why.</li>
 * </ul>
 */
final class AppUiService implements BankServer.Service {

	static final String HOT_WORDS_PATH = "search/hotwords";
	static final String SEND_PATH = "verify/send";
	static final String CHECK_PATH = "verify/check";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final AtomicInteger hotWordTurn = new AtomicInteger();

	@Override
	public boolean serves(String path) {
		return path.equals(HOT_WORDS_PATH) || path.equals(SEND_PATH) || path.equals(CHECK_PATH);
	}

	@Override
	public void handle(BankServer server, HttpExchange ex, BankServer.Request req) throws IOException {
		String target = BankServer.field(req.fields, "target");
		if (req.path.equals(HOT_WORDS_PATH)) {
			String key = BankServer.field(req.fields, "key");
			if (key.length() == 0) {
				BankServer.sendText(ex, req, 200, BankServer.error("missing-field", "key is required"));
				return;
			}
			String[] words = BankServer.setting("bankserver.hotWords", "fund,loan,credit card").split(",");
			String word = words[Math.floorMod(hotWordTurn.getAndIncrement(), words.length)].trim();
			BankServer.sendText(ex, req, 200, "{" + quote(key) + ":{\"search\":{\"hotWord\":" + quote(word) + "}}}");
		} else if (target.length() == 0) {
			BankServer.sendText(ex, req, 200, verify(10100003, "", "target is required"));
		} else if (req.path.equals(SEND_PATH)) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(target, code);
			BankServer.sendText(ex, req, 200, verify(10100002, "sent to " + target, "").replace("</verify>",
					"<code>" + code + "</code></verify>"));
		} else {
			String issued = codes.get(target);
			String code = BankServer.field(req.fields, "code");
			if (issued == null) {
				BankServer.sendText(ex, req, 200, verify(10100003, "", "no code was sent to " + target));
			} else if (!issued.equals(code)) {
				BankServer.sendText(ex, req, 200, verify(10100003, "", "wrong code"));
			} else {
				codes.remove(target);
				BankServer.sendText(ex, req, 200, verify(10100001, "verified", ""));
			}
		}
	}

	private static String verify(int result, String message, String text) {
		StringBuilder sb = new StringBuilder("<verify>");
		BankServer.tag(sb, "result", String.valueOf(result));
		BankServer.tag(sb, "message", message);
		BankServer.tag(sb, "text", text);
		return sb.append("</verify>").toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
