/*
 * Stand-in for the phone's secure element (a device): one PBOC e-cash applet, answering the APDUs
 * of the EMV engine from its own state (card number, balance 9F79, balance limit 9F77, single
 * limit 9F78, ATC 9F36 and the transaction and load logs). SELECT by name (full or partial AID),
 * GET PROCESSING OPTIONS (format 1: AIP 0000 and AFL SFI 2 record 1 until certify), READ
 * RECORD (SFI 2: card number, sequence number and expiry; SFI 11 and 12: the logs), GET DATA,
 * GENERATE AC (the cryptogram is a SHA-1 MAC over the data with the card's key), EXTERNAL
 * AUTHENTICATE (the ARPC must be the MAC of the last ARQC with the response code), INTERNAL
 * AUTHENTICATE (with DDA data) and the issuer
 * scripts' PUT DATA on 9F79 (refused with 6A80 over the limit; each load is logged under the
 * transaction date 9A that the terminal sent in the first GENERATE AC, laid out by the card's CDOL1).
 * The applet's life cycle (install, delete, lock, unlock) is what the TSM's commands change: a
 * deleted applet is not found (6A82), a locked one answers its selection with 6283 and nothing
 * else. PUT DATA also writes the limit 9F77 (personalisation).
 * certify(...) gives the card an issuer key and certificate under a CA key, its SDA data signed with
 * that issuer key (AIP then asks for SDA, AFL adds SFI 1 record 1 with the certificates, CDOL1 and
 * CDOL2). EcashApplet.insert(...) puts a card in the phone; the SE service stand-in reaches it by
 * current().
 */
package secureelement;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.List;

public class EcashApplet {

	public static final byte[] AID = { (byte) 0xA0, 0, 0, 0x03, 0x33, 0x01, 0x01, 0x06 };
	private static final byte[] OK = { (byte) 0x90, 0x00 };
	private static final byte[] CDOL1 = hex("9F02069F03069505" + "9A039C019F3704");

	private static EcashApplet inserted;

	private final byte[] pan;
	private final byte[] key;
	private long balance;
	private long limit;
	private int atc;
	private boolean selected;
	private boolean installed = true;
	private boolean locked;
	private byte[] lastArqc;
	private byte[] txDate = new byte[3];
	private byte[] sdaRecord;
	private byte[] ddaRecord;
	private KeyPair iccKey;
	private final List<byte[]> transLogs = new ArrayList<byte[]>();
	private final List<byte[]> loadLogs = new ArrayList<byte[]>();

	/** A card with the given number (digits), balance and limit in cents, and MAC key. */
	public EcashApplet(String panDigits, long balance, long limit, byte[] key) {
		String p = panDigits.length() % 2 == 0 ? panDigits : panDigits + "F";
		this.pan = hex(p);
		this.balance = balance;
		this.limit = limit;
		this.key = key.clone();
	}

	/**
	 * Issues the card's SDA data: a fresh 512-bit issuer key (exponent 3) certified by the CA key of
	 * the given index (the certificate expires in December 2030), and the card's static data (the
	 * record of SFI 2 and the AIP) signed with it.
	 */
	public synchronized void certify(int caIndex, KeyPair ca) throws Exception {
		certify(caIndex, ca, false);
	}

	/**
	 * As certify, and with dda also an ICC key (512 bits, exponent 3) certified by the issuer key
	 * (9F46, its remainder 9F48, exponent 9F47, DDOL 9F49 = the unpredictable number): AIP then
	 * asks for DDA, and INTERNAL AUTHENTICATE answers the ATC signed with the ICC key.
	 */
	public synchronized void certify(int caIndex, KeyPair ca, boolean dda) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(new RSAKeyGenParameterSpec(512, BigInteger.valueOf(3)));
		KeyPair issuer = gen.generateKeyPair();
		byte aipByte = dda ? (byte) 0x20 : 0x40;
		int nCa = modulusLength(ca);
		byte[] issuerModulus = unsigned(((RSAPublicKey) issuer.getPublic()).getModulus(), 64);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(0x02);
		body.write(pan, 0, 4);
		body.write(new byte[] { 0x12, 0x30, 0, 0, 1, 1, 1, 64, 1 });
		body.write(issuerModulus);
		for (int i = 36 + 64; i < nCa; i++) {
			body.write(0xBB);
		}
		byte[] issuerCert = sign(ca, body.toByteArray(), new byte[] { 0x03 });
		ByteArrayOutputStream ssad = new ByteArrayOutputStream();
		ssad.write(new byte[] { 0x03, 0x01, 0x12, 0x34 });
		for (int i = 26; i < 64; i++) {
			ssad.write(0xBB);
		}
		byte[] staticData = concat(tlvValue(readRecord(2, 1)), new byte[] { aipByte, 0x00 });
		byte[] signedStatic = sign(issuer, ssad.toByteArray(), staticData);
		byte[] ddaData = new byte[0];
		if (dda) {
			iccKey = gen.generateKeyPair();
			byte[] iccModulus = unsigned(((RSAPublicKey) iccKey.getPublic()).getModulus(), 64);
			ByteArrayOutputStream icc = new ByteArrayOutputStream();
			icc.write(0x04);
			byte[] pan10 = new byte[10];
			java.util.Arrays.fill(pan10, (byte) 0xFF);
			System.arraycopy(pan, 0, pan10, 0, pan.length);
			icc.write(pan10);
			icc.write(new byte[] { 0x12, 0x30, 0, 0, 1, 1, 1, 64, 1 });
			icc.write(iccModulus, 0, 64 - 42);
			byte[] remainder = slice(iccModulus, 64 - 42, 42);
			byte[] iccCert = sign(issuer, icc.toByteArray(), concat(concat(remainder, new byte[] { 0x03 }), staticData));
			ddaData = concat(concat(tlv(0x9F46, iccCert), tlv(0x9F48, remainder)),
					concat(tlv(0x9F47, new byte[] { 0x03 }), tlv(0x9F49, new byte[] { (byte) 0x9F, 0x37, 0x04 })));
		}
		byte[] cdol2 = hex("8A0295059F3704");
		sdaRecord = tlv(0x70, concat(concat(concat(tlv(0x8F, new byte[] { (byte) caIndex }), tlv(0x90, issuerCert)),
				concat(tlv(0x9F32, new byte[] { 0x03 }), tlv(0x93, signedStatic))),
				concat(concat(tlv(0x9F4A, new byte[] { (byte) 0x82 }), tlv(0x8C, CDOL1)),
				concat(tlv(0x8D, cdol2), concat(tlv(0x9F08, new byte[] { 0, 0x20 }),
				concat(tlv(0x5F28, new byte[] { 0x01, 0x56 }), tlv(0x9F07, new byte[] { (byte) 0xFF, 0x00 })))))));
		ddaRecord = dda ? tlv(0x70, ddaData) : null;
	}

	private static int modulusLength(KeyPair key) {
		return (((RSAPublicKey) key.getPublic()).getModulus().bitLength() + 7) / 8;
	}

	/** 6A | body | SHA-1(body | extra) | BC, recovered by the key's public half. */
	public static byte[] sign(KeyPair key, byte[] body, byte[] extra) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(body);
		md.update(extra);
		byte[] block = concat(concat(new byte[] { 0x6A }, body), concat(md.digest(), new byte[] { (byte) 0xBC }));
		RSAPrivateKey priv = (RSAPrivateKey) key.getPrivate();
		return unsigned(new BigInteger(1, block).modPow(priv.getPrivateExponent(), priv.getModulus()), block.length);
	}

	/** n, big-endian, in length bytes. */
	public static byte[] unsigned(BigInteger n, int length) {
		byte[] b = n.toByteArray();
		byte[] out = new byte[length];
		int k = Math.min(b.length, length);
		System.arraycopy(b, b.length - k, out, length - k, k);
		return out;
	}

	private byte[] aip() {
		return new byte[] { (byte) (sdaRecord == null ? 0x00 : ddaRecord == null ? 0x40 : 0x20), 0x00 };
	}

	/** The value of the template that a record answer holds (status word dropped). */
	private static byte[] tlvValue(byte[] answer) {
		int len = answer[1] & 0xFF;
		int off = 2;
		if (len == 0x81) {
			len = answer[2] & 0xFF;
			off = 3;
		}
		return slice(answer, off, len);
	}

	/** Carries out a TSM command on the applet: "install", "delete", "lock" or "unlock"; false for others. */
	public synchronized boolean manage(String operation) {
		if ("install".equals(operation)) {
			installed = true;
			locked = false;
		} else if ("delete".equals(operation)) {
			installed = false;
		} else if ("lock".equals(operation) && installed) {
			locked = true;
		} else if ("unlock".equals(operation) && installed) {
			locked = false;
		} else {
			return false;
		}
		selected = false;
		return true;
	}

	public synchronized boolean installed() {
		return installed;
	}

	public synchronized boolean locked() {
		return locked;
	}

	public synchronized long limit() {
		return limit;
	}

	/** The last cryptogram that GENERATE AC gave (the issuer answers it with its ARPC). */
	public synchronized byte[] lastArqc() {
		return lastArqc;
	}

	/** The card's MAC key, as its issuer knows it. */
	public byte[] key() {
		return key.clone();
	}

	/** Puts the card in the phone (null takes it out). */
	public static synchronized void insert(EcashApplet card) {
		inserted = card;
	}

	public static synchronized EcashApplet current() {
		return inserted;
	}

	/**
	 * The SE's card production life cycle data (42 bytes): its IC serial number, bytes 10 to 17,
	 * is taken from the card number.
	 */
	public byte[] cplc() {
		byte[] cplc = new byte[42];
		cplc[0] = 0x47;
		cplc[1] = (byte) 0x90;
		System.arraycopy(pan, 0, cplc, 10, Math.min(8, pan.length));
		return cplc;
	}

	public byte[] atr() {
		return new byte[] { 0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01 };
	}

	public synchronized long balance() {
		return balance;
	}

	/** The MAC of the card's key over the data: the first 8 bytes of SHA-1(key | data). */
	public static byte[] mac(byte[] key, byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(key);
			md.update(data);
			byte[] d = md.digest();
			byte[] out = new byte[8];
			System.arraycopy(d, 0, out, 0, 8);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers one command APDU, status word last. */
	public synchronized byte[] process(byte[] apdu) {
		if (apdu == null || apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		byte[] data = apdu.length > 5 ? slice(apdu, 5, Math.min(apdu[4] & 0xFF, apdu.length - 5)) : new byte[0];
		if (ins == 0xA4) {
			return select(data);
		}
		if (!selected) {
			return sw(0x6985);
		}
		if (ins == 0xA8 && cla == 0x80) {
			byte[] afl = sdaRecord == null ? new byte[] { 0x10, 1, 1, 0 }
					: new byte[] { 0x08, 1, (byte) (ddaRecord == null ? 1 : 2), 0, 0x10, 1, 1, 1 };
			return ok(tlv(0x80, concat(aip(), afl)));
		}
		if (ins == 0xB2) {
			return readRecord(p2 >> 3, p1);
		}
		if (ins == 0xCA) {
			return getData((p1 << 8) | p2);
		}
		if (ins == 0xAE) {
			atc++;
			// the data of the first AC follows CDOL1 (9F02 6, 9F03 6, 95 5, then the date 9A 3)
			if (data.length == 25) {
				txDate = slice(data, 17, 3);
			}
			byte[] atcBytes = { (byte) (atc >> 8), (byte) atc };
			lastArqc = mac(key, concat(data, atcBytes));
			byte cid = (byte) (p1 & 0xC0);
			return ok(tlv(0x80, concat(concat(new byte[] { cid }, atcBytes), concat(lastArqc, hex("070101039000000100")))));
		}
		if (ins == 0x88 && iccKey != null) {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				body.write(new byte[] { 0x05, 0x01, 0x03, 0x02, (byte) (atc >> 8), (byte) atc });
				for (int i = 0; i < 64 - 3 - 25; i++) {
					body.write(0xBB);
				}
				return ok(tlv(0x80, sign(iccKey, body.toByteArray(), data)));
			} catch (Exception e) {
				return sw(0x6F00);
			}
		}
		if (ins == 0x82) {
			if (lastArqc == null || data.length < 10) {
				return sw(0x6985);
			}
			byte[] expected = mac(key, concat(lastArqc, slice(data, 8, 2)));
			return MessageDigest.isEqual(expected, slice(data, 0, 8)) ? OK.clone() : sw(0x6300);
		}
		if (ins == 0xDA && p1 == 0x9F && p2 == 0x79) {
			return putBalance(data);
		}
		if (ins == 0xDA && p1 == 0x9F && p2 == 0x77) {
			long value = fromBcd(data);
			if (value < 0) {
				return sw(0x6A80);
			}
			limit = value;
			return OK.clone();
		}
		return sw(0x6D00);
	}

	private byte[] select(byte[] name) {
		selected = false;
		if (!installed || name.length < 5 || name.length > AID.length || !startsWith(AID, name)) {
			return sw(0x6A82);
		}
		if (locked) {
			return sw(0x6283);
		}
		selected = true;
		byte[] a5 = concat(tlv(0x50, "E-CASH".getBytes()),
				concat(tlv(0x9F38, new byte[] { (byte) 0x9F, 0x7A, 0x01 }), tlv(0xBF0C, tlv(0x9F4D, new byte[] { 0x0B, 0x0A }))));
		return ok(tlv(0x6F, concat(tlv(0x84, AID), tlv(0xA5, a5))));
	}

	private byte[] readRecord(int sfi, int record) {
		if (sfi == 1 && record == 1 && sdaRecord != null) {
			return ok(sdaRecord);
		}
		if (sfi == 1 && record == 2 && ddaRecord != null) {
			return ok(ddaRecord);
		}
		if (sfi == 2 && record == 1) {
			byte[] body = concat(tlv(0x5A, pan), concat(tlv(0x5F34, new byte[] { 0x01 }),
					concat(tlv(0x5F24, new byte[] { 0x30, 0x12, 0x31 }), tlv(0x5F25, new byte[] { 0x20, 0x01, 0x01 }))));
			return ok(tlv(0x70, body));
		}
		List<byte[]> logs = sfi == 11 ? transLogs : sfi == 12 ? loadLogs : null;
		if (logs != null && record >= 1 && record <= logs.size()) {
			return ok(logs.get(logs.size() - record));
		}
		return sw(0x6A83);
	}

	private byte[] getData(int tag) {
		switch (tag) {
		case 0x9F79:
			return ok(tlv(tag, bcd(balance)));
		case 0x9F77:
			return ok(tlv(tag, bcd(limit)));
		case 0x9F78:
			return ok(tlv(tag, bcd(limit)));
		case 0x9F36:
			return ok(tlv(tag, new byte[] { (byte) (atc >> 8), (byte) atc }));
		case 0x9F4F:
			return ok(tlv(tag, new byte[] { (byte) 0x9A, 0x03, (byte) 0x9F, 0x02, 0x06, (byte) 0x9F, 0x36, 0x02 }));
		case 0xDF4F:
			return ok(tlv(tag, new byte[] { (byte) 0x9A, 0x03, (byte) 0x9F, 0x79, 0x06, (byte) 0x9F, 0x36, 0x02 }));
		default:
			return sw(0x6A88);
		}
	}

	private byte[] putBalance(byte[] value) {
		long amount = fromBcd(value);
		if (amount < 0 || amount > limit) {
			return sw(0x6A80);
		}
		loadLogs.add(concat(txDate, concat(bcd(amount), new byte[] { (byte) (atc >> 8), (byte) atc })));
		transLogs.add(concat(txDate, concat(bcd(amount - balance), new byte[] { (byte) (atc >> 8), (byte) atc })));
		balance = amount;
		return OK.clone();
	}

	// ------------------------------------------------------------ encoding

	static byte[] bcd(long cents) {
		String s = String.format("%012d", cents);
		return hex(s);
	}

	static long fromBcd(byte[] b) {
		String s = toHex(b);
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return -1;
			}
		}
		return s.length() == 0 ? -1 : Long.parseLong(s);
	}

	static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tag > 0xFF) {
			out.write(tag >> 8);
		}
		out.write(tag & 0xFF);
		if (value.length > 0x7F) {
			out.write(0x81);
		}
		out.write(value.length);
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	private static byte[] ok(byte[] data) {
		return concat(data, OK);
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	private static byte[] slice(byte[] a, int off, int len) {
		byte[] out = new byte[len];
		System.arraycopy(a, off, out, 0, len);
		return out;
	}

	private static boolean startsWith(byte[] a, byte[] prefix) {
		for (int i = 0; i < prefix.length; i++) {
			if (a[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	static byte[] hex(String s) {
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
