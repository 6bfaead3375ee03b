package com.meltara.pboc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltara.pboc.cardop.CardOp;
import com.meltara.pboc.scard.CTLV_Obj;
import com.meltara.pboc.termapp.CTermApp;
import com.meltara.pboc.termapp.CTermApp_EMV;
import com.meltara.pboc.util.BaseUtils;
import com.meltara.pboc.util.CCRootCAInfo;

import com.meltara.pboc.HttpConnect.AndoridHttpClient;

import cmb.AppConfig;
import cmb.pb.AppTestCase;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import secureelement.EcashApplet;

/**
 * A top-up (load) of the e-cash card through CardOp, CTermApp and the EMV engine: SDA of the card's
 * data under a CA key made here, the first GENERATE AC, the load message to the bank's portal and
 * its answer (ARPC, second AC and the script that writes the new balance), and the reversal.
 */
public class CardTopUpTest extends AppTestCase {

	@Before
	public void startTheBank() throws Exception {
		AppConfig.load(RuntimeEnvironment.getApplication());
		BankServer.start(AppConfig.baseUrl);
	}

	@After
	public void takeCardOut() {
		EcashApplet.insert(null);
	}

	private static KeyPair caKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(new RSAKeyGenParameterSpec(1024, BigInteger.valueOf(3)));
		return gen.generateKeyPair();
	}

	/** A connected wallet over a certified card, its terminal given the CA key and the data the engine leaves blank. */
	private static CardOp walletOver(EcashApplet card) throws Exception {
		KeyPair ca = caKey();
		card.certify(0x70, ca);
		return walletOver(ca);
	}

	/** A connected wallet whose terminal knows the CA key ca (index 70). */
	private static CardOp walletOver(KeyPair ca) throws Exception {
		CardOp wallet = new CardOp(RuntimeEnvironment.getApplication(), "nfc", null);
		wallet.ConnectSe();
		CardTestSupport.idle();
		assertEquals(4, wallet.get_Connect_status());
		byte[] modulus = ((RSAPublicKey) ca.getPublic()).getModulus().toByteArray();
		byte[] m = new byte[128];
		System.arraycopy(modulus, modulus.length - 128, m, 0, 128);
		CTermApp.emvCore.rootCaList.addElement(new CCRootCAInfo(0x70, new byte[] { (byte) 0xA0, 0, 0, 3, 0x33 }, m, 3));
		CTermApp.emvCore.tlvTemplates.addElement(new CTLV_Obj(0x9F1A, new byte[] { 0x01, 0x56 }));
		CTermApp.emvCore.tlvTemplates.addElement(new CTLV_Obj(0x9F35, new byte[] { 0x22 }));
		return wallet;
	}

	/** A 512-bit issuer or ICC key with the exponent e. */
	private static KeyPair key(int e) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(new RSAKeyGenParameterSpec(512, BigInteger.valueOf(e)));
		return gen.generateKeyPair();
	}

	/** The terminal takes a fresh issuer key with exponent e (as read from 9F32), and the card's 93 is data signed with it. */
	private static void issuerSigns(CTermApp_EMV emv, int e, byte[] data) throws Exception {
		KeyPair issuer = key(e);
		emv.issuerPubKey = EcashApplet.unsigned(((RSAPublicKey) issuer.getPublic()).getModulus(), 64);
		emv.issuerPkeyLen = 64;
		emv.issuerExponent = BigInteger.valueOf(e).toByteArray();
		byte[] ssad = new byte[42];
		Arrays.fill(ssad, (byte) 0xBB);
		System.arraycopy(hex("03011234"), 0, ssad, 0, 4);
		BaseUtils.putTlv(emv.emvCardApp.dataObjects, new CTLV_Obj(0x93, EcashApplet.sign(issuer, ssad, data)));
	}

	/**
	 * The terminal takes a fresh ICC key (exponent 3, 9F47 = 03), and the card's 9F4B is its CDA signature over
	 * the first AC (ICC dynamic number 1234, CID, cryptogram, hash of the PDOL and CDOL1 data; a format 1 answer
	 * adds no more) and the unpredictable number un.
	 */
	private static void iccSignsTheAc(CTermApp_EMV emv, byte[] ac, byte[] un) throws Exception {
		KeyPair icc = key(3);
		emv.iccPubKey = EcashApplet.unsigned(((RSAPublicKey) icc.getPublic()).getModulus(), 64);
		emv.iccPkeyLen = 64;
		emv.iccExponent = new byte[] { 3 };
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(emv.pdolBuffer, 0, emv.pdolBufLen);
		md.update(emv.cdol1Data, 0, emv.cdol1Len);
		byte[] dyn = concat(concat(hex("021234"), new byte[] { emv.cryptogramType }), concat(ac, md.digest()));
		byte[] body = concat(concat(new byte[] { 0x05, 0x01, (byte) dyn.length }, dyn), hex("BBBBBBBBBBBBBB"));
		BaseUtils.putTlv(emv.emvCardApp.dataObjects, new CTLV_Obj(0x9F4B, EcashApplet.sign(icc, body, un)));
	}

	/** The issuer's answer: ARPC over the last ARQC with response code 3030, script 9F18, PUT DATA 9F79. */
	private static byte[] issuerAnswer(EcashApplet card, String newBalanceBcd) {
		byte[] arc = { 0x30, 0x30 };
		byte[] arqc = card.lastArqc();
		byte[] arpc = EcashApplet.mac(card.key(), concat(arqc, arc));
		byte[] put = hex("04DA9F7906" + newBalanceBcd);
		byte[] script = concat(hex("72" + String.format("%02X", 7 + 2 + put.length) + "9F180411223344" + "86" + String.format("%02X", put.length)), put);
		return concat(concat(concat(arpc, arc), hex("11223344")), script);
	}

	/** Posts the wallet's message to the bank's portal, as the wallet's caller does; the answer's fields. */
	private static Map<String, String> post(Hashtable message) {
		StringBuffer answer = new StringBuffer();
		assertEquals(0, new AndoridHttpClient().sendRequest(AppConfig.baseUrl + "Fox/OTAServlet", message, answer));
		Map<String, String> fields = new HashMap<String, String>();
		for (String item : answer.toString().split("&")) {
			fields.put(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
		}
		return fields;
	}

	@Test
	public void topUpLoadsTheCardThroughTheIssuersScript() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = walletOver(card);
		assertTrue(wallet.checkAmount(new StringBuffer()));
		StringBuffer err = new StringBuffer();
		int r = wallet.Excu_TopUp_Init(err);
		assertEquals(err.toString(), 0, r);
		Map<String, String> answer = post(wallet.gen_TopUp_Msg((byte) 0, hex("000000005000"), "123456", "", err));
		assertEquals("succ", answer.get("result"));
		assertEquals(0, wallet.Excu_TopUp_Script(hex(answer.get("data")), err));
		assertEquals(6000, card.balance());
		// the card logs the load under the date that the terminal sent
		String log = (String) wallet.get_TopUp_Log("").get("0");
		assertTrue(log, log.startsWith(new SimpleDateFormat("yyMMdd").format(new Date())));
	}

	@Test
	public void loadInitRegistersASessionWithThePortal() {
		CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = new CardOp(RuntimeEnvironment.getApplication(), "nfc", null);
		wallet.ConnectSe();
		CardTestSupport.idle();
		assertEquals(CardTestSupport.PAN + "0001", wallet.LoadInit_Register());
	}

	@Test
	public void aLoadOverTheLimitIsRefusedByTheCardAndReversed() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 5000);
		CardOp wallet = walletOver(card);
		StringBuffer err = new StringBuffer();
		assertEquals(0, wallet.Excu_TopUp_Init(err));
		Map<String, String> answer = post(wallet.gen_TopUp_Msg((byte) 0, hex("000000005000"), "123456", "", err));
		assertEquals(4, wallet.Excu_TopUp_Script(hex(answer.get("data")), err));
		assertEquals(1000, card.balance());
		Hashtable reversal = wallet.gen_TopUpReverse_Msg(1);
		assertEquals("reverse", reversal.get("opcode"));
		assertEquals("succ", post(reversal).get("result"));
		// a load is reversed once
		assertEquals("fail", post(reversal).get("result"));
	}

	@Test
	public void aWrongArpcFailsTheExternalAuthentication() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = walletOver(card);
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		byte[] answer = issuerAnswer(card, "000000006000");
		answer[0] ^= 1;
		assertEquals(2, wallet.Excu_TopUp_Script(answer, new StringBuffer()));
		assertEquals(1000, card.balance());
	}

	@Test
	public void aFullCardFailsTheLimitCheck() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(5000, 5000);
		CardOp wallet = walletOver(card);
		StringBuffer err = new StringBuffer();
		assertFalse(wallet.checkAmount(err));
		assertTrue(err.length() > 0);
	}

	@Test
	public void uploadTakesMoneyOffTheCardThroughTheIssuersScript() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(5000, 100000);
		CardOp wallet = walletOver(card);
		StringBuffer err = new StringBuffer();
		assertEquals(err.toString(), 0, wallet.Excu_UpLoad_Init(new StringBuffer(), err));
		assertEquals(0, wallet.Excu_UpLoad_Script(issuerAnswer(card, "000000000000"), err));
		assertEquals(0, card.balance());
	}

	@Test
	public void aCardCertifiedUnderAnotherCaKeyFailsOfflineAuthentication() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		card.certify(0x70, caKey());
		CardOp wallet = walletOver(caKey());
		StringBuffer err = new StringBuffer();
		assertEquals(6, wallet.Excu_TopUp_Init(err));
		assertTrue(err.toString().contains("iRet=-9"));
	}

	@Test
	public void aDdaCardPassesDynamicAuthenticationInTheTopUp() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		KeyPair ca = caKey();
		card.certify(0x70, ca, true);
		CardOp wallet = walletOver(ca);
		StringBuffer err = new StringBuffer();
		assertEquals(err.toString(), 0, wallet.Excu_TopUp_Init(err));
		assertEquals(2, CTermApp.emvCore.authFlag);
		assertEquals(0, wallet.Excu_TopUp_Script(issuerAnswer(card, "000000002000"), err));
		assertEquals(2000, card.balance());
	}

	@Test
	public void anIccCertificateOfAnotherPanFailsItsVerification() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		KeyPair ca = caKey();
		card.certify(0x70, ca, true);
		CardOp wallet = walletOver(ca);
		StringBuffer err = new StringBuffer();
		assertEquals(err.toString(), 0, wallet.Excu_TopUp_Init(err));
		assertEquals(0, CTermApp.emvCore.verifyIccCert());
		// the same certificate against a card read with another PAN
		BaseUtils.putTlv(CTermApp.emvCore.emvCardApp.dataObjects, new CTLV_Obj(0x5A, hex("6225880112345679")));
		assertEquals(-1, CTermApp.emvCore.verifyIccCert());
	}

	@Test
	public void sdaVerifiesUnderAnIssuerKeyWithExponent65537() throws Exception {
		CardOp wallet = walletOver(CardTestSupport.phoneWithCard(1000, 100000));
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		CTermApp_EMV emv = CTermApp.emvCore;
		// the records and the AIP (9F4A = 82)
		issuerSigns(emv, 65537, concat(Arrays.copyOf(CTermApp_EMV.recordBuf, emv.sdaDataLen), emv.aip));
		assertEquals(0, emv.recoverSdaData());
		assertEquals(0, emv.verifySdaData());
	}

	@Test
	public void sdaOfACardWithoutAStaticDataTagListVerifiesItsRecordsAlone() throws Exception {
		CardOp wallet = walletOver(CardTestSupport.phoneWithCard(1000, 100000));
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		CTermApp_EMV emv = CTermApp.emvCore;
		BaseUtils.removeByTag(emv.emvCardApp.dataObjects, 0x9F4A);
		issuerSigns(emv, 3, Arrays.copyOf(CTermApp_EMV.recordBuf, emv.sdaDataLen));
		assertEquals(0, emv.recoverSdaData());
		assertEquals(0, emv.verifySdaData());
	}

	@Test
	public void cdaVerifiesOnACardThatRanNoDda() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = walletOver(card);
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		assertEquals(1, CTermApp.emvCore.authFlag);
		iccSignsTheAc(CTermApp.emvCore, card.lastArqc(), new byte[0]);
		assertEquals(0, CTermApp.emvCore.verifySignedDynamicData());
	}

	@Test
	public void cdaHashesTheWholeDdolData() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		KeyPair ca = caKey();
		card.certify(0x70, ca, true);
		CardOp wallet = walletOver(ca);
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		CTermApp_EMV emv = CTermApp.emvCore;
		assertEquals(4, emv.authDataLen);
		iccSignsTheAc(emv, card.lastArqc(), emv.authData);
		assertEquals(0, emv.verifySignedDynamicData());
	}

	@Test
	public void aDdolTagThatTheTerminalLacksIsSentAsZeros() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		KeyPair ca = caKey();
		card.certify(0x70, ca, true);
		CardOp wallet = walletOver(ca);
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		BaseUtils.removeByTag(CTermApp.emvCore.tlvTemplates, 0x9F37); // asked by its DDOL
		assertEquals(0, CTermApp.emvCore.buildDdolData());
		assertArrayEquals(new byte[4], CTermApp.emvCore.authData);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	static byte[] hex(String s) {
		return com.meltara.pboc.util.ByteUtil.hexToBytes(s);
	}

	@Test
	public void dataThatTheTerminalLacksIsSentAsZerosInThePdolAndCdol1() throws Exception {
		final boolean[] shortAidOnly = { false };
		EcashApplet card = new EcashApplet(CardTestSupport.PAN, 1000, 100000, CardTestSupport.KEY) {
			@Override
			public synchronized byte[] process(byte[] apdu) {
				// once connected, the card answers only the select of the 7-byte AID, whose PDOL the engine keeps
				if (shortAidOnly[0] && apdu[1] == (byte) 0xA4 && apdu[4] == 8) {
					return new byte[] { 0x6A, (byte) 0x82 };
				}
				return super.process(apdu);
			}
		};
		EcashApplet.insert(card);
		CardOp wallet = walletOver(card);
		shortAidOnly[0] = true;
		BaseUtils.removeByTag(CTermApp.emvCore.tlvTemplates, 0x9F7A); // asked by the card's PDOL
		BaseUtils.removeByTag(CTermApp.emvCore.tlvTemplates, 0x9F03); // asked by its CDOL1
		StringBuffer err = new StringBuffer();
		assertEquals(err.toString(), 0, wallet.Excu_TopUp_Init(err));
		assertEquals(0, wallet.Excu_TopUp_Script(issuerAnswer(card, "000000002000"), err));
		assertEquals(2000, card.balance());
	}

	@Test
	public void aGpoAnswerInFormat2GivesTheSameAipAndAfl() throws Exception {
		EcashApplet card = new EcashApplet(CardTestSupport.PAN, 1000, 100000, CardTestSupport.KEY) {
			@Override
			public synchronized byte[] process(byte[] apdu) {
				byte[] r = super.process(apdu);
				if (apdu[1] != (byte) 0xA8 || r.length < 6) {
					return r;
				}
				// 80 L AIP AFL 9000 as 77 L 82 02 AIP 94 L-2 AFL 9000
				int n = r[1] - 2;
				return concat(concat(hex(String.format("77%02X8202", 6 + n)), Arrays.copyOfRange(r, 2, 4)),
						concat(hex(String.format("94%02X", n)), Arrays.copyOfRange(r, 4, r.length)));
			}
		};
		EcashApplet.insert(card);
		CardOp wallet = walletOver(card);
		StringBuffer err = new StringBuffer();
		assertEquals(err.toString(), 0, wallet.Excu_TopUp_Init(err));
		assertEquals(1, CTermApp.emvCore.authFlag);
	}

	@Test
	public void aCardNotForAtmsFailsTheUsageControlCheckOnAnAtm() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = walletOver(card);
		assertEquals(0, wallet.Excu_TopUp_Init(new StringBuffer()));
		BaseUtils.putTlv(CTermApp.emvCore.tlvTemplates, new CTLV_Obj(0x9F35, new byte[] { 0x14 }));
		BaseUtils.putTlv(CTermApp.emvCore.emvCardApp.dataObjects, new CTLV_Obj(0x9F07, hex("FD00")));
		assertEquals(-33, CTermApp.emvCore.checkAppRestrictions());
	}
}
