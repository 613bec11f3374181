/*
 * Mutable holder of one frame. The constructor and setImageData store the caller's array as it is,
 * so the caller and this object share the same bytes.
 */
package cn.renleno.www.player.face.engine;

/**
 * One camera frame handed to a face engine: NV21 bytes, size and format.
 */
public class FaceRecoImage {
    private byte[] imageData;
    private int width;
    private int height;
    private int format;

    public FaceRecoImage(byte[] imageData, int width, int height, int format) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /**
     * Gives the stored array itself, not a copy, so changes to it are seen by every holder of the
     * frame.
     */
    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
