/*
 * Sends command messages over the shared AppState channel and decodes the replies. Each method
 * builds a MessageWriter with a numeric command, writes its fields in a fixed order and sends the
 * built message. It then reads the answer with ResponseParser, which begins with a short return
 * code and a message string ahead of any payload. transact also loads card records into AppState;
 * fetchTokenId, requestBinary and sendEncrypted return data; loadVerifiedKeys compares a
 * downloaded key with the stored one through KeyChecker. Most methods catch exceptions and report
 * through a StringBuffer instead of throwing.
 */
package cmb.pb.lu;

import cmb.KeyChecker;
import cmb.AppConfig;
import cmb.MessageWriter;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.Crypto;
import cmb.AppUtils;
import cmb.ResponseParser;

import java.util.Vector;

public class PBReqProc {
	
	/**
	 * Returns 0 on success, -101 when the channel is not connected, -100 on any exception, or the
	 * server's non-zero code. On every failure path the error text is appended to serverTime.
	 */
	public static int transact(String encrypted, long nonce, byte[] resPubKeyBin, byte[] buf, String cardNumberTail, String payInfo1, String payInfo2, StringBuffer errorMsg, StringBuffer serverTime) {
		int retCode = 0;
		do {
			if (!(AppState.getInstance().channel.isConnected())) {
				serverTime.append(StringDecoder.toString(""));
				retCode = -101;
				break;
			}
			
			try {
				String resPubKey = new String(resPubKeyBin, StringDecoder.toString(""));
				String encDataLen = new String(buf, StringDecoder.toString(""));
				
				// The write order defines the message layout, so inserting or reordering a field
				// shifts every field after it. The two byte buffers are each sent as a length
				// followed by their characters.
				MessageWriter mw = new MessageWriter();
				mw.setCommand(7050);
				mw.writeString("");
				mw.writeString(StringDecoder.toString(""));
				mw.writeString(AppConfig.appVersion);
				mw.writeString("");
				mw.writeString(encrypted);
				mw.writeString(cardNumberTail);
				mw.writeString(payInfo1);
				mw.writeString(payInfo2);
				mw.writeLong(nonce);
				
				mw.writeInt(encDataLen.length());
				mw.writeChars(encDataLen.toCharArray(), encDataLen.length());
				mw.writeInt(resPubKey.length());
				mw.writeChars(resPubKey.toCharArray(), resPubKey.length());
				mw.writeString(AppState.getInstance().deviceId);
				
				String rxData = AppState.getInstance().channel.send(mw.build());
				ResponseParser rp = new ResponseParser(rxData);
				if (!rp.isValid()) throw new Exception(StringDecoder.toString(""));
				
				// The reply carries two status levels: a short code with its message, then an int
				// code with its own message. Cards are read only when both codes are 0; otherwise
				// the matching message goes to serverTime.
				retCode = rp.readShort();
				String msg = rp.readString();
				if (retCode == 0) {
					retCode = rp.readInt();
					String resultMsg = rp.readString();
					if (retCode == 0) {
						String arg = rp.readText();
						
						// Each record becomes one PBCardInfo stored in AppState.cards keyed by
						// expiryDate, so when two records share an expiry date only the last one
						// remains.
						Vector<String> cardInfos = AppUtils.getRecords(arg, StringDecoder.toString(""));
						for (int i = 0; i < cardInfos.size(); i++) {
							String ci = cardInfos.elementAt(i);
							PBCardInfo card = new PBCardInfo();
							
							card.cardNumber = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							card.cardholderName = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							card.expiryDate = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							card.cardType = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							card.bankName = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							
							String enabled = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							String selected = AppUtils.getTagValue(ci, StringDecoder.toString(""));
							if (enabled.equals("")) card.enabled = true; else card.enabled = false;
							if (selected.equals("")) card.selected = true; else card.selected = false;
							if (card.cardholderName.equals(StringDecoder.toString("")) || card.cardholderName.equals(StringDecoder.toString("")))
								AppState.getInstance().specialCardFound = true;
							AppState.getInstance().cards.put(card.expiryDate, card); // save to AppState
						}
						// cardsLoaded is set even when the record list is empty.
						AppState.getInstance().cardsLoaded = true;
						
						// The value is re-encoded between charsets before its own tags are read.
						// nameTicketPrefix and ofs replace the AppState values only when they are
						// non-null.
						String centralValue = AppUtils.getTagValue(arg, StringDecoder.toString(""));
						centralValue = new String(centralValue.getBytes(StringDecoder.toString("")), StringDecoder.toString(""));
						String nameTicketPrefix = AppUtils.getTagValue(centralValue, StringDecoder.toString(""));
						String ofs = AppUtils.getTagValue(centralValue, StringDecoder.toString(""));
						if (nameTicketPrefix != null) AppState.getInstance().nameTicketPrefix = nameTicketPrefix;
						if (ofs != null) AppState.getInstance().ofs = ofs;
					}
					else { serverTime.append(resultMsg); break; }
				}
				else { serverTime.append(msg); break; }
			}
			catch (Exception e) { serverTime.append(e.getMessage()); retCode = -100; break; }
		} while (false);
		
		return retCode;
	}
	
	/**
	 * Returns the long token from the reply, or 0 on an invalid reply, a non-zero code or an
	 * exception. The server message is appended to errorMsg even on success.
	 */
	public static long fetchTokenId(StringBuffer errorMsg) {
		do {
			try {
				MessageWriter mw = new MessageWriter();
				mw.setCommand(4240);
				String rxData = AppState.getInstance().channel.send(mw.build());
				ResponseParser rp = new ResponseParser(rxData);
				if (!rp.isValid()) throw new Exception(StringDecoder.toString(""));
				int retCode = rp.readShort();
				
				String msg = rp.readString();
				errorMsg.append(msg);
				if (retCode != 0) break;
				return rp.readLong();
			} catch (Exception e) { errorMsg.append(e.getMessage()); break; }
		} while (false);
		
		return 0;
	}
	
	/**
	 * Only the reply's validity is checked. Any failure is reported by appending to msg rather
	 * than by throwing.
	 */
	public static void submitReport(String eventName, int tokenId, String eventData, int condStart, StringBuffer msg) {
		do {
			try {
				MessageWriter mw = new MessageWriter();
				mw.setCommand(4435);
				mw.writeString("");
				mw.writeString(eventName);
				mw.writeInt(tokenId);
				mw.writeString(eventData);
				String rxData = AppState.getInstance().channel.send(mw.build());
				ResponseParser rp = new ResponseParser(rxData);
				if (!rp.isValid()) throw new Exception(StringDecoder.toString(""));
			} catch (Exception e) { msg.append(e.getMessage()); break; }
		} while (false);
	}
	
	/**
	 * Downloads the key via requestBinary and reads the last stored key from PrefStore under the
	 * same key name, then lets KeyChecker.verify decide. A download failure returns -1 at once; a
	 * verify failure returns verify's own code.
	 */
	public static int loadVerifiedKeys(StringBuffer errorMsg) {
		int retCode = 0;
		
		do {
			try {				
				String regKey = StringDecoder.toString("");
				String pubKey = "";
				do {
					try {
						pubKey = new String(requestBinary(regKey), StringDecoder.toString(""));
					} catch (Exception e) {
						errorMsg.append(e.getMessage());
						return -1;
					}
				} while (false);
				
				AppUtils.logDebug(StringDecoder.toString(""), pubKey);
				String lastPub = "";
				// A failed lookup falls back to an empty string instead of aborting the check.
				try {
					lastPub = PrefStore.getInstance().getString(regKey);
				} catch (Exception e) {
					lastPub = "";
				}
				AppUtils.logDebug(StringDecoder.toString(""), lastPub);
				
				int ret = KeyChecker.verify(pubKey, lastPub, errorMsg);
				if (ret != 0) { retCode = ret; break; }
				
			} catch (Exception e) { errorMsg.append(e.getMessage()); break; }
		} while (false);
		
		return retCode;
	}
	
	/**
	 * After the status, the reply holds an int length followed by that many bytes. A length below
	 * 0 or larger than the whole reply text is rejected before allocating; for example, a
	 * 20-character reply that claims 500 bytes throws.
	 */
	public static byte[] requestBinary(String eventName) throws Exception {
		MessageWriter mw = new MessageWriter();
		mw.setCommand(7150);
		mw.writeString(eventName);
		String rxData = AppState.getInstance().channel.send(mw.build());
		ResponseParser rp = new ResponseParser(rxData);
		if (!rp.isValid()) throw new Exception(StringDecoder.toString(""));
		int retCode = rp.readShort();
		String errorMsg = rp.readString();
		if (retCode != 0) throw new Exception(errorMsg);
		int bufSize = rp.readInt();
		if (bufSize < 0 || bufSize > rxData.length()) throw new Exception(StringDecoder.toString(""));
		byte[] buf = new byte[bufSize];
		rp.readBytes(buf, bufSize);

		return buf;
	}
	
	public static boolean bindAccount(String deviceId, String pwd, StringBuffer msg) {
		int retCode = 0;

		do {
			boolean bNotReqdCheckDevId = (pwd != null && pwd.equals(StringDecoder.toString("")));
			// The empty check covers both values, so a missing id or password never reaches
			// channel.bind and the method returns false.
			if (AppUtils.isEmpty(pwd) || AppUtils.isEmpty(deviceId))
			{ msg.append(StringDecoder.toString("")); retCode = -1; break; }
			try {
				AppState.getInstance().channel.bind(deviceId, pwd, bNotReqdCheckDevId);
			} catch (Exception e) {
				msg.append(StringDecoder.toString(""));
				retCode = -1; break;
			}
		} while (false);

		return (retCode == 0);
	}
	
	/**
	 * The plain content is always sent as a length plus its characters. An encrypted copy with its
	 * nonce is appended only when bIsFlAcct is set and neither marker string occurs in the
	 * content. The reply is decoded as in requestBinary and returned as text; on any failure the
	 * method returns "" and puts the reason in msg.
	 */
	public static String sendEncrypted(String content, boolean bIsFlAcct, StringBuffer msg) {
		String retVal = "";
		do {
			try {
				MessageWriter mw = new MessageWriter();
				mw.setCommand(7053);
				String content_ = new String(content.getBytes(StringDecoder.toString("")), StringDecoder.toString(""));
				mw.writeInt(content_.length());
				mw.writeChars(content_.toCharArray(), content_.length());

				if (bIsFlAcct && content_.indexOf(StringDecoder.toString("")) < 0
						&& content_.indexOf(StringDecoder.toString("")) < 0) {
					long nonce = AppState.getInstance().keyGenerator.nextKey();
					// Crypto is initialised right before each encryption. A fresh nonce from the
					// key generator is written ahead of the ciphertext length.
					Crypto.init();
					byte[] buf = Crypto.encrypt(content_, nonce, msg);
					String encryptedData = new String(buf, StringDecoder.toString(""));
					mw.writeLong(nonce);
					mw.writeInt(encryptedData.length());
					mw.writeChars(encryptedData.toCharArray(), encryptedData.length());
				}
				String rxData = AppState.getInstance().channel.send(mw.build());
				ResponseParser rp = new ResponseParser(rxData);
				if (!rp.isValid()) throw new Exception(StringDecoder.toString(""));
				int retCode = rp.readShort();
				String errorMsg = rp.readString();
				if (retCode != 0) throw new Exception(errorMsg);
				int bufSize = rp.readInt();
				if (bufSize < 0 || bufSize > rxData.length()) throw new Exception(StringDecoder.toString(""));
				byte[] buf = new byte[bufSize];
				rp.readBytes(buf, bufSize);
				retVal = new String(buf, StringDecoder.toString(""));
			} catch (Exception e) {
				msg.append(e.getMessage());
				break;
			}
		} while (false);
		
		return retVal;
	}
}
