/*
 * Drives a serial device through an executor. Callers submit INIT, READ, WRITE or CLOSE codes, and
 * a WorkRunnable runs each one on that executor. INIT opens the SerialPort at the configured path
 * and baud rate. READ starts a separate thread that loops over the input stream and passes each
 * chunk to the listener. WRITE sends bytes taken from the action's bundle and reports whether it
 * worked. CLOSE shuts down the executor and closes the port. Listener callbacks arrive on the
 * executor or reader thread, not on the caller's thread.
 */
package cn.renleno.www.playercomponents.helper;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import android_serialport_api.SerialPort;

import cn.renleno.www.player.utils.thread.SingleThreadPoolHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

public class SerialPortHelper {
    private static final String TAG = SerialPortHelper.class.getSimpleName();
    /**
     * Created lazily by the first execAction and set to null by CLOSE, so any action submitted
     * after CLOSE gets a fresh executor.
     */
    private ExecutorService mExecutorService;

    /**
     * Null until INIT succeeds and null again after CLOSE. While it is null, READ does nothing and
     * WRITE reports false.
     */
    private SerialPort mSerialPort;
    /**
     * The only constructor overwrites both of these defaults.
     */
    private String mDevPath = "/dev/ttyS3";
    private int mBaudrate = 9600;
    private OnResultListener onResultListener;

    public SerialPortHelper(String devPath, int baudrate) {
        mDevPath = devPath;
        mBaudrate = baudrate;
    }

    public void execAction(@ExecAction int execAction, @Nullable Bundle bundle) {
        if (mExecutorService == null) {
            mExecutorService = SingleThreadPoolHelper.generateExecutor();
        }
        mExecutorService.submit(new WorkRunnable(execAction, bundle));
    }

    private void init() {
        File device = new File(mDevPath);
        // An already open port is kept, so a repeated INIT does not reopen it. On IOException the
        // port stays null and the failure is only logged.
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(device, mBaudrate, 0);
            } catch (IOException e) {
                Log.e(TAG, "SerialPortHelper init fail e " + e);
            }
        }
    }

    private void read() {
        // Each READ starts its own thread outside the executor, so the read loop does not block
        // later actions queued on the executor.
        ReadThread readThread = new ReadThread();
        readThread.start();
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // If INIT never ran or failed, the thread ends at once without notifying the listener.
            if (mSerialPort != null) {
                Log.e(TAG, "mSerialPort != null");
                InputStream inputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    inputStream = mSerialPort.getInputStream();
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[512];
                    int length = 0;
                    Log.e(TAG, "int length = 0;");
                    // The loop ends when read returns 0 or -1. Any exception ends the loop through
                    // the catch below.
                    while ((length = inputStream.read(bytes)) > 0) {
                        Log.e(TAG, "while int length " + length);
                        // Each chunk is buffered, delivered and then cleared by reset, so every
                        // read gets its own callback. For example, reads of 3 and then 5 bytes
                        // produce two callbacks of 3 and 5 bytes, not one of 8.
                        byteArrayOutputStream.write(bytes, 0, length);
                        byteArrayOutputStream.flush();
                        byte[] result = byteArrayOutputStream.toByteArray();
                        Log.e(TAG, "SerialPortHelper read result " + Arrays.toString(result));
                        if (result != null && result.length > 0 && onResultListener != null) {
                            onResultListener.readComplete(result);
                        }
                        byteArrayOutputStream.reset();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "SerialPortHelper read fail e " + e);
                } finally {
                    closeStream(byteArrayOutputStream);
                }
            }
        }
    }

    private void write(byte[] bytes) {
        boolean isSuccess = false;
        // A null payload or a closed port skips the write, but writeComplete(false) is still
        // reported below.
        if (bytes != null && mSerialPort != null) {
            try {
                mSerialPort.getOutputStream().write(bytes);
                mSerialPort.getOutputStream().flush();
                isSuccess = true;
            } catch (IOException e) {
                Log.e(TAG, "SerialPortHelper write fail e " + e);
            }
        }
        if (onResultListener != null) {
            onResultListener.writeComplete(isSuccess);
        }
    }

    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void close() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }

    }

    /**
     * The executor is dropped before the port closes, so a later action creates a new executor but
     * must send INIT again before reading or writing.
     */
    private void release() {
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
        mExecutorService = null;
        close();
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public interface OnResultListener {

        void readComplete(@NonNull byte[] bytes);

        void writeComplete(boolean isSuccess);

    }

    /**
     * Lint limits callers to these four codes. CLOSE uses 100 instead of following the 1 to 3
     * sequence.
     */
    @IntDef(value = {
            ExecAction.INIT,
            ExecAction.READ,
            ExecAction.WRITE,
            ExecAction.CLOSE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExecAction {
        int INIT = 1;
        int READ = 2;
        int WRITE = 3;
        int CLOSE = 100;
    }

    private class WorkRunnable implements Runnable {
        int mExecAction;
        Bundle mBundle;

        public WorkRunnable(@ExecAction int execAction, Bundle bundle) {
            mExecAction = execAction;
            mBundle = bundle;
        }

        @Override
        public void run() {
            switch (mExecAction) {
                case ExecAction.INIT:
                    init();
                    break;
                case ExecAction.READ:
                    read();
                    break;
                case ExecAction.WRITE:
                    // The payload is read from the bundle through BundleKit with a null default.
                    // If it comes back null, write reports failure.
                    byte[] bytes = BundleKit.getValue(mBundle, null);
                    write(bytes);
                    break;
                case ExecAction.CLOSE:
                    release();
                    break;
            }
        }
    }

}
