package com.meltara.pboc.util;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/** The server certificate's key, and RSA encryption of the account number and PIN with it. */
public class SecurityFunc {

	/** The public key of an X.509 certificate (DER); null, with the reason in err, when it can't be read. */
	public static PublicKey getPublicKey(byte[] certificate, StringBuffer err) {
		try {
			return CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
		} catch (Exception e) {
			err.append(e.getMessage());
			return null;
		}
	}

	/** RSA/PKCS#1 v1.5 encryption, block by block; null when it fails. */
	public static byte[] encrypt(byte[] data, PublicKey key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int block = cipher.getOutputSize(1) - 11;
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
