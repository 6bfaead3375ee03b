package com.meltara.pboc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltara.pboc.cardapp.CCardApp_EMV;
import com.meltara.pboc.scard.CTLV_Obj;
import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.util.BaseUtils;
import com.meltara.pboc.util.ByteUtil;
import com.meltara.pboc.util.CCSMSCheckErrList;
import com.meltara.pboc.util.PersonalErrList;
import com.meltara.pboc.util.YYMMDD;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The rules the wallet rests on: BER-TLV parsing, DOLs, dates, and the portal's error-code table. */
public class CardRulesTest {

	@Test
	public void tlvParsingReadsNestedTemplatesLongLengthsAndMultiByteTags() {
		// 70 { 5A 08 PAN, 00 padding, 9F4D 02 0B0A, A5 { 50 02 4142 } }, then a 0x81 length
		CTLV_Obj record = new CTLV_Obj(ByteUtil.hexToBytes("7016" + "5A086225880112345678" + "00" + "9F4D020B0A" + "A50450024142"), 0);
		assertEquals(0x70, record.getTag());
		assertEquals(3, record.getChildCount());
		assertEquals("6225880112345678", com.meltara.pboc.util.Encoder.bytes2hex(record.findChild(0x5A).getValue()));
		assertArrayEquals(new byte[] { 0x0B, 0x0A }, record.findChild(0x9F4D).getValue());
		assertArrayEquals("AB".getBytes(), record.findChild(0x50).getValue());
		assertNull(record.findChild(0x9F36));
		byte[] longValue = new byte[200];
		CTLV_Obj big = new CTLV_Obj(concat(ByteUtil.hexToBytes("9081C8"), longValue), 0);
		assertEquals(0x90, big.getTag());
		assertEquals(200, big.getLength());
		assertEquals(203, big.getSize());
		// a cut-off object is read as nothing
		assertEquals(0, new CTLV_Obj(ByteUtil.hexToBytes("5A08622588"), 0).getSize());
	}

	@Test
	public void dolsListsAndDatesFollowTheirRules() {
		Vector tags = new Vector();
		assertEquals(15, BaseUtils.parseDol(ByteUtil.hexToBytes("9F02069F37049505"), 8, tags));
		assertEquals(3, tags.size());
		assertEquals(0x9F37, ((CTLV_Obj) tags.elementAt(1)).getTag());
		assertEquals(4, ((CTLV_Obj) tags.elementAt(1)).getLength());
		Vector list = new Vector();
		assertEquals(2, BaseUtils.parseTlvList(ByteUtil.hexToBytes("9F1804112233448603010203"), 12, list));
		assertEquals(0, BaseUtils.putTlv(list, new CTLV_Obj(0x9F18, new byte[] { 1 })));
		assertEquals(2, list.size());
		assertArrayEquals(new byte[] { 1 }, BaseUtils.findTlv(list, 0x9F18).getValue());
		assertTrue(BaseUtils.compareDates(new YYMMDD(30, 12, 0), new YYMMDD(26, 1, 0)) > 0);
		assertTrue(BaseUtils.compareDates(new YYMMDD(26, 1, 5), new YYMMDD(26, 2, 1)) < 0);
	}

	@Test
	public void errorCodesAreLookedUpWithoutRegardToCase() {
		new PersonalErrList();
		assertEquals("对不起，批次控制代码非法(FISE001)", CCSMSCheckErrList.lookupMessage("fise001"));
		assertNull(PersonalErrList.lookupMessage("NOPE999"));
	}

	@Test
	public void aSelectAnsweredWith6CxxIsResentWithTheCardsLe() {
		List<byte[]> sent = new ArrayList<byte[]>();
		byte[] aid = ByteUtil.hexToBytes("A000000333010106");
		assertEquals(0, new CCardApp_EMV(card(sent, "6C20", "9000")).selectApplication(aid, aid.length));
		assertArrayEquals(ByteUtil.hexToBytes("00A4040008A00000033301010620"), sent.get(1));
	}

	@Test
	public void anExternalAuthenticateRefusedWithSw2ZeroFails() {
		assertNotEquals(0, new CCardApp_EMV(card(new ArrayList<byte[]>(), "6700")).externalAuthenticate(new byte[10], 10));
	}

	/** A card that gives the replies in turn and keeps the commands sent to it. */
	private static Scard card(final List<byte[]> sent, final String... replies) {
		return new Scard() {
			public byte[] ExchangeApdu(byte[] command) {
				sent.add(command);
				return ByteUtil.hexToBytes(replies[sent.size() - 1]);
			}

			public void close_card() {
			}
		};
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
