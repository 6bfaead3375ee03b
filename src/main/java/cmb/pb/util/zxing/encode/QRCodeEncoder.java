package cmb.pb.util.zxing.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;

import cmb.pb.util.zxing.Contents;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns the contents named by an encode Intent into a QR code picture. The Intent is
 * either an encode request (extras {@link #EXTRA_TYPE}, one of {@link Contents.Type},
 * and {@link #EXTRA_DATA}) or an {@link Intent#ACTION_SEND} carrying
 * {@link Intent#EXTRA_TEXT}.
 */
public final class QRCodeEncoder {

	/** Extra: the kind of data, one of the {@link Contents.Type} values. */
	public static final String EXTRA_TYPE = "ENCODE_TYPE";
	/** Extra: the data itself (a String, or a Bundle for contacts and locations). */
	public static final String EXTRA_DATA = "ENCODE_DATA";

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final String contents;

	/**
	 * Reads the contents from the intent.
	 *
	 * @param dimension the size the caller means to draw at; {@link #encodeAsBitmap(int, int)} takes
	 *                  the size of each picture
	 * @throws IllegalArgumentException when the intent holds nothing to encode
	 */
	public QRCodeEncoder(Activity activity, Intent intent, int dimension) {
		String text;
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			text = intent.getStringExtra(Intent.EXTRA_TEXT);
		} else {
			text = contentsFromEncodeIntent(intent);
		}
		if (text == null || text.trim().length() == 0) {
			throw new IllegalArgumentException("No valid data to encode");
		}
		contents = text.trim();
	}

	/** Draws the QR code as a black-on-white bitmap of the given size. */
	public Bitmap encodeAsBitmap(int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = null;
		if (needsUtf8(contents)) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		}
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE,
				width, height, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** The text the QR code holds. */
	public String getContents() {
		return contents;
	}

	private static String contentsFromEncodeIntent(Intent intent) {
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (type == null) {
			return null;
		}
		if (type.equals(Contents.Type.textType)) {
			return intent.getStringExtra(EXTRA_DATA);
		}
		if (type.equals(Contents.Type.emailType)) {
			return prefixed("mailto:", intent.getStringExtra(EXTRA_DATA));
		}
		if (type.equals(Contents.Type.phoneType)) {
			return prefixed("tel:", intent.getStringExtra(EXTRA_DATA));
		}
		if (type.equals(Contents.Type.smsType)) {
			return prefixed("sms:", intent.getStringExtra(EXTRA_DATA));
		}
		if (type.equals(Contents.Type.contactType)) {
			return contact(intent.getBundleExtra(EXTRA_DATA));
		}
		if (type.equals(Contents.Type.locationType)) {
			Bundle bundle = intent.getBundleExtra(EXTRA_DATA);
			if (bundle == null) {
				return null;
			}
			float latitude = bundle.getFloat("LAT", Float.MAX_VALUE);
			float longitude = bundle.getFloat("LONG", Float.MAX_VALUE);
			if (latitude == Float.MAX_VALUE || longitude == Float.MAX_VALUE) {
				return null;
			}
			return "geo:" + latitude + ',' + longitude;
		}
		return null;
	}

	private static String prefixed(String prefix, String data) {
		return data == null || data.trim().length() == 0 ? null : prefix + data.trim();
	}

	/** A MECARD from the contact fields of the bundle. */
	private static String contact(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		StringBuilder card = new StringBuilder("MECARD:");
		int start = card.length();
		appendField(card, "N:", bundle.getString(ContactsContract.Intents.Insert.NAME));
		appendField(card, "ADR:", bundle.getString(ContactsContract.Intents.Insert.POSTAL));
		appendField(card, "TEL:", bundle.getString(ContactsContract.Intents.Insert.PHONE));
		appendField(card, "EMAIL:", bundle.getString(ContactsContract.Intents.Insert.EMAIL));
		appendField(card, "URL:", bundle.getString(Contents.urlKey));
		appendField(card, "NOTE:", bundle.getString(Contents.noteKey));
		if (card.length() == start) {
			return null;
		}
		return card.append(';').toString();
	}

	private static void appendField(StringBuilder card, String name, String value) {
		if (value == null || value.trim().length() == 0) {
			return;
		}
		card.append(name);
		String v = value.trim();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\' || c == ';' || c == ':' || c == ',') {
				card.append('\\');
			}
			card.append(c == '\n' ? ' ' : c);
		}
		card.append(';');
	}

	private static boolean needsUtf8(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF) {
				return true;
			}
		}
		return false;
	}
}
