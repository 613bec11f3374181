package com.weltarix.processor;

/**
 * Keeps the converted buffers of a processor so that frames of the same size reuse them.
 */
public class ImageBuffer {
    private byte[] gray8;
    private byte[] bgr888;

    public byte[] getGray8(ImageHolder holder) {
        int size = holder.getWidth16() * holder.getHeight();
        if (gray8 == null || gray8.length != size) {
            gray8 = ImageHolder.allocateGray8(holder);
        }
        ImageHolder.convertToGray8(holder, gray8);
        return gray8;
    }

    /**
     * The frame in BGR; the gray buffer is filled from the same frame on the way.
     */
    public byte[] getBGR888(ImageHolder holder) {
        int size = holder.getWidth16() * holder.getHeight();
        if (gray8 == null || gray8.length != size) {
            gray8 = ImageHolder.allocateGray8(holder);
        }
        if (bgr888 == null || bgr888.length != size * 3) {
            bgr888 = ImageHolder.allocateBGR888(holder);
        }
        ImageHolder.convertToBGR888AndGray(holder, bgr888, gray8);
        return bgr888;
    }

    public void clear() {
        gray8 = null;
        bgr888 = null;
    }
}
