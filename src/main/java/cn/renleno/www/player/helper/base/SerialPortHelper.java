/*
 * Drives one serial device through queued actions. execAction wraps an action code and a Bundle in
 * a WorkRunnable and submits it to an executor that is created on first use. INIT opens the port.
 * READ starts a separate ReadThread that streams incoming chunks to the listener. WRITE sends the
 * bundle's bytes. CLOSE stops the executor and closes the port. mSerialPort is shared by the
 * executor's tasks and every reader thread, so INIT has to run before READ or WRITE does anything
 * useful.
 */
package cn.renleno.www.player.helper.base;

import android.os.Bundle;
import android.util.Log;

import android_serialport_api.SerialPort;

import cn.renleno.www.player.utils.thread.SingleThreadPoolHelper;
import cn.renleno.www.playercomponents.helper.BundleKit;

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
     * The constructor overwrites both of these defaults.
     */
    private String mDevPath = "/dev/ttyS3";
    private int mBaudrate = 9600;
    private SerialPort mSerialPort;
    private ExecutorService mExecutorService;
    private OnResultListener onResultListener;

    /**
     * Source-only int constants that mark the action parameters. INIT, READ and WRITE are 1, 2 and
     * 3, and CLOSE is 100. A value outside these matches no case in WorkRunnable.run and is
     * ignored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExecAction {
        int INIT = 1;
        int READ = INIT + 1;
        int WRITE = READ + 1;
        int CLOSE = 100;
    }

    /**
     * Callbacks run on the thread that did the work. writeComplete runs on an executor task and
     * readComplete on a ReadThread, never on the caller's thread.
     */
    public interface OnResultListener{
        void readComplete(byte[] data);
        void writeComplete(boolean isSuccess);
    }

    public SerialPortHelper(String devPath, int baudrate) {
        mDevPath = devPath;
        mBaudrate = baudrate;
    }

    /**
     * The executor is created lazily here. After CLOSE sets it to null, the next call builds a
     * fresh one.
     */
    public void execAction(@ExecAction int execAction, Bundle bundle) {
        if (mExecutorService == null) {
            mExecutorService = SingleThreadPoolHelper.generateExecutor();
        }

        mExecutorService.submit(new WorkRunnable(execAction, bundle));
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
                    // The payload is fetched through BundleKit. If that yields null, write still
                    // reports a failed result.
                    write(BundleKit.getValue(mBundle, (byte[]) null));
                    break;
                case ExecAction.CLOSE:
                    release();
                    break;
            }
        }
    }

    private void init() {
        File device = new File(mDevPath);
        // While a port is open, a repeated INIT does nothing. If opening throws, the error is
        // logged and mSerialPort stays null, so later WRITEs report false and READs exit at once.
        if (mSerialPort == null)
            try {
                mSerialPort = new SerialPort(device, mBaudrate, 0);
            } catch (IOException e) {
                Log.e(TAG, "SerialPortHelper init fail e " + e);
            }
    }

    private void read() {
        // The blocking read loop gets its own thread so it does not hold the executor that queued
        // actions run on. Each READ starts another thread on the same input stream.
        new ReadThread().start();
    }

    private void write(byte[] bytes) {
        boolean isSuccess = false;
        // isSuccess becomes true only when bytes are present, the port is open, and both write and
        // flush complete without an IOException.
        if (bytes != null && mSerialPort != null) {

            try {
                mSerialPort.getOutputStream().write(bytes);
                mSerialPort.getOutputStream().flush();
                isSuccess = true;
            } catch (IOException e) {
                Log.e(TAG, "SerialPortHelper write fail e " + e);
            }
        }
        // The listener is told about every WRITE, including those skipped for a null payload or a
        // closed port.
        if (onResultListener != null)
            onResultListener.writeComplete(isSuccess);
    }

    private void closeStream(Closeable closeable){
        if (closeable != null){
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void close() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // Clearing the field lets a later INIT reopen the device.
            mSerialPort = null;
        }
    }

    private void release() {
        // This runs inside a task on the same executor. shutdownNow discards any actions queued
        // behind CLOSE before the port is closed.
        if (mExecutorService != null) mExecutorService.shutdownNow();
        mExecutorService = null;
        close();
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (mSerialPort != null) {
                Log.e(TAG, "mSerialPort != null");
                InputStream inputStream = null;
                ByteArrayOutputStream baos = null;
                byte[] result = null;
                try {
                    inputStream = mSerialPort.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buff = new byte[512];
                    int length = 0;
                    Log.e(TAG, "int length = 0;");
                    // The loop ends when read returns 0 or -1, or throws. Any exception is only
                    // logged, and the thread then exits.
                    while ((length = inputStream.read(buff)) > 0) {
                        Log.e(TAG, "while int length " + length);
                        baos.write(buff, 0, length);
                        baos.flush();
                        // Because baos is reset after every callback, each delivered array holds
                        // only the bytes from one read call, between 1 and 512 of them. A message
                        // split across reads arrives as several callbacks.
                        result = baos.toByteArray();

                        Log.e(TAG, "SerialPortHelper read result " + Arrays.toString(result));
                        if (result != null && result.length > 0 && onResultListener != null)
                            onResultListener.readComplete(result);
                        baos.reset();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "SerialPortHelper read fail e " + e);
                }finally {
                    // Only the buffer is closed here. The port's input stream is left for
                    // SerialPort.close.
                    closeStream(baos);
                }
            }
        }
    }

    /**
     * Set this before queuing actions, because results produced while it is null are dropped.
     */
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
