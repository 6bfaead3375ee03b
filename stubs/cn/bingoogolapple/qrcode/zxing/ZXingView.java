// Stand-in for BGA qrcode's ZXing scanner view (cn.bingoogolapple.qrcode, not served): decodes the
// preview frames with zxing core's MultiFormatReader.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.d;

public class ZXingView extends QRCodeView {

	private MultiFormatReader mMultiFormatReader;

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void setupReader() {
		mMultiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		mMultiFormatReader.setHints(hints);
	}

	@Override
	protected d processData(byte[] data, int width, int height, boolean isRetry) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return new d(result.getText());
		} catch (Exception e) {
			return null;
		} finally {
			mMultiFormatReader.reset();
		}
	}
}
