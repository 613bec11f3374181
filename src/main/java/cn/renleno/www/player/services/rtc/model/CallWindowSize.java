package cn.renleno.www.player.services.rtc.model;

/**
 * Where the call window shows on the bed screen: size and position (px) of the table element
 * that hosts it.
 */
public class CallWindowSize {
    private final int width;
    private final int height;
    private final int x;
    private final int y;

    public CallWindowSize(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "CallWindowSize{width=" + width + ", height=" + height + ", x=" + x + ", y=" + y + "}";
    }
}
