/*
 * Captures microphone PCM with AudioRecord on its own thread and hands each filled block to a
 * SpeakEncoder, which sends through the SpeakSend. The volatile isStart flag drives the loop.
 * start sets it and launches the thread; stop clears it, waits up to a second for the thread and
 * only then stops the encoder. Each block that is not dropped also updates a mean amplitude for
 * getDecibel. When local play is on, that block is also echoed to the shared AudioTrackManager.
 */
package com.renleno.mutilspeaker.coder;

import android.media.AudioRecord;
import android.util.Log;

import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.stream.SpeakSend;

/**
 * Records the microphone with the model's capture settings and sends each PCM block through the
 * encoder. toggle() pauses and resumes: while paused the blocks are read and dropped.
 */
public class SpeakRecord implements ISpeak {
    private static final String TAG = SpeakRecord.class.getSimpleName();

    private final RtcSpeechModel rtcSpeechModel;
    private final SpeakEncoder speakEncoder;
    /**
     * The capture minimum buffer size, used both as the read block size and as the encoder's input
     * size.
     */
    private final int recBufSize;
    private volatile boolean isStart;
    private volatile boolean isPause;
    private boolean isLocalPlay;
    private Thread recordThread;
    /**
     * Mean absolute sample of the last block that was not dropped, written by the record thread.
     */
    private double decibel = 0;

    public SpeakRecord(RtcSpeechModel rtcSpeechModel, SpeakSend speakSend) {
        this.rtcSpeechModel = rtcSpeechModel;
        recBufSize = AudioRecord.getMinBufferSize(rtcSpeechModel.getSampleRate(),
                rtcSpeechModel.getChannelInConfig(), rtcSpeechModel.getAudioFormat());
        speakEncoder = new SpeakEncoder(rtcSpeechModel, recBufSize, speakSend);
    }

    @Override
    public void start() {
        if (isStart) {
            return;
        }
        isStart = true;
        speakEncoder.start();
        recordThread = new Thread(this::recordLoop, "SpeakRecord");
        recordThread.start();
    }

    private void recordLoop() {
        // Created on the record thread, so construction, recording and release all happen on the
        // same thread.
        AudioRecord audioRecord = new AudioRecord(rtcSpeechModel.getAudioSource(), rtcSpeechModel.getSampleRate(),
                rtcSpeechModel.getChannelInConfig(), rtcSpeechModel.getAudioFormat(), recBufSize);
        try {
            audioRecord.startRecording();
            byte[] buffer = new byte[recBufSize];
            while (isStart) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // While paused the recorder is still read so that its buffer keeps draining; the
                // block is then dropped.
                if (read <= 0 || isPause) {
                    continue;
                }
                // read counts bytes, so halving it gives the number of 16-bit samples.
                setDecibel(buffer, read / 2);
                speakEncoder.encode(buffer, read);
                if (isLocalPlay) {
                    // Copies exactly the bytes read, since the next read reuses buffer.
                    AudioTrackManager.getInstance().write(java.util.Arrays.copyOf(buffer, read));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "record " + e);
        } finally {
            audioRecord.release();
        }
    }

    @Override
    public void toggle() {
        isPause = !isPause;
    }

    @Override
    public void stop() {
        if (!isStart) {
            return;
        }
        isStart = false;
        if (recordThread != null) {
            try {
                // The thread is joined before the encoder stops, so the loop normally makes its
                // last encode call first; after one second the encoder stops anyway.
                recordThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        speakEncoder.stop();
    }

    @Override
    public void setLocalPlay(boolean localPlay) {
        isLocalPlay = localPlay;
        if (localPlay) {
            // Configures the shared track to match the capture rate and output layout before it is
            // prepared.
            AudioTrackManager.getInstance().setSampleRate(rtcSpeechModel.getSampleRate());
            AudioTrackManager.getInstance().setChannelConfig(rtcSpeechModel.getChannelOutConfig());
            AudioTrackManager.getInstance().prepareAudioTrack();
        } else {
            AudioTrackManager.getInstance().release();
        }
    }

    @Override
    public void destroy() {
        if (isLocalPlay) {
            AudioTrackManager.getInstance().release();
        }
        speakEncoder.destroy();
    }

    /**
     * A live recording has no length.
     */
    @Override
    public int getTotalDuration() {
        return -1;
    }

    @Override
    public boolean isPause() {
        return isPause;
    }

    // Mean absolute amplitude of 16-bit little-endian PCM samples
    private void setDecibel(byte[] buffer, int readSize) {
        long v = 0;
        for (int i = 0; i < readSize; i++) {
            v += Math.abs((short) (buffer[2 * i] & 0xFF | (buffer[2 * i + 1] & 0xFF) << 8));
        }
        // An empty block gives 0 instead of dividing by zero.
        decibel = readSize == 0 ? 0 : v / (double) readSize;
    }

    @Override
    public int getDecibel() {
        // Returns 20 times log10 of the mean amplitude, clamped to 1..32767: a mean of 1000 gives
        // 60, silence gives 0 and the top is 90.
        return (int) (Math.log10(Math.max(1, Math.min(Short.MAX_VALUE, decibel))) * 20);
    }
}
