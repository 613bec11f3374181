// Replaces com.ant.liao.GifDecoder (an old jar-only GIF decoder, not served). It decodes the GIF on
// its own thread with the served pure-Java decoder of Glide 3 (com.bumptech.glide.gifdecoder, which
// puts each frame's pixels into an android Bitmap), keeps every frame as a Bitmap with its delay,
// and then reports parseOk(true, -1) (parseOk(false, -1) when the file cannot be read).
package com.ant.liao;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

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
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            // Each frame gets a new Bitmap, and none is handed back for reuse: the frames are kept.
            com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
                    new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                        @Override
                        public Bitmap obtain(int width, int height, Bitmap.Config config) {
                            return Bitmap.createBitmap(width, height, config);
                        }

                        @Override
                        public void release(Bitmap bitmap) {
                        }
                    });
            if (decoder.read(data.toByteArray()) == com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
                int count = decoder.getFrameCount();
                Bitmap[] decoded = new Bitmap[count];
                int[] durations = new int[count];
                decoder.resetFrameIndex();
                for (int i = 0; i < count && !isInterrupted(); i++) {
                    decoder.advance();
                    decoded[i] = decoder.getNextFrame();
                    durations[i] = decoder.getDelay(i);
                }
                frames = decoded;
                delays = durations;
                ok = count > 0 && decoded[count - 1] != null && !isInterrupted();
            }
        } catch (IOException | RuntimeException e) {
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
