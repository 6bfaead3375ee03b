/*
 * Signs request data. signRequest joins the method, the path, the sorted parameters and the secret
 * with '&'. hashString then digests that text with a MessageDigest and passes the result through
 * HexUtils.toHex. Every literal comes from decodeString, which reads ranges of encodedBytes; this
 * includes the algorithm name, the charset, the format pattern and the messages. Some of those
 * ranges are picked through entries of the same table and through seed.
 */
package com.xiaomi.channel.commonutils.string;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.CommonLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HashUtils {
	private static final byte[] encodedBytes = {
			81, 51, -116, 9, 12, 0, -20, 1, 7, -13, -7, 87, -75, -12, 81, -80,
			-3, -7, 82, -80, -9, 7, -2, 9, -3, -12, 5, 3, -10, -5, 5, -1, 66,
			-86, 3, 77, -53, 9, 5, 14, -43, -5, -8, 15, 31, -46, 9, -3, -15,
			66, -60, 5, -20, 9, 50, -33, 9, 5, 14, 15, -1, 12, 23, -13, -80,
			52, 22, -80, 9, 5, 14 };

	private static int seed = 219;

	/**
	 * Builds size + 4 characters starting at index offset + 4. The first character is initial +
	 * 37, each next one is the previous minus the table entry minus 2, and the result is interned.
	 */
	private static String decodeString(byte initial, int offset, int size) {
		byte[] encoded = encodedBytes;
		int index = offset + 4;
		int length = size + 4;
		int value = initial + 37;
		int pos = 0;
		byte[] out = new byte[length];
		int last = length - 1;
		if (encoded == null) {
			int previous = index;
			index++;
			value = previous - value - 2;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0).intern();
			}
			byte step = encoded[index];
			pos++;
			index++;
			value = value - step - 2;
		}
	}

    /**
     * Returns the encoded digest of the string; throws IllegalStateException if it cannot be computed.
     */
    public static String hashString(String string) {
        try {
            // With seed 219, seed & 352 is 64, so the algorithm name starts reading at index 68.
            // Since encodedBytes[5] is 0, the name is four characters built from the table's last
            // three entries.
            MessageDigest sha1 = MessageDigest.getInstance( decodeString((byte) -encodedBytes[45] , (byte) (seed &  352) , (byte) encodedBytes[5] ));
            byte[] bytes = sha1.digest(string.getBytes( decodeString((byte) 48 , 56 , (byte) encodedBytes[7] )));
            return String.valueOf(HexUtils.toHex((bytes)));
        } catch (NoSuchAlgorithmException e) {
            CommonLogger.error(decodeString((byte) (encodedBytes[44]-1), 36, (byte) (seed &  53)), e);
        } catch (UnsupportedEncodingException e) {
            CommonLogger.error(decodeString((byte) (encodedBytes[44]-1), 36, (byte) (seed &  53)), e);
        } catch (Exception e) {
        	CommonLogger.error(decodeString((byte) (encodedBytes[44]-1), 36, (byte) (seed &  53)), e);
        }
        
        throw new IllegalStateException(decodeString((byte) (seed &  357) , (byte) encodedBytes[62] , (byte) -encodedBytes[28] ));
    }

    /**
     * Joins the upper-cased method, the encoded path, the sorted parameters and the secret with '&' and hashes the result.
     */
    public static String signRequest(String method, String url, Map<String, String> params, String secret) {
        // A null or empty secret is rejected before anything is collected.
        if (TextUtils.isEmpty(secret)) {
            throw new InvalidParameterException(decodeString((byte) (encodedBytes[35] + 1) , (byte) encodedBytes[5] ,(byte) -encodedBytes[6] ));
        }
        ArrayList arraylist = new ArrayList();
        // A null method or url is simply left out, so it adds no '&' separator either.
        if (method != null) {
            arraylist.add(method.toUpperCase());
        }
        if (url != null) {
            arraylist.add(Uri.parse(url).getEncodedPath());
        }
        if (params != null && !params.isEmpty()) {
        	// TreeMap orders the parameters by natural key order, so the caller's map order
        	// doesn't change the signature; a null key throws NullPointerException here.
        	Map<String, String> sorted = new TreeMap(params);
            for (Map.Entry it :sorted.entrySet()) {
            	// Each entry becomes one string, built from a two-argument pattern with the key
            	// first and the value second.
            	arraylist.add(String.format(decodeString((byte) encodedBytes[5] , (byte) -encodedBytes[50],(byte) encodedBytes[7]), it.getKey(), it.getValue()));
            }
        }
        arraylist.add(secret);
        // flag suppresses the separator before the first element. Example: method "get", path
        // "/p", params {b=2, a=1} and secret s give GET, /p, the a entry, the b entry and s,
        // joined by four '&'.
        boolean flag = true;
        StringBuilder stringbuilder = new StringBuilder();
        for (String s : (List<String>)arraylist) {
            if (!flag) {
            	stringbuilder.append('&');
            }
            stringbuilder.append(s);
            flag = false;
        }
        return hashString(stringbuilder.toString());
    }
}
