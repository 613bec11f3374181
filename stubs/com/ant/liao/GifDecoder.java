// Replaces com.ant.liao.GifDecoder (an old jar-only GIF decoder, not served). It decodes the GIF on
// its own thread with the served android-gif-drawable decoder, keeps every frame as a Bitmap with
// its delay, and then reports parseOk(true, -1) (parseOk(false, -1) when the file cannot be read).
package com.ant.liao;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.InputSource;

public class GifDecoder extends Thread {

    private final FileInputStream in;
    private final GifAction action;
    private volatile Bitmap[] frames = new Bitmap[0];
    private volatile int[] delays = new int[0];

    public GifDecoder(FileInputStream in, GifAction action) {
        this.in = in;
        this.action = action;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            pl.droidsonroids.gif.GifDecoder decoder = new pl.droidsonroids.gif.GifDecoder(
                    new InputSource.InputStreamSource(new BufferedInputStream(in)));
            try {
                int count = decoder.getNumberOfFrames();
                Bitmap[] decoded = new Bitmap[count];
                int[] durations = new int[count];
                for (int i = 0; i < count && !isInterrupted(); i++) {
                    Bitmap frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
                    decoder.seekToFrame(i, frame);
                    decoded[i] = frame;
                    durations[i] = decoder.getFrameDuration(i);
                }
                frames = decoded;
                delays = durations;
                ok = !isInterrupted();
            } finally {
                decoder.recycle();
            }
        } catch (IOException | RuntimeException | UnsatisfiedLinkError e) {
            ok = false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (!isInterrupted()) {
            action.parseOk(ok, -1);
        }
    }

    public int getFrameCount() {
        return frames.length;
    }

    public Bitmap getFrameImage(int index) {
        Bitmap[] all = frames;
        return index >= 0 && index < all.length ? all[index] : null;
    }

    /** The delay of a frame in milliseconds. */
    public int getDelay(int index) {
        int[] all = delays;
        return index >= 0 && index < all.length ? all[index] : 0;
    }

    public void free() {
        Bitmap[] all = frames;
        frames = new Bitmap[0];
        delays = new int[0];
        for (Bitmap frame : all) {
            if (frame != null) {
                frame.recycle();
            }
        }
    }
}
