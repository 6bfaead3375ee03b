package com.meltara.pboc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meltara.pboc.cardop.CardOp;

import cmb.pb.AppTestCase;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import secureelement.EcashApplet;

/** The e-cash wallet (CardOp) through CTermApp and the EMV engine against the stand-in card. */
public class CardWalletTest extends AppTestCase {

	@After
	public void takeCardOut() {
		EcashApplet.insert(null);
	}

	private static CardOp connected() {
		CardOp wallet = new CardOp(RuntimeEnvironment.getApplication(), "nfc", null);
		assertTrue(wallet.ConnectSe());
		CardTestSupport.idle();
		assertEquals(4, wallet.get_Connect_status());
		return wallet;
	}

	/** The README's example, line for line: the TSM service is found through the app's manifest. */
	@Test
	public void theReadmeExampleConnectsToTheSecureElementAndReadsTheDpan() {
		Context context = RuntimeEnvironment.getApplication();
		EcashApplet.insert(new EcashApplet("6225880112345678", 1000, 100000, new byte[16])); // the SE's card
		CardOp wallet = new CardOp(context, "nfc", null);
		wallet.ConnectSe();                       // asynchronous: wait for get_Connect_status() == 4
		CardTestSupport.idle();
		assertEquals(4, wallet.get_Connect_status());
		String info = wallet.get_DPAN_Account_XML(new StringBuffer());
		assertEquals("<cardinfo><card_no>6225880112345678</card_no><seq>01</seq><dlmamt>100000</dlmamt>"
				+ "<balance>000000001000</balance><expdate>301231</expdate></cardinfo><se_id>6225880112345678</se_id>", info);
		Hashtable table = wallet.get_DPAN_Account(new StringBuffer());
		assertEquals("000000001000", table.get("balance"));
	}

	@Test
	public void queriesTheBalanceAfterALoad() {
		CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = connected();
		assertTrue(wallet.isPersonalized());
		StringBuffer err = new StringBuffer();
		assertEquals("000000001000", com.meltara.pboc.util.Encoder.bytes2hex(wallet.Query_Loaded_Amount(new StringBuffer("500"), err)));
		assertEquals(null, wallet.Query_Loaded_Amount(new StringBuffer("1000"), err));
		assertTrue(err.length() > 0);
	}

	@Test
	public void aSimpleConnectKeepsTheWalletConnected() {
		CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = connected();
		wallet.closeCard();
		assertTrue(wallet.SimpleConnectSe());
		CardTestSupport.idle();
		assertEquals(4, wallet.get_Connect_status());
		assertEquals("000000001000", wallet.get_DPAN_Account(new StringBuffer()).get("balance"));
	}

	@Test
	public void theUserCheckHandsThePhoneNumberAndAidInfoOnInTheirOrder() {
		CardTestSupport.phoneWithCard(1000, 100000);
		CardOp wallet = connected();
		wallet.UserAuthentication((byte) 2, CardTestSupport.PAN, "device1", "", "13800138000", "A0000003330101", new StringBuffer());
		// the portal keeps the ID type and number of the check for the personalisation's request
		Hashtable init = wallet.gen_Perso_Init_Msg((byte) 2);
		assertEquals("13800138000", init.get("id_type"));
		assertEquals("A0000003330101", init.get("id"));
	}

	@Test
	public void thePdolIsTakenFromTheFallbackSelectWhenTheFirstAidIsNotFound() {
		final boolean[] shortAidOnly = { false };
		EcashApplet.insert(new EcashApplet(CardTestSupport.PAN, 1000, 100000, CardTestSupport.KEY) {
			@Override
			public synchronized byte[] process(byte[] apdu) {
				// once connected, the card answers only the select of the 7-byte AID
				if (shortAidOnly[0] && apdu[1] == (byte) 0xA4 && apdu[4] == 8) {
					return new byte[] { 0x6A, (byte) 0x82 };
				}
				return super.process(apdu);
			}
		});
		CardOp wallet = connected();
		shortAidOnly[0] = true;
		assertEquals("9F38039F7A01", wallet.init_Online_Paypass("", new StringBuffer()));
	}
}
