package signsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * Stands in for the signing SDK that the web container's sign command (cmb.ExtraKeys, request 6859)
 * starts; the SDK itself is not in the tree. It signs the text of the extra EXTRA_DATA with a key of
 * its own (EC P-256, SHA256withECDSA, made once per process) and returns RESULT_OK with the
 * signature and the public key (X.509), both Base64; with no data it returns RESULT_CANCELED and
 * EXTRA_ERROR.
 */
public class SignActivity extends Activity {

	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_SIGNATURE = "signature";
	public static final String EXTRA_PUBLIC_KEY = "publicKey";
	public static final String EXTRA_ERROR = "error";

	private static KeyPair keys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String data = getIntent().getStringExtra(EXTRA_DATA);
		try {
			if (data == null || data.length() == 0) {
				throw new IllegalArgumentException("nothing to sign");
			}
			KeyPair pair = keys();
			Signature signer = Signature.getInstance("SHA256withECDSA");
			signer.initSign(pair.getPrivate());
			signer.update(data.getBytes(StandardCharsets.UTF_8));
			result.putExtra(EXTRA_SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			result.putExtra(EXTRA_PUBLIC_KEY, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			result.putExtra(EXTRA_ERROR, e.getMessage());
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}

	private static synchronized KeyPair keys() throws Exception {
		if (keys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
			g.initialize(new ECGenParameterSpec("secp256r1"));
			keys = g.generateKeyPair();
		}
		return keys;
	}
}
