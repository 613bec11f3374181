/*
 * Plays a broadcast's list of audio files a set number of times by decoding each file to PCM on a
 * background thread. Every decoded chunk goes to an AAC encoder that feeds the sender, and, when
 * local play is on, to an AudioTrack as well. start() starts the encoder and then schedules the
 * decode loop, and stop() clears the isStart flag that those loops check. A one-permit semaphore
 * serves as the pause gate: toggle() takes or returns the permit, and each decoded chunk waits on
 * it.
 */
package com.renleno.mutilspeaker.coder;

import android.util.Log;

import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.components.component.hospital.util.fragment.OnAudioBroadcastCallback;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.bean.BroadcastArgument;
import com.renleno.mutilspeaker.stream.SpeakSend;
import com.renleno.mutilspeaker.util.SingleThreadExecutor;

import java.util.List;
import java.util.concurrent.Semaphore;

public class SpeakAudio implements ISpeak{
    static final String TAG = SpeakAudio.class.getSimpleName();
    /**
     * One permit while playing, zero while paused; both toggle() and isPause() read the permit
     * count.
     */
    Semaphore semaphoreLock = new Semaphore(1);
    private boolean isLocalPlay;
    /**
     * Set by start()/stop() on the caller's thread and read by the decode loops before each repeat
     * and each file.
     */
    boolean isStart;
    private BroadcastArgument mBroadcastArgument;

    /**
     * Decoding, encoding and local playback each get their own executor; destroy() shuts all three
     * down.
     */
    private SingleThreadExecutor mDecodeExecutor = new SingleThreadExecutor();
    SingleThreadExecutor mEncodeExecutor = new SingleThreadExecutor();
    SingleThreadExecutor mAudioPlayExecutor = new SingleThreadExecutor();
    SpeakEncoder speakEncoder;
    RtcSpeechModel mRtcSpeechModel;

    public SpeakAudio(RtcSpeechModel rtcSpeechModel, BroadcastArgument broadcastArgument, SpeakSend speakSend) {
        mBroadcastArgument = broadcastArgument;
        mRtcSpeechModel = rtcSpeechModel;
        // Passed on as the encoder's maximum input size, so each PCM chunk handed to encode must
        // fit in 32768 bytes.
        int inputBufferMaxSize = 32768;
        speakEncoder = new SpeakEncoder(rtcSpeechModel, inputBufferMaxSize, speakSend);
    }

    @Override
    public void start() {
        isStart = true;
        // The encoder is started before the decode task is scheduled, so the first decoded chunk
        // reaches a configured, running codec.
        speakEncoder.start();
        startDecodeSchedule();
    }

    @Override
    public void toggle() {
        try {
            // Flips the pause state: a free permit is taken (pause), and with none left it is
            // given back (resume). decodeProgress then blocks or proceeds to match.
            if (semaphoreLock.availablePermits() == 1) {
                semaphoreLock.acquire();
            } else if (semaphoreLock.availablePermits() == 0) {
                semaphoreLock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // Clearing the flag ends the decode loops at the next chunk or file, while the encoder is
        // stopped at once.
        isStart = false;
        speakEncoder.stop();
    }

    @Override
    public int getTotalDuration() {
        // Asks MediaDecoder for each file's duration once and adds them up. The play count is not
        // factored in, and an empty list gives 0.
        int total = 0;
        List<BroadcastAudio.AudioBean> audioBeans = mBroadcastArgument.getAudioBeans();
        for (BroadcastAudio.AudioBean audioBean : audioBeans) {
            total += MediaDecoder.getDuration(audioBean.getAudioPath());
        }
        return total;
    }

    @Override
    public boolean isPause() {
        return semaphoreLock.availablePermits() == 0;
    }

    @Override
    public void setLocalPlay(boolean localPlay) {
        isLocalPlay = localPlay;
    }

    public boolean isLocalPlay() {
        return isLocalPlay;
    }

    final OnAudioBroadcastCallback getOnAudioBroadcastCallback() {
        // Gives null when there is no broadcast argument, which is why every callback site checks
        // before calling.
        return mBroadcastArgument != null ? mBroadcastArgument.getOnAudioBroadcastCallback() : null;
    }

    private void startDecodeSchedule() {
        MediaDecoder mediaDecoder =  new MediaDecoder();
            // 开启该线程
            mDecodeExecutor.execute(() -> {
                List<BroadcastAudio.AudioBean> audioBeans = mBroadcastArgument.getAudioBeans();
                int broadcastCount = mBroadcastArgument.getPlayCount();
                // The outer loop repeats the whole list playCount times and the inner loop walks
                // the files in order. For example, playCount 2 with files A,B decodes A,B,A,B
                // unless isStart goes false in between.
                for (int i = 0; i < broadcastCount && isStart; i++) {
                    for (int j = 0; j < audioBeans.size() && isStart; j++) {
                        BroadcastAudio.AudioBean audioBean = audioBeans.get(j);
                        // Copies of the loop indexes so the listener can report which repeat and
                        // which file each event belongs to.
                        int finalJ = j;
                        int finalI = i;
                        // The AudioTrack is set up from the speech model before each file and
                        // released after syncDecodeFile returns, so each file gets a new track
                        // with the model's rate and channel layout.
                        AudioTrackManager.getInstance().setSampleRate(mRtcSpeechModel.getSampleRate());
                        AudioTrackManager.getInstance().setChannelConfig(mRtcSpeechModel.getChannelOutConfig());
                        AudioTrackManager.getInstance().prepareAudioTrack();
                        mediaDecoder.syncDecodeFile(audioBean.getAudioPath(), new MediaDecoder.DecodeListener() {
                            @Override
                            public void decodeStart(long duration) {
                                Log.e(TAG, "decodeStart duration " + duration);
                                if (getOnAudioBroadcastCallback() != null) {
                                    getOnAudioBroadcastCallback().decodeStart(finalI, finalJ, audioBean);
                                }
                            }

                            @Override
                            public void decodeProgress(byte[] bytes, long pts, long currentTime) {
                                try {
                                    // Blocks here while toggle() holds the permit; once acquired,
                                    // the finally block hands the permit back, so an unpaused
                                    // decoder passes straight through.
                                    semaphoreLock.acquire();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }finally {
                                    if (semaphoreLock.availablePermits() == 0) {
                                        semaphoreLock.release();
                                    }
                                }
                                // After stop() the decoder is told to stop, but the chunk already
                                // in hand is still sent to encoding and playback below.
                                if (!isStart) {
                                    mediaDecoder.stopDecode();
                                }
                                // The same byte array is shared by the encode task and the
                                // playback task.
                                mEncodeExecutor.execute(() -> {
                                    speakEncoder.encode(bytes, bytes.length);
                                });
                                if (isLocalPlay()) {
                                    mAudioPlayExecutor.execute(() -> {
                                        AudioTrackManager.getInstance().setVolume(mRtcSpeechModel.getVolume());
                                        AudioTrackManager.getInstance().write(bytes);
                                    });
                                }
                            }

                            @Override
                            public void decodeEnd() {
                                Log.e(TAG, "decodeEnd");
                                if (getOnAudioBroadcastCallback() != null) {
                                    getOnAudioBroadcastCallback().decodeEnd(finalI, finalJ, audioBean);
                                }
                            }

                            @Override
                            public void decodeFail(String err) {
                                Log.e(TAG, "decodeFail");
                                if (getOnAudioBroadcastCallback() != null) {
                                    getOnAudioBroadcastCallback().decodeFail(finalI, finalJ, audioBean, err);
                                }
                            }
                        });
                        AudioTrackManager.getInstance().release();
                    }
                }
                Log.i("interrupt_Thread", "startRead2 speak关闭线程");
            });
    }

    // Mean absolute amplitude of 16-bit little-endian PCM samples
    private void setDecibel(byte[] buffer, int readSize) {
        long v = 0;
        // readSize counts samples, not bytes, so the buffer must hold at least 2*readSize bytes;
        // for example, bytes F0 FF combine to -16 and add 16 to the sum.
        for (int i = 0; i < readSize; i++) {
            v += Math.abs((short) (buffer[2 * i] & 0xFF | (buffer[2 * i + 1] & 0xFF) << 8));
        }
        decibel = v / (double) readSize;
    }


    private double decibel = 0;

    @Override
    public int getDecibel() {
        // Maps the mean amplitude to a 0..90 scale by clamping it to 1..32767 and taking 20*log10.
        // A mean of 1000 gives 60, and silence gives 0.
        return (int) (Math.log10(Math.max(1, Math.min(Short.MAX_VALUE, decibel))) * 20);
    }

    @Override
    public void destroy() {
        mDecodeExecutor.shutdownNow();
        mEncodeExecutor.shutdownNow();
        mAudioPlayExecutor.shutdownNow();

        // The encoder's codec is released last, after the executors that call into it are shut
        // down.
        speakEncoder.destroy();
    }
}
