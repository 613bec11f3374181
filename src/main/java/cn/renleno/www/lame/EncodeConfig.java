/*
 * Mutable holder of the five integers Mp3Encoder passes, in this field order, to the native init
 * before encoding: input sample rate, output channel count, output sample rate, output bitrate and
 * quality. Each field is 0 until set, and no setter checks its range, so callers fill every value
 * before starting a task.
 */
package cn.renleno.www.lame;

public class EncodeConfig {
    private int inSamplerate;

    private int outChannel;

    private int outSamplerate;

    private int outBitrate;

    private int quality;

    public int getInSamplerate() {
        return inSamplerate;
    }

    public void setInSamplerate(int inSamplerate) {
        this.inSamplerate = inSamplerate;
    }

    public int getOutChannel() {
        return outChannel;
    }

    public void setOutChannel(int outChannel) {
        this.outChannel = outChannel;
    }

    public int getOutSamplerate() {
        return outSamplerate;
    }

    public void setOutSamplerate(int outSamplerate) {
        this.outSamplerate = outSamplerate;
    }

    public int getOutBitrate() {
        return outBitrate;
    }

    public void setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
