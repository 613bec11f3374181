/*
 * Encodes text as a QR code with zxing and copies the bit matrix into a Bitmap one pixel at a
 * time.
 */
package cn.renleno.www.playercomponents.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片（zxing 编码）
 */
public class QrcodeUtil {

    /**
     * 把 content 编成 width x height 的黑白二维码图片；内容为空或编码失败时返回 null
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        // Empty text or a non-positive size returns null before zxing is called.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The UTF-8 hint lets non-ASCII text such as Chinese encode as intended.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are row-major: pixel (x, y) sits at y * width + x, e.g. x 3, y 2 at width 100
            // is index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel, which is enough for pure black and white.
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            ComponentLogWriter.getLogWriter().log(e);
            return null;
        }
    }
}
