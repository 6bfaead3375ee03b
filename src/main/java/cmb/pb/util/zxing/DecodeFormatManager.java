package cmb.pb.util.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Builds fixed sets of ZXing barcode formats in static initializers. They run in source order, so
 * later sets can draw on earlier ones.
 */
final class DecodeFormatManager {

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(5);
	static {
		ONE_D_FORMATS.add(BarcodeFormat.UPC_A);
		ONE_D_FORMATS.add(BarcodeFormat.UPC_E);
		ONE_D_FORMATS.add(BarcodeFormat.EAN_13);
		ONE_D_FORMATS.add(BarcodeFormat.EAN_8);
		ONE_D_FORMATS.add(BarcodeFormat.RSS_14);
	}
	
	/**
	 * The capacity is 5 + 4 = 9. This relies on ONE_D_FORMATS being filled by the block above,
	 * which has already run because static initializers run in textual order.
	 */
	static final Vector<BarcodeFormat> ALL_FORMATS = new Vector<BarcodeFormat>(ONE_D_FORMATS.size() + 4);
	static {
		ALL_FORMATS.addAll(ONE_D_FORMATS);
		ALL_FORMATS.add(BarcodeFormat.CODE_39);
		ALL_FORMATS.add(BarcodeFormat.CODE_93);
		ALL_FORMATS.add(BarcodeFormat.CODE_128);
		ALL_FORMATS.add(BarcodeFormat.ITF);
	}
	
	static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
	static {
		QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
	}
	
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
	static {
		DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
	}
	
}
