/*
 * Receives AAC frames from a ListenRecive, decodes them with a MediaCodec on one thread and plays
 * the PCM through an AudioTrack on a second thread. The two threads share only pcmQueue:
 * decodeLoop offers each decoded, amplified block and playLoop polls it, so decoding and playback
 * run at their own pace. Both loops run while the volatile running flag is set. start sets that
 * flag; stop clears it and then interrupts both threads. Each loop releases its own codec or track
 * in its finally block, while the RtcSpeechModel supplies the codec format and the output channel
 * layout.
 */
package com.renleno.mutilspeaker;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.stream.ListenRecive;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The listening side of a broadcast: receives the session's AAC frames, decodes them and plays the
 * PCM. Decoding waits until udpPacketCacheMin frames have arrived and playing until
 * voiceFrameCacheMin PCM blocks are decoded, so short network gaps do not cut the sound. Each PCM
 * sample is multiplied by multiple (clipped to 16 bits) before it is played.
 */
public class Listen {
    private static final String TAG = Listen.class.getSimpleName();

    private final RtcSpeechModel rtcSpeechModel;
    private final ListenRecive listenRecive;
    private final int udpPacketCacheMin;
    private final int voiceFrameCacheMin;
    private final int multiple;
    /**
     * Unbounded hand-off between the decode and play threads; destroy clears it, stop leaves it.
     */
    private final LinkedBlockingQueue<byte[]> pcmQueue = new LinkedBlockingQueue<>();
    private volatile boolean running;
    /**
     * Percent gain, kept so that playLoop can apply it to a track created after setVolume was
     * called.
     */
    private volatile int volume;
    private Thread decodeThread;
    private Thread playThread;
    /**
     * Written by the play thread and read by setVolume from other threads; it is null before the
     * track exists and after playLoop ends.
     */
    private AudioTrack audioTrack;

    private Listen(Buider buider) {
        rtcSpeechModel = buider.rtcSpeechModel;
        listenRecive = buider.listenRecive;
        udpPacketCacheMin = buider.udpPacketCacheMin;
        voiceFrameCacheMin = buider.voiceFrameCacheMin;
        multiple = buider.multiple;
        volume = rtcSpeechModel.getVolume();
    }

    public void start() {
        // Without this check a second start while running would spawn duplicate threads and start
        // the receiver again.
        if (running) {
            return;
        }
        running = true;
        listenRecive.start();
        decodeThread = new Thread(this::decodeLoop, "ListenDecode");
        playThread = new Thread(this::playLoop, "ListenPlay");
        decodeThread.start();
        playThread.start();
    }

    public void stop() {
        running = false;
        listenRecive.stop();
        if (decodeThread != null) {
            // The interrupt wakes the loops from sleep or poll, so they see that running is false
            // without waiting out their timeouts.
            decodeThread.interrupt();
        }
        if (playThread != null) {
            playThread.interrupt();
        }
    }

    public void destroy() {
        stop();
        listenRecive.clear();
        pcmQueue.clear();
    }

    /**
     * Volume in percent, 100 plays at full gain.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        // Read once into a local because playLoop may set audioTrack to null between the check and
        // the call.
        AudioTrack track = audioTrack;
        if (track != null) {
            // Maps percent to the track's 0..1 gain, e.g. 50 gives 0.5 on both channels.
            track.setStereoVolume(volume / 100.0F, volume / 100.0F);
        }
    }

    private void decodeLoop() {
        MediaCodec decoder = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(rtcSpeechModel.getMime(),
                    rtcSpeechModel.getSampleRate(), rtcSpeechModel.getChannelCount());
            format.setInteger(MediaFormat.KEY_IS_ADTS, rtcSpeechModel.getIsAdts());
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, rtcSpeechModel.getAacProfile());
            decoder = MediaCodec.createDecoderByType(rtcSpeechModel.getMime());
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Prebuffering: with udpPacketCacheMin 5, decoding starts only once five frames are
            // queued, which absorbs network jitter; 0 skips the wait.
            while (running && listenRecive.cacheSize() < udpPacketCacheMin) {
                Thread.sleep(10);
            }
            while (running) {
                // The 100 ms timeout keeps the loop checking running when no frames arrive.
                byte[] frame = listenRecive.take(100);
                if (frame == null) {
                    continue;
                }
                // Waits up to 10 ms for a free input buffer; if none frees up, this frame is
                // dropped.
                int inIndex = decoder.dequeueInputBuffer(10000);
                if (inIndex >= 0) {
                    ByteBuffer in = decoder.getInputBuffer(inIndex);
                    in.clear();
                    in.put(frame);
                    // The presentation time is the monotonic clock in microseconds, so it keeps
                    // increasing from frame to frame.
                    decoder.queueInputBuffer(inIndex, 0, frame.length, System.nanoTime() / 1000, 0);
                }
                // A zero timeout drains every output that is already ready, so one input can yield
                // several PCM blocks or none.
                int outIndex = decoder.dequeueOutputBuffer(info, 0);
                while (outIndex >= 0) {
                    ByteBuffer out = decoder.getOutputBuffer(outIndex);
                    byte[] pcm = new byte[info.size];
                    out.position(info.offset);
                    out.get(pcm, 0, info.size);
                    // The bytes were copied out above, so the buffer goes back to the codec before
                    // amplifying.
                    decoder.releaseOutputBuffer(outIndex, false);
                    pcmQueue.offer(amplify(pcm, multiple));
                    outIndex = decoder.dequeueOutputBuffer(info, 0);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that stop's interrupt set when it ended a sleep or wait.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "decode " + e);
        } finally {
            if (decoder != null) {
                try {
                    // stop can throw if the codec never reached the running state; release still
                    // runs after it.
                    decoder.stop();
                } catch (Exception ignored) {
                }
                decoder.release();
            }
        }
    }

    private void playLoop() {
        int channelOut = rtcSpeechModel.getChannelOutConfig();
        int minBufferSize = AudioTrack.getMinBufferSize(rtcSpeechModel.getSampleRate(), channelOut,
                AudioFormat.ENCODING_PCM_16BIT);
        // The track gets only the minimum buffer; the prebuffer in pcmQueue absorbs gaps instead.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rtcSpeechModel.getSampleRate(), channelOut,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        // Applies a volume that was set before the track existed.
        setVolume(volume);
        try {
            // Holds playback until voiceFrameCacheMin PCM blocks are ready, so the track does not
            // underrun right after play.
            while (running && pcmQueue.size() < voiceFrameCacheMin) {
                Thread.sleep(10);
            }
            audioTrack.play();
            while (running) {
                byte[] pcm = pcmQueue.poll(100, TimeUnit.MILLISECONDS);
                if (pcm != null) {
                    audioTrack.write(pcm, 0, pcm.length);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "play " + e);
        } finally {
            AudioTrack track = audioTrack;
            // Cleared before stop and release so that setVolume no longer reaches a released
            // track.
            audioTrack = null;
            try {
                track.stop();
            } catch (IllegalStateException ignored) {
            }
            track.release();
        }
    }

    /**
     * Multiplies each 16-bit little-endian sample by multiple, clipped to the 16-bit range.
     */
    static byte[] amplify(byte[] pcm, int multiple) {
        // A factor of 1, the Buider's default, returns the same array untouched.
        if (multiple == 1) {
            return pcm;
        }
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is masked and the high byte keeps its sign through the shift; e.g.
            // bytes 0x00,0x40 read as 16384, and times 2 give 32768.
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * multiple;
            // Clips to the short range, so 32768 becomes 32767 and is written back as 0xFF,0x7F
            // rather than wrapping to a negative value.
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /**
     * rtcSpeechModel and listenRecive must be set, since the constructor and start call them
     * directly.
     */
    public static class Buider {
        private RtcSpeechModel rtcSpeechModel;
        private ListenRecive listenRecive;
        private int udpPacketCacheMin;
        private int voiceFrameCacheMin;
        private int multiple = 1;

        public Buider setRtcSpeechModel(RtcSpeechModel rtcSpeechModel) {
            this.rtcSpeechModel = rtcSpeechModel;
            return this;
        }

        public Buider setPullMode(ListenRecive listenRecive) {
            this.listenRecive = listenRecive;
            return this;
        }

        /**
         * Frames to queue before decoding starts; the default 0 starts at once.
         */
        public Buider setUdpPacketCacheMin(int udpPacketCacheMin) {
            this.udpPacketCacheMin = udpPacketCacheMin;
            return this;
        }

        /**
         * PCM blocks to queue before playback starts; the default 0 starts at once.
         */
        public Buider setVoiceFrameCacheMin(int voiceFrameCacheMin) {
            this.voiceFrameCacheMin = voiceFrameCacheMin;
            return this;
        }

        public Buider setMultiple(int multiple) {
            this.multiple = multiple;
            return this;
        }

        public Listen build() {
            return new Listen(this);
        }
    }
}
