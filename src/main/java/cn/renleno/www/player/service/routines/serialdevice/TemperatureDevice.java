/*
 * Opens a serial port at a baud rate picked from the configured temperature device type, then runs
 * two threads on that one port. ReadServer reads incoming bytes every 50 ms, turns each chunk into
 * a hex string and hands it to the player window's temperature method. WriteThread polls every 30
 * ms for one pending hex instruction, set through setWriteThreadInstruct, and writes it.
 * doSomething must run before instructions have any effect, and stop ends both threads and nulls
 * the fields.
 */
package cn.renleno.www.player.service.routines.serialdevice;

import android.text.TextUtils;

import android_serialport_api.SerialPort;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.serialprot.util.SerialPortUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TemperatureDevice extends SerialDevice {
    protected String tag = DoorControlDevice.class.getSimpleName();

    private ReadServer serialServer;
    private WriteThread writeThread;
    /**
     * Only reassigned in doSomething, so a device type other than 0 or 1 keeps whatever rate was
     * last set (19200 on a fresh object).
     */
    int baudrate = 19200;

    @Override
    public void doSomething(String path) throws IOException {
        File device = new File(path);
        // Mapping: type 0 gives 19200 baud, type 1 gives 9600.
        int temperatureDevice = config.getTemperatureDevice();
        if (temperatureDevice == 0) {
            baudrate = 19200;
        } else if (temperatureDevice == 1) {
            baudrate = 9600;
        }
        // The reader and the writer share this single SerialPort object, and each one's stopThread
        // closes it.
        SerialPort serialPort = new SerialPort(device, baudrate, 0);
        serialServer = new ReadServer(serialPort);
        serialServer.start();
        writeThread = new WriteThread(serialPort);
        writeThread.start();
        // Starts with an empty instruction so the writer idles until setWriteThreadInstruct
        // supplies one.
        writeThread.setInstruct("");
        writeThread.setDevicePath(path);
    }

    /**
     * Does nothing before doSomething or after stop, because writeThread is null then; a new
     * instruction replaces one the writer has not yet sent.
     */
    public void setWriteThreadInstruct(String instruct) {
        if (writeThread != null) {
            writeThread.setInstruct(instruct);
        }
    }

    /**
     * Nulling both fields makes a repeated stop, or a later setWriteThreadInstruct, a no-op.
     */
    @Override
    public void stop() {
        if (serialServer != null) {
            serialServer.stopThread();
            this.serialServer = null;
        }
        if (writeThread != null) {
            writeThread.stopThread();
            this.writeThread = null;
        }
    }

    /**
     * Runs on the reader thread for each non-empty hex string and looks up the player window on
     * every call.
     */
    public void notifyElement(String data) {
        ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        IPlayerWindow playerWindow = application.getPlayerWindow();
        playerWindow.temperature(data);
    }

    public class WriteThread extends Thread {
        private String devicePath;
        private SerialPort serialPort = null;
        private String instruct = null;
        private boolean isRun = true;

        WriteThread(SerialPort serialPort) {
            try {
                this.serialPort = serialPort;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setDevicePath(String devicePath) {
            this.devicePath = devicePath;
        }

        /**
         * The writer holds a single slot, so two calls within one 30 ms poll leave only the second
         * instruction.
         */
        void setInstruct(String instruct) {
            this.isRun = true;
            this.instruct = instruct;
        }

        /**
         * The run loop sees isRun false on its next check, at most about one 30 ms sleep later.
         */
        void stopThread() {
            this.isRun = false;
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
        }

        @Override
        public void run() {
            OutputStream out = null;
            if (serialPort != null) {
                while (isRun) {
                    // The output stream is fetched only once something is to be sent, so out stays
                    // null if no instruction was ever written.
                    if (!TextUtils.isEmpty(instruct)) {
                        out = serialPort.getOutputStream();
                        byte[] bWrite;
                        try {
                            // The instruct text is turned into bytes by
                            // SerialPortUtils.hexToByteArray and written in full.
                            bWrite = SerialPortUtils.hexToByteArray(instruct);
                            out.write(bWrite, 0, bWrite.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Cleared whether the write succeeded or threw, so each instruction is
                        // attempted exactly once.
                        instruct = "";
                    }
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Closed only after the loop ends, and only if at least one write was attempted.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class ReadServer extends Thread {
        /**
         * 线程是否需要循环
         */
        private boolean isRun = true;
        /**
         * 串口类对象
         */
        private SerialPort serialPort = null;

        ReadServer(SerialPort serialPort) {
            this.serialPort = serialPort;
        }

        void stopThread() {
            this.isRun = false;
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            int lastMark = 0;
            while (isRun) {
                try {
                    inputStream = serialPort.getInputStream();
                    byte[] bRec = null;

                    // A read returns at most 512 bytes, and only the first count bytes are copied,
                    // so bRec holds exactly what arrived; when count is 0 or less, bRec stays
                    // null.
                    byte[] buffer = new byte[512];
                    int count = inputStream.read(buffer);
                    if (count > 0) {
                        bRec = new byte[count];
                        for (int i = 0; i < count; i++) {
                            bRec[i] = buffer[i];
                        }
                    }
                    String median = ByteArrToHex(bRec);
                    // notifyElement is skipped whenever the converted string is empty.
                    if (!TextUtils.isEmpty(median)) {
                        notifyElement(median);
                    }
                    try {
                        Thread.sleep(50);
                        lastMark++;
                        if (lastMark > 10)
                            lastMark = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    output(e.toString());
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            // inputStream keeps the last stream fetched inside the loop and is closed once reading
            // stops.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }
}
