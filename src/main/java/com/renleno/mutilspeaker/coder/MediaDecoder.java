/*
 * Reads audio files through MediaExtractor. Two static helpers report the first audio track's
 * format and its duration. syncDecodeFile decodes an MP3 on the calling thread with MediaCodec and
 * hands PCM chunks to a DecodeListener, paced to roughly real playback speed. Because that call
 * blocks, stopDecode has to come from another thread; it ends the loop early by clearing
 * isKeepRun.
 */
package com.renleno.mutilspeaker.coder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaDecoder {
    private static final String TAG = MediaDecoder.class.getSimpleName();

    private boolean isKeepRun;

    public void stopDecode() {
        isKeepRun = false;
    }

    /**
     * codec is null when setup failed before a decoder was created, so only the extractor is
     * certain to need releasing.
     */
    private static void releaseDecoder(MediaCodec codec, MediaExtractor extractor) {
        if (codec != null) {
            codec.release();
        }
        extractor.release();
    }

    /**
     * 获取时长
     *
     * @param audioPath 路径
     * @return 时长(毫秒), 失败返回-1
     */
    public static int getDuration(String audioPath) {
        MediaFormat mediaFormat = getMediaFormat(audioPath);
        // KEY_DURATION is in microseconds; 3,500,000 becomes 3500 ms.
        return mediaFormat == null ? -1 : (int) (mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000);
    }

    /**
     * 获取音频格式信息
     *
     * @param audioPath 音频文件的路径
     * @return 音频轨道的格式信息, 失败返回null
     */
    public static MediaFormat getMediaFormat(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return null;
        }
        String mime;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(audioPath);
        } catch (Exception e) {
            Log.e(TAG, "getMediaFormat IOException " + e);
            mediaExtractor.release();
            return null;
        }
        Log.e(TAG, "getMediaFormat mediaExtractor.getTrackCount() " + mediaExtractor.getTrackCount());
        try {
            // Only the first track whose MIME type starts with audio is returned; the finally
            // block releases the extractor on both the return path and the failure path.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("audio")) {
                    return format;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        return null;
    }

    /**
     * 同步解码文件
     *
     * @param path           路径
     * @param decodeListener 解码监听
     */
    public void syncDecodeFile(String path, DecodeListener decodeListener) {
        // An empty path returns at once without any listener callback.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String mime = "";
        MediaCodec mMediaCodec = null;
        long totalAudioDuration = 0;
        int perPcm;
        int sampleRate = 0;
        int channels = 2;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "decode IOException " + e);
            mediaExtractor.release();
            if (decodeListener != null) {
                decodeListener.decodeFail(e.toString());
            }
            return;
        }
        Log.e(TAG, "decode mediaExtractor.getTrackCount() " + mediaExtractor.getTrackCount());
        try {
            // Duration, sample rate and channel count are read from every track visited, so after
            // the break they belong to the chosen audio track. An exception from these reads or
            // from codec setup is reported through decodeFail.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                totalAudioDuration = format.getLong(MediaFormat.KEY_DURATION);
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                Log.d(TAG, "format:" + format);
                Log.d(TAG, "duration:" + format.getLong(MediaFormat.KEY_DURATION));
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("audio")) {
                    mediaExtractor.selectTrack(i);
                    Log.d(TAG, "mime:" + mime);
                    mMediaCodec = MediaCodec.createDecoderByType(mime);
                    mMediaCodec.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (Exception e) {
            releaseDecoder(mMediaCodec, mediaExtractor);
            if (decodeListener != null) {
                decodeListener.decodeFail(e.toString());
            }
            return;
        }
        if (mMediaCodec == null) {
            if (decodeListener != null) {
                decodeListener.decodeFail("mMediaCodec == null");
            }
            mediaExtractor.release();
            return;
        }
        mMediaCodec.start();
        isKeepRun = true;
        if (decodeListener != null) {
            // Duration goes out in milliseconds, before the format check below.
            decodeListener.decodeStart(totalAudioDuration / 1000);
        }
        // Only audio/mpeg continues; any other audio type releases the decoder and returns after
        // decodeStart, with neither decodeEnd nor decodeFail.
        switch (mime) {
            case "audio/mpeg":        //mp3
                // One MP3 frame holds 1152 samples; at 2 channels and 2 bytes each, that is 4608
                // bytes of PCM.
                perPcm = 1152 * 2 * 2;
                break;
            default:
                releaseDecoder(mMediaCodec, mediaExtractor);
                return;
        }

        // Samples per frame are perPcm divided by bytes per sample across all channels. At 44100
        // Hz stereo: 4608 / 4 = 1152 samples, fps = 44100 / 1152 ≈ 38.28, so each frame lasts
        // about 26.12 ms. Mono gives 2304 samples and about 52.24 ms.
        float fps = sampleRate / (perPcm / (float) (channels * 2));
        float frameDuration = 1000 / fps;
        Log.i(TAG, "frameDuration " + frameDuration);
        long startMillTime = SystemClock.elapsedRealtime();
        // delayMillTime sums the time spent inside decodeProgress and is subtracted from elapsed
        // time, so time the listener takes is added on top of the schedule rather than counted
        // against it.
        long delayMillTime = 0;
        long frameIndex = 1L;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean isStillPumpAudio = true;
        boolean isInputDone = false;
        while (isStillPumpAudio && isKeepRun) {
            ByteBuffer[] codecInputBuffers = mMediaCodec.getInputBuffers();
            int inputBufferIndex = isInputDone ? -1 : mMediaCodec.dequeueInputBuffer(100);
            // With no free input buffer within 100 µs, or after end of input, only the ready
            // output is drained.
            if (inputBufferIndex >= 0) { // 表示的是不一直等待，若是-1意味着是执行一次，然后释放CPU
                ByteBuffer dstBuf = codecInputBuffers[inputBufferIndex];
                dstBuf.clear();
                int sampleSize;
                // A negative size marks end of file. The EOS flag is queued and the outer loop ends
                // once the codec returns its end-of-stream output.
                if ((sampleSize = mediaExtractor.readSampleData(dstBuf, 0)) < 0) {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    isInputDone = true;
                } else {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);//开始解码
                    mediaExtractor.advance();
                }
            }

            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, 100);
            // Drains every output buffer that is ready within 100 µs; a negative index, including
            // a format-change notice, ends this pass.
            while (outputBufferIndex >= 0 && isKeepRun) {
                ByteBuffer outputBuffer;
                // Before API 21 output buffers come from the array; getOutputBuffer(int) exists
                // only from API 21 on.
                if (Build.VERSION.SDK_INT < 21) {
                    outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferIndex];
                } else {
                    outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                }
                byte[] outData = new byte[info.size];
                if (outputBuffer != null) {
                    outputBuffer.get(outData);
                    outputBuffer.clear();
                    //用于控制间隔
                    if (SystemClock.elapsedRealtime() - delayMillTime - startMillTime < frameDuration / ((float) perPcm / outData.length) * frameIndex) {
                        try {
                            Thread.sleep(Math.max(0, (long) (frameDuration / ((float) perPcm / outData.length) * frameIndex - (SystemClock.elapsedRealtime() - delayMillTime - startMillTime))));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            isKeepRun = false;
                        }
                    }
                    long delayStart = SystemClock.elapsedRealtime();
                    if (decodeListener != null) {
                        // The third argument is the same due time in whole seconds, truncated:
                        // chunk 100 at 26.12 ms is due at about 2612 ms and is passed as 2.
                        decodeListener.decodeProgress(outData, frameIndex, (long) (frameDuration / ((float) perPcm / outData.length) * frameIndex / 1000.0F));
                    }
                    delayMillTime += (SystemClock.elapsedRealtime() - delayStart);
                    frameIndex++;
                }
                // The end-of-stream flag stops the outer loop once this buffer is handed back.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isStillPumpAudio = false;
                }
                // The buffer is released without rendering, since the codec was configured with no
                // surface.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, 100);
            }
        }
        // Reached both at end of stream and after stopDecode or an interrupt, so decodeEnd does
        // not tell which case occurred.
        releaseDecoder(mMediaCodec, mediaExtractor);
        if (decodeListener != null) {
            decodeListener.decodeEnd();
        }
    }

    /**
     * Callback order for an MP3 decode: decodeStart once, decodeProgress for each output chunk,
     * then decodeEnd. Failures while opening the file or setting up the codec give decodeFail
     * instead.
     */
    public interface DecodeListener {
        /**
         * 开始解码
         *
         * @param totalTime 总时长
         */
        void decodeStart(long totalTime);

        /**
         * Pcm数据回调
         *
         * @param data
         * @param index
         * @param delay 播放延时
         */
        void decodeProgress(byte[] data, long index, long delay);

        /**
         * 解码失败
         *
         * @param msg 错误信息
         */
        void decodeFail(String msg);

        /**
         * 解码结束
         */
        void decodeEnd();
    }
}
