package com.weltarix.appdemo;

/**
 * Pixel conversions the image engine's demo library offered, done here in Java.
 */
public class NativeImageProcessor {

    /**
     * BGR rows of widthStep bytes to packed RGBA with full alpha.
     */
    public static void convertBGR8882RGBA8888(byte[] bgr, byte[] rgba, int width, int height, int widthStep) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int in = y * widthStep + x * 3;
                int out = (y * width + x) * 4;
                rgba[out] = bgr[in + 2];
                rgba[out + 1] = bgr[in + 1];
                rgba[out + 2] = bgr[in];
                rgba[out + 3] = (byte) 0xFF;
            }
        }
    }
}
