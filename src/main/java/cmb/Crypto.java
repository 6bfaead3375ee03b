package cmb;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption for the binary channel and token requests (AES-128/CBC, key derived from the
 * one-time key that is sent beside the data, random IV in front, result as Base64 text), and the
 * app's local password (kept as a salted PBKDF2 hash in PrefStore).
 */
public class Crypto {

	private static final String PREF_PASSWORD = "crypto.password";
	private static final int PBKDF2_ROUNDS = 10000;

	private static Crypto instance = null;
	private static SecureRandom random = null;

	public static synchronized Crypto getInstance() {
		if (instance == null) {
			instance = new Crypto();
		}
		return instance;
	}

	/** Prepares the random source. */
	public static synchronized void init() {
		if (random == null) {
			random = new SecureRandom();
		}
	}

	/**
	 * Encrypts content with the key derived from the one-time key. Returns the Base64 text
	 * (IV followed by the cipher text) as bytes, or an empty array with the reason in msg.
	 */
	public static byte[] encrypt(String content, long oneTimeKey, StringBuffer msg) {
		try {
			init();
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deriveKey(oneTimeKey), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encode(out, Base64.NO_WRAP);
		} catch (Exception e) {
			if (msg != null) {
				msg.append(e.getMessage());
			}
			return new byte[0];
		}
	}

	private static SecretKeySpec deriveKey(long oneTimeKey) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest(ByteBuffer.allocate(8).putLong(oneTimeKey).array());
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Changes the local password. The old one must match the stored one (when one is set).
	 * Returns 0 on success, else -1 with the reason in msg.
	 */
	public int changePassword(String oldPassword, String newPassword, StringBuffer msg) {
		try {
			if (newPassword == null || newPassword.length() == 0) {
				msg.append("new password is empty");
				return -1;
			}
			PrefStore store = PrefStore.getInstance();
			String stored = store.getString(PREF_PASSWORD);
			if (stored != null && stored.length() > 0 && !matches(oldPassword, stored)) {
				msg.append("old password does not match");
				return -1;
			}
			store.putString(PREF_PASSWORD, hashPassword(newPassword));
			return 0;
		} catch (Exception e) {
			msg.append(e.getMessage());
			return -1;
		}
	}

	/**
	 * Checks the password against the stored local one (the session is not checked here).
	 * Returns 0 when it matches, else -1 with the reason in msg.
	 */
	public static int verifyPassword(String session, String password, StringBuffer msg) {
		try {
			String stored = PrefStore.getInstance().getString(PREF_PASSWORD);
			if (stored == null || stored.length() == 0) {
				msg.append("no password set");
				return -1;
			}
			if (!matches(password, stored)) {
				msg.append("password does not match");
				return -1;
			}
			return 0;
		} catch (Exception e) {
			msg.append(e.getMessage());
			return -1;
		}
	}

	private static String hashPassword(String password) throws Exception {
		init();
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
	}

	private static boolean matches(String password, String stored) throws Exception {
		int sep = stored.indexOf(':');
		if (password == null || sep <= 0) {
			return false;
		}
		byte[] salt = Base64.decode(stored.substring(0, sep), Base64.NO_WRAP);
		byte[] expected = Base64.decode(stored.substring(sep + 1), Base64.NO_WRAP);
		return MessageDigest.isEqual(expected, pbkdf2(password, salt));
	}

	private static byte[] pbkdf2(String password, byte[] salt) throws Exception {
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ROUNDS, 256);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}
}
