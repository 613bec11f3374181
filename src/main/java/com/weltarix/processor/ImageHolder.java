package com.weltarix.processor;

/**
 * One camera frame in NV21 (YUV420sp) layout and the time since the previous frame. The engine
 * takes rows padded to getWidth16(), the width rounded up to a multiple of 16; the conversions
 * below write that layout, with the padding left black.
 */
public class ImageHolder {
    private byte[] imageData;
    private int width;
    private int height;
    private float time_interval;

    public ImageHolder(Object imageData, int width, int height, float time_interval) {
        this.imageData = (byte[]) imageData;
        this.width = width;
        this.height = height;
        this.time_interval = time_interval;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth16() {
        return (width + 15) / 16 * 16;
    }

    public float getTime_interval() {
        return time_interval;
    }

    public static byte[] allocateGray8(ImageHolder holder) {
        return new byte[holder.getWidth16() * holder.height];
    }

    public static byte[] allocateBGR888(ImageHolder holder) {
        return new byte[holder.getWidth16() * holder.height * 3];
    }

    /**
     * The luma plane of the frame, row by row.
     */
    public static void convertToGray8(ImageHolder holder, byte[] gray8) {
        int w16 = holder.getWidth16();
        for (int y = 0; y < holder.height; y++) {
            System.arraycopy(holder.imageData, y * holder.width, gray8, y * w16, holder.width);
        }
    }

    /**
     * The frame as BGR bytes (BT.601) and its luma plane.
     */
    public static void convertToBGR888AndGray(ImageHolder holder, byte[] bgr888, byte[] gray8) {
        convertToGray8(holder, gray8);
        int w = holder.width;
        int h = holder.height;
        int w16 = holder.getWidth16();
        byte[] nv21 = holder.imageData;
        int frameSize = w * h;
        for (int y = 0; y < h; y++) {
            int uvRow = frameSize + (y >> 1) * w;
            for (int x = 0; x < w; x++) {
                int luma = Math.max(0, (nv21[y * w + x] & 0xFF) - 16);
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                int y1192 = 1192 * luma;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                int out = (y * w16 + x) * 3;
                bgr888[out] = (byte) b;
                bgr888[out + 1] = (byte) g;
                bgr888[out + 2] = (byte) r;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
