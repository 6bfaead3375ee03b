package cmb.pb.util.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

final class DecodeFormatManager {

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(5);
	static {
		ONE_D_FORMATS.add(BarcodeFormat.t);
		ONE_D_FORMATS.add(BarcodeFormat.m);
		ONE_D_FORMATS.add(BarcodeFormat.j);
		ONE_D_FORMATS.add(BarcodeFormat.a);
		ONE_D_FORMATS.add(BarcodeFormat.s);
	}
	
	static final Vector<BarcodeFormat> ALL_FORMATS = new Vector<BarcodeFormat>(ONE_D_FORMATS.size() + 4);
	static {
		ALL_FORMATS.addAll(ONE_D_FORMATS);
		ALL_FORMATS.add(BarcodeFormat.n);
		ALL_FORMATS.add(BarcodeFormat.g);
		ALL_FORMATS.add(BarcodeFormat.w);
		ALL_FORMATS.add(BarcodeFormat.o);
	}
	
	static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
	static {
		QR_CODE_FORMATS.add(BarcodeFormat.h);
	}
	
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
	static {
		DATA_MATRIX_FORMATS.add(BarcodeFormat.d);
	}
	
}
