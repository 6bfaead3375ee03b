/*
 * Runs b_2.a with the content and a width from a_2.a(context, width), and reports the outcome in a
 * Result instead of throwing. code becomes 0, with the bitmap in value, only when a non-null
 * bitmap comes back. Otherwise code stays -1, and msg holds the exception text, or stays null if
 * nothing was thrown.
 */
package cn.galtatix.bga_qrcode_zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.bingoogolapple.qrcode.core.a_2;
import cn.bingoogolapple.qrcode.zxing.b_2;

public class QrCodeService {

    public final static String VER_CODE = "0000.0000.0002.Q0002";

    public static class Result<T> {
        public int code = -1;
        public T value;
        public String msg;
    }

    /**
     * @param width      二维码宽度
     * @param content    二维码代表的字符串
     */
    public static Result<Bitmap> syncEncodeQRCode(Context context, String content, float width) {
        Result<Bitmap> result = new Result<>();
        try {
            Bitmap bitmap = b_2.a(content, a_2.a
                    (context, width));
            if (bitmap != null) {
                result.code = 0;
                result.value = bitmap;
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }

    public static Result<Bitmap> syncEncodeQRCode(Context context, String content, float width, Bitmap logo) {
        Result<Bitmap> result = new Result<>();
        try {
            // Passes Color.BLACK, Color.WHITE and the logo in addition to the plain overload's
            // arguments; the Result rules are the same.
            Bitmap bitmap = b_2.a(content, a_2.a
                            (context, width), Color.BLACK, Color.WHITE,
                    logo);
            if (bitmap != null) {
                result.code = 0;
                result.value = bitmap;
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }

}
