/*
 * Stand-in for a MIFARE Classic 1K card held to the phone (a device), with the phone's NFC service
 * in between: tag() gives the android.nfc.Tag (NfcA and MIFARE Classic) that the phone would
 * discover, whose tag service hands each MifareClassic command to this card. The card answers them
 * from its own 16 sectors of 4 blocks: AUTHENTICATE with key A (60) or key B (61), checked against
 * the key in the sector's trailer (its last block: key A in bytes 0-5, key B in bytes 10-15), then
 * READ (30) of the blocks of the sector last authenticated. Block 0, the manufacturer block, holds
 * the UID and its check byte (the XOR of the UID's bytes). A wrong key ends the
 * authentication; it and any block outside the authenticated sector get no answer, so the
 * transceive fails.
 */
package nfccard;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class MifareClassicCard implements InvocationHandler {

	private final byte[] uid;
	private final byte[][] blocks = new byte[64][16];
	private int sector = -1;

	/** A blank card with a 4-byte UID, whose sectors all have the keys keyA and keyB (6 bytes each). */
	public MifareClassicCard(byte[] uid, byte[] keyA, byte[] keyB) {
		this.uid = uid;
		System.arraycopy(uid, 0, blocks[0], 0, 4);
		blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
		for (int trailer = 3; trailer < blocks.length; trailer += 4) {
			System.arraycopy(keyA, 0, blocks[trailer], 0, 6);
			System.arraycopy(keyB, 0, blocks[trailer], 10, 6);
		}
	}

	/** The card as the phone discovers it: NfcA (SAK 08, ATQA 0004) and MIFARE Classic. */
	public Tag tag() {
		Bundle nfcA = new Bundle();
		nfcA.putShort("sak", (short) 0x08);
		nfcA.putByteArray("atqa", new byte[] { 0x04, 0x00 });
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class }, this);
		Tag tag = new Tag(uid, new int[] { 1, 8 }, new Bundle[] { nfcA, new Bundle() }, 1, 0L, service);
		// Robolectric's MifareClassic.connect() stops short of the tag service, so the card comes
		// connected as MIFARE Classic, as the service's connect would leave it.
		tag.setConnectedTechnology(8);
		return tag;
	}

	/** The tag service's calls that MifareClassic makes. */
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "transceive":
			byte[] answer = answer((byte[]) args[1]);
			return new TransceiveResult(answer != null ? TransceiveResult.RESULT_SUCCESS : TransceiveResult.RESULT_FAILURE, answer);
		case "isPresent":
		case "isTagUpToDate":
			return true;
		default:
			// connect and reconnect: 0, the service's SUCCESS; resetTimeouts: nothing
			return method.getReturnType() == int.class ? 0 : null;
		}
	}

	private synchronized byte[] answer(byte[] command) {
		int block = command[1] & 0xFF;
		if (block >= blocks.length) {
			return null;
		}
		if (command[0] == 0x60 || command[0] == 0x61) {
			int at = command[0] == 0x60 ? 0 : 10;
			boolean right = Arrays.equals(Arrays.copyOfRange(command, 6, 12), Arrays.copyOfRange(blocks[block | 3], at, at + 6));
			sector = right ? block / 4 : -1;
			return right ? new byte[0] : null;
		}
		if (block / 4 != sector) {
			return null;
		}
		return command[0] == 0x30 ? blocks[block].clone() : null;
	}
}
