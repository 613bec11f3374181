package cn.renleno.www.player.face.rwengine;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns camera frames and pictures to the display's orientation.
 */
public class ImageHelper {

    /**
     * The bitmap turned clockwise by degree; null stays null.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * An NV21 frame of width x height turned clockwise by 90, 180 or 270 degrees (other angles
     * give the frame unchanged). For 90 and 270 the result is height x width.
     */
    public static byte[] rotateYUV420sp(byte[] src, int width, int height, int degree) {
        int angle = ((degree % 360) + 360) % 360;
        if (angle != 90 && angle != 180 && angle != 270) {
            return src;
        }
        byte[] dst = new byte[src.length];
        int frameSize = width * height;
        int outW = angle == 180 ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] p = rotate(x, y, width, height, angle);
                dst[p[1] * outW + p[0]] = src[y * width + x];
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int[] p = rotate(x, y, width / 2, height / 2, angle);
                int srcIndex = frameSize + y * width + x * 2;
                int dstIndex = frameSize + p[1] * outW + p[0] * 2;
                dst[dstIndex] = src[srcIndex];
                dst[dstIndex + 1] = src[srcIndex + 1];
            }
        }
        return dst;
    }

    /** Where pixel (x, y) of a w x h plane lands after a clockwise turn. */
    private static int[] rotate(int x, int y, int w, int h, int angle) {
        if (angle == 90) {
            return new int[]{h - 1 - y, x};
        } else if (angle == 180) {
            return new int[]{w - 1 - x, h - 1 - y};
        }
        return new int[]{y, w - 1 - x};
    }
}
