/*
 * Encodes an audio file of 16-bit little-endian samples to MP3 on a background thread, using
 * native functions from lame-lib, and reports progress and outcome on the main thread.
 * startMp3Encoder reads the source in 1024-byte chunks, converts each to shorts, passes them to
 * the native encode, writes the bytes it returns, then flushes and closes the native encoder. The
 * caller's thread and the worker share the AtomicBoolean isIdle: it refuses a second task while
 * one runs, and stop() sets it so the loop ends and cancel is reported instead of complete.
 */
package cn.renleno.www.lame;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class Mp3Encoder {

    private static final String TAG = Mp3Encoder.class.getSimpleName();

    /**
     * Callbacks are posted through this main-looper Handler, so IEncodeCallback methods run on the
     * main thread, not on the worker.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True when no task runs; set false as a task starts and back to true when it ends, fails or
     * is stopped.
     */
    private AtomicBoolean isIdle = new AtomicBoolean(true);

    static {
        // Runs when the class initialises; if the library cannot be loaded this throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("lame-lib");
    }

    /**
     * @description: 开始执行wav转mp3编码任务
     */
    public void startMp3Encoder(EncodeConfig encodeConfig, String sourceAudioPath, String targetMp3Path, IEncodeCallback iEncodeCallback) {
        if (!isIdle.get()) {
            Log.e(TAG, "无法执行编码任务，先停止正在进行的编码任务");
            return;
        }
        isIdle.set(false);
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File srcFile = new File(sourceAudioPath);
                    // A missing path, a directory or an empty file reports fail without opening
                    // any stream. The non-zero length checked here is also what keeps the progress
                    // division below from dividing by zero.
                    if (!srcFile.isFile() || srcFile.length() == 0) {
                        if (iEncodeCallback != null) {
                            mHandler.post(iEncodeCallback::fail);
                        }
                        return;
                    }

                    int byteSize = 1024;
                    int length;
                    fileInputStream = new FileInputStream(srcFile);
                    fileOutputStream = new FileOutputStream(targetMp3Path);

                    byte[] srcBuffer = new byte[byteSize];
                    byte[] encodedBuffer = new byte[byteSize];

                    int encodedTotalLength = 0;

                    long lastCallbackProgressTime = 0L;

                    if (iEncodeCallback != null) {
                        mHandler.post(() -> iEncodeCallback.progressChange(0));
                        lastCallbackProgressTime = SystemClock.elapsedRealtime();
                    }

                    // The native encoder is initialised here, before any encode or flush call;
                    // close below releases it after the flush.
                    init(
                            encodeConfig.getInSamplerate(),
                            encodeConfig.getOutChannel(),
                            encodeConfig.getOutSamplerate(),
                            encodeConfig.getOutBitrate(),
                            encodeConfig.getQuality()
                    );

                    // The loop stops at end of file or at the next check after stop() sets isIdle
                    // to true; a chunk already being encoded is finished first.
                    while (!isIdle.get() && (length = fileInputStream.read(srcBuffer)) != -1) {
                        // The same samples go to both channel arguments, and length / 2 converts
                        // bytes read to a count of 16-bit samples: a full 1024-byte read gives
                        // 512.
                        int result = encode(byteArray2ShortArray(srcBuffer), byteArray2ShortArray(srcBuffer), length / 2, encodedBuffer);
                        Log.e(TAG, "result " + result);
                        // result is the number of MP3 bytes the native call put into
                        // encodedBuffer, and only that many are written.
                        fileOutputStream.write(encodedBuffer, 0, result);

                        encodedTotalLength += length;

                        // Progress is posted at most once a second; with 51200 of 102400 bytes
                        // read it is 51200 * 100 / 102400 = 50. The 100L keeps the multiplication
                        // in long.
                        if (iEncodeCallback != null && SystemClock.elapsedRealtime() - lastCallbackProgressTime > 1000) {
                            int finalEncodedTotalLength = encodedTotalLength;
                            mHandler.post(() -> iEncodeCallback.progressChange((int) (finalEncodedTotalLength * 100L / srcFile.length())));
                            lastCallbackProgressTime = SystemClock.elapsedRealtime();
                        }
                    }

                    // flush drains the samples the encoder still holds, and a positive count is
                    // appended as the file's last MP3 bytes.
                    int result = flush(encodedBuffer);
                    if (result > 0) {
                        fileOutputStream.write(encodedBuffer, 0, result);
                    }

                    fileOutputStream.flush();

                    close();

                    // isIdle still false means the loop reached end of file, so complete is
                    // posted; true means stop() ended it early, so cancel is posted. In both cases
                    // the written file stays on disk.
                    if (iEncodeCallback != null) {
                        if (!isIdle.get()) {
                            mHandler.post(iEncodeCallback::complete);
                        } else {
                            mHandler.post(iEncodeCallback::cancel);
                        }
                    }

                    isIdle.set(true);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (iEncodeCallback != null) {
                        mHandler.post(iEncodeCallback::fail);
                    }
                } finally {
                    // Runs on every exit path, including the early return for an invalid source,
                    // so a new task can start afterwards.
                    isIdle.set(true);
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * @description: 停止当前编码任务
     */
    public void stop() {
        isIdle.set(true);
    }

    /**
     * @param srcBuffer
     * @description: 将byte数组两两组合成一个short，小端序列。
     */
    private static short[] byteArray2ShortArray(byte[] srcBuffer) {
        // Pairs bytes little-endian: bytes 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give -1 after
        // the short cast. The integer division drops an odd trailing byte.
        short[] retVal = new short[srcBuffer.length / 2];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (short) ((srcBuffer[i * 2] & 0xff) | ((srcBuffer[i * 2 + 1] & 0xff) << 8));
        }
        return retVal;
    }

    public interface IEncodeCallback {
        //编码过程中执行
        void progressChange(int progress);

        //编码完成后执行
        void complete();

        //编码失败后
        void fail();

        //编码取消
        void cancel();
    }

    private static native void close();

    /**
     * @param inSamplerate  输入采样率
     * @param outChannel    输出声道数
     * @param outSamplerate 输出采样率
     * @param outBitrate    输出比特
     * @param quality       质量
     * @description: 初始化编码器
     */
    private static native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality);

    private static native int flush(byte[] mp3buf);

    private static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);
}
