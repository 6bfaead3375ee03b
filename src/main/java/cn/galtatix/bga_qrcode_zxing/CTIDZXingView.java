/*
 * Decodes YUV preview frames into barcode text for the scanning view. setupReader copies the
 * parent's private MultiFormatReader into a field here by reflection, and processData depends on
 * that field. processData crops the frame to the scan box and tries GlobalHistogramBinarizer, then
 * HybridBinarizer. It then resets the reader, stores the first raw byte segment for
 * getByteSegments and may pass the result points on to transformToViewCoordinates.
 */
package cn.galtatix.bga_qrcode_zxing;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.a_2;
import cn.bingoogolapple.qrcode.core.d;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Field;
import java.util.List;

public class CTIDZXingView extends ZXingView {

    public CTIDZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTIDZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is a separate field from the parent's private field of the same name; while it is null,
     * processData returns null.
     */
    protected MultiFormatReader mMultiFormatReader;

    /**
     * Holds the first byte segment of the latest result that carried any. Results without
     * BYTE_SEGMENTS leave it unchanged, so it may still hold an earlier scan's data.
     */
    private byte[] byteSegments;

    public byte[] getByteSegments() {
        return byteSegments;
    }

    /**
     * Keeps only element 0. If the metadata lists two segments, only the first is stored; an empty
     * list or an absent key changes nothing.
     */
    private void takeByteSegments(Result rawResult) {
        if (rawResult.getResultMetadata() != null && rawResult.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
            List byteSegments = (List) rawResult.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
            if (byteSegments != null) {
                if (byteSegments.size() > 0) {
                    this.byteSegments = (byte[]) byteSegments.get(0);
                }
            }

        }
    }


    @Override
    protected void setupReader() {
        super.setupReader();
        // 通过反射获取父类 ZXingView 中的 mMultiFormatReader
        if (mMultiFormatReader == null) {
            try {
                // The lookup goes through ZXingView.class because the field is private to the
                // parent. A missing field is printed and leaves this field null, and once it is
                // set, later calls keep this first reader.
                Field field = ZXingView.class.getDeclaredField("mMultiFormatReader");
                field.setAccessible(true);
                mMultiFormatReader = (MultiFormatReader) field.get(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected d processData(byte[] data, int width, int height, boolean isRetry) {

        if (mMultiFormatReader == null) {
            return null;
        }

        Result rawResult = null;
        Rect rect = null;

        try {
            rect = mScanBoxView.getScanBoxAreaRect(height);
            PlanarYUVLuminanceSource source;
            if (rect != null) {
                // For example, a rect at left 100, top 200, sized 400x400, makes the source just
                // that window of the frame. Result points come back in these cropped coordinates,
                // and rect goes with them to transformToViewCoordinates.
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            }
            GlobalHistogramBinarizer binarizer = new GlobalHistogramBinarizer(source);
            BinaryBitmap bitmap1 = new BinaryBitmap(binarizer);
            // decodeWithState throws NotFoundException when it finds no code; that leaves
            // rawResult null, so the retry below runs. Any other exception is caught below.
            try {
                rawResult = mMultiFormatReader.decodeWithState(bitmap1);
            } catch (NotFoundException e) {
                rawResult = null;
            }
            // A NotFoundException from this second pass is not caught locally. The outer catch
            // prints it and rawResult stays null.
            if (rawResult == null) {
                // 当GlobalHistogramBinarizer模式识别不到码时，在使用HybridBinarizer模式识别一次
                HybridBinarizer b2 = new HybridBinarizer(source);
                BinaryBitmap bitmap2 = new BinaryBitmap(b2);
                rawResult = mMultiFormatReader.decodeWithState(bitmap2);
                if(rawResult != null) {
                    a_2.a("GlobalHistogramBinarizer 没识别到，HybridBinarizer 能识别到");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMultiFormatReader.reset();
        }

        if (rawResult == null) {
            return null;
        }

        // This runs before the empty-text check, so a result with empty text still updates
        // byteSegments.
        takeByteSegments(rawResult);
        String result = rawResult.getText();
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        BarcodeFormat format = rawResult.getBarcodeFormat();

        a_2.a("格式为：" + format.name());

        boolean isNeedAutoZoom = isNeedAutoZoom(format);
        if (isShowLocationPoint() || isNeedAutoZoom) {
            ResultPoint[] resultPoints = rawResult.getResultPoints();
            PointF[] pointArr = new PointF[resultPoints.length];
            int i = 0;
            for (ResultPoint resultPoint : resultPoints) {
                pointArr[i] = new PointF(resultPoint.getX(), resultPoint.getY());
                i++;
            }
            if (transformToViewCoordinates(pointArr, rect, isNeedAutoZoom, result)) {
                // 处理了自动缩放，立即返回
                return null;
            }
        }
        return new d(result);
    }

    private boolean isNeedAutoZoom(BarcodeFormat format) {
        // Auto-zoom applies only to QR_CODE results, and only when isAutoZoom() is on.
        return isAutoZoom() && format == BarcodeFormat.QR_CODE;
    }
}
