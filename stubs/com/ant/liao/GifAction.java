// Replaces com.ant.liao.GifAction (an old jar-only GIF decoder, not served): the decoder's callback.
package com.ant.liao;

public interface GifAction {

    /** parseStatus: whether decoding worked; frameIndex -1 once the whole file is decoded. */
    void parseOk(boolean parseStatus, int frameIndex);
}
