package cmb.pb.lu;

import org.junit.Before;
import org.junit.Test;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;


import bankserver.BankServer;
import cmb.AppConfig;
import cmb.AppState;
import cmb.AuthSession;
import cmb.MessageWriter;
import cmb.ResponseParser;
import cmb.pb.AppTestCase;
import cmb.pb.ctl.PBCommonCtrl;
import cmb.pb.ctl.PBCommonLoginCtrl;
import cmb.pb.ctl.PBLoginCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Login request, tokens, signed URLs and the binary channel against the bank stand-in. */
public class LoginTokenChannelTest extends AppTestCase {

	private BankServer server;

	@Before
	public void startBackend() throws Exception {
		server = BankServer.start();
	}

	private List<BankServer.Request> requests(String path) {
		return server.requests(path);
	}

	@Test
	public void loginRequestNeedsUserAndAppIdThenReachesTheBackendAndStopsAtTheHiddenCharset() throws Exception {
		PBCommonLoginCtrl ctrl = new PBCommonLoginCtrl();
		Object[] paras = { "login", "pack", "number", "6225880000000001" };
		StringBuffer result = new StringBuffer();

		assertEquals(-1, ctrl.requestLogin(paras, result, null));
		assertTrue(requests("login/submit").isEmpty());

		AppState.getInstance().userId = "u1";
		AppState.getInstance().loginInfo.put("", server.baseUrl() + "login/submit");
		result.setLength(0);
		assertEquals(-1, ctrl.requestLogin(paras, result, new StringBuffer()));

		BankServer.Request sent = requests("login/submit").get(0);
		assertEquals("6225880000000001", sent.fields.get("number"));
		assertTrue(sent.reply, sent.reply.contains("missing-field"));
		assertFalse(AppState.getInstance().isLoggedIn());
		assertTrue(AppState.getInstance().sessions.isEmpty());
	}

	@Test
	public void tokenRefreshSendsEachSessionKeyFramed() throws Exception {
		AuthSession known = new AuthSession();
		known.init("k1", server.baseUrl() + "token/refresh", "300", "t1");
		AuthSession unknown = new AuthSession();
		unknown.init("k2", server.baseUrl() + "token/refresh", "300", "t2");
		AuthSession none = new AuthSession();
		none.init("k3", "", "300", "t3");
		AppState.getInstance().sessions.put("a", known);
		AppState.getInstance().sessions.put("b", unknown);
		AppState.getInstance().sessions.put("c", none);

		PBAuthToken.refreshAllTokens();

		// sessions without a refresh address are left alone; the stand-in reads each key back
		List<BankServer.Request> sent = requests("token/refresh");
		assertEquals(2, sent.size());
		String replies = sent.get(0).reply + sent.get(1).reply;
		assertTrue(replies, replies.contains("unknown session key k1") && replies.contains("unknown session key k2"));
	}

	@Test
	public void tokenRegisterAndRequestReachTheBackendAndStopAtTheHiddenCharset() throws Exception {
		StringBuffer err = new StringBuffer();
		assertFalse(PBAuthToken.registerToken("q1", server.baseUrl() + "token/register", "tok", err));
		assertEquals(1, requests("token/register").size());
		assertNull(AppState.getInstance().sessions.get("q1"));

		err.setLength(0);
		assertFalse(PBAuthToken.requestToken("tok", false, new StringBuffer(), new StringBuffer(), err));
		BankServer.Request sent = requests("").get(requests("").size() - 1);
		assertEquals(4700, (sent.body.charAt(0) << 16) | sent.body.charAt(1));
		assertTrue(sent.reply.length() > 3);

		err.setLength(0);
		assertFalse(PBAuthToken.verifyToken("", "tok", new StringBuffer(), err));
	}

	@Test
	public void channelCommandsFramedBothWays() throws Exception {
		StringBuffer msg = new StringBuffer();
		long id = PBReqProc.fetchTokenId(msg);
		assertNotEquals(0, id);

		PBReqProc.submitReport("start", (int) id, "data", 0, msg);
		assertTrue(requests("").get(requests("").size() - 1).reply.contains("recorded"));
		msg.setLength(0);
		PBReqProc.submitReport("start", (int) id + 1, "data", 0, msg);
		assertTrue(requests("").get(requests("").size() - 1).reply.contains("unknown token id"));

		byte[] key = PBReqProc.requestBinary("");
		assertEquals("RSA", KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)).getAlgorithm());

		assertTrue(PBReqProc.bindAccount("device-1", "111111", msg));
		assertTrue(AppState.getInstance().isBound());
		assertFalse(PBReqProc.bindAccount("device-1", "999999", msg));

		// the card list and the encrypted send need a hidden charset before anything is sent
		int before = requests("").size();
		assertEquals(-100, PBReqProc.transact("e", 1L, key, key, "", "", "", new StringBuffer(), new StringBuffer()));
		assertEquals("", PBReqProc.sendEncrypted("text", false, new StringBuffer()));
		assertEquals(before, requests("").size());
	}

	@Test
	public void channelCarriesUnitsOfTheSurrogateRangeBothWays() throws Exception {
		// 56000 characters, framed as the encrypted send frames its content: the length's low unit is
		// 0xDAC0, and the echo's (56034 bytes) 0xDAE2
		char[] text = new char[56000];
		Arrays.fill(text, 'a');
		MessageWriter mw = new MessageWriter();
		mw.setCommand(7053);
		mw.writeInt(text.length);
		mw.writeChars(text, text.length);
		ResponseParser rp = new ResponseParser(AppState.getInstance().channel.send(mw.build()));
		assertEquals(0, rp.readShort());
		rp.readString();
		byte[] echo = new byte[rp.readInt()];
		rp.readBytes(echo, echo.length);
		String expected = "<reply><content>" + new String(text) + "</content></reply>";
		assertEquals(expected.length(), echo.length);
		assertTrue(expected.equals(new String(echo, "UTF-8")));
	}

	@Test
	public void oldCertLoginBindsTheDeviceAndStopsAtTheHiddenKeyCharset() throws Exception {
		PBLoginCtrl ctrl = new PBLoginCtrl();
		for (String bad : new String[] { "12345", "123456789", "123456" }) {
			try {
				ctrl.execute(new Object[] { "cert", bad });
				fail(bad);
			} catch (Exception expected) {
			}
		}
		assertTrue(requests("").isEmpty());

		try {
			ctrl.execute(new Object[] { "cert", "abc123" });
			fail();
		} catch (Exception stopped) {
			// the device accounts come from a hidden URL
		}
		AppState.getInstance().accounts.load("device-2 abc123\n", true);
		try {
			ctrl.execute(new Object[] { "cert", "abc123" });
			fail();
		} catch (Exception stopped) {
			// bound, then the public key (7150) is read with a hidden charset
		}
		assertTrue(AppState.getInstance().isBound());
	}

	@Test
	public void signedUrlsCarryTheApiTheVersionAndTheSessionKey() throws Exception {
		PBCommonCtrl ctrl = new PBCommonCtrl();
		StringBuffer out = new StringBuffer();
		ctrl.process(new Object[] { "x", "", "http://bank/page" }, out);
		assertTrue(out.toString(), out.toString().startsWith("http://bank/page"));
		assertTrue(out.toString().contains(AppConfig.appVersion));

		try {
			ctrl.process(new Object[] { "x", "", "" }, new StringBuffer());
			fail();
		} catch (Exception expected) {
		}
		try {
			ctrl.transform(new Object[] { "x", "", "http://bank/page", "g1" }, new StringBuffer());
			fail("no token session g1 yet");
		} catch (Exception expected) {
		}

		AuthSession session = new AuthSession();
		session.init("g1", server.baseUrl() + "web/", "300", "t");
		AppState.getInstance().sessions.put("g1", session);
		AppConfig.keyRoot = "g1";
		out.setLength(0);
		ctrl.transform(new Object[] { "x", "", "home" }, out);
		assertTrue(out.toString(), out.toString().startsWith(server.baseUrl() + "web/homeg1"));
		AppConfig.keyRoot = "";
	}
}
