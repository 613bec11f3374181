/*
 * Manages one Bluetooth Classic RFCOMM link to a serial-port-profile device through static state
 * shared by all callers. bluetoothConnect opens the socket and stores its streams, sendBytes and
 * receiveBytes then work on those streams, and bluetoothDeviceDisconnect closes and clears them.
 * Most methods report 0 or a negative code, while receiveBytes returns how many bytes it read. A
 * separate helper tries to remove every bonded device through a reflected removeBond call.
 */
package com.BrataZa.BTDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothCom {
    /**
     * Set by each constructor call, so getInstance returns the most recently built object, or null
     * before any is built.
     */
    static BluetoothCom instance = null;
    /**
     * Socket and streams of the current link: set by a successful connect, nulled by disconnect,
     * and checked for null by send and receive.
     */
    private static BluetoothSocket _bluetoothSocket = null;
    private static InputStream mmInStream = null;
    private static OutputStream mmOutStream = null;
    private static Timer m_timer = null;
    private static TimerTask m_TimerTask;
    /**
     * Cleared when receiveBytes arms its timer and set to true by the TimerTask once the timeout
     * elapses.
     */
    private static boolean m_expired;
    private static long timeout;
    /**
     * Only the connect path writes this, and only to true, so once set it stays true for later
     * connects.
     */
    private static boolean mConnectionSuccess = false;

    private String tag = "BluetoothCom";

    public BluetoothCom() {
        instance = this;
    }

    public static BluetoothCom getInstance() {
        return instance;
    }

    /**
     * Only queries the bond state and discards it; it does not start pairing.
     */
    public static void bluetoochBond(BluetoothDevice device) {
        device.getBondState();
    }

    /**
     * Connects to the device at the given address with the SPP UUID, trying an insecure RFCOMM
     * socket first and a secure one if creating that throws. Returns -1 when connect fails and 0
     * otherwise, including when no socket could be created.
     */
    public static int bluetoothConnect(String addr) {
        BluetoothAdapter mBlueAdapter;
        BluetoothDevice device;
        BluetoothSocket socket = null;
        /* Android系统提供的应用程序框架默认支持蓝牙设备的SPP协议。SPP协议的UUID是固定的，即"00001101-0000-1000-8000-00805F9B34FB".*/
        UUID customUUID;
        mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
        device = mBlueAdapter.getRemoteDevice(addr);
        customUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // An active scan is cancelled because discovery slows down and can disrupt RFCOMM
        // connection attempts.
        if (mBlueAdapter.isDiscovering()) {
            Log.e("", "\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
            mBlueAdapter.cancelDiscovery();
        }
        //蓝牙连接
        InputStream inputStream = null;
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(customUUID);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket = device.createRfcommSocketToServiceRecord(customUUID);
            } catch (IOException e1) {
                e1.printStackTrace();
                socket = null;
            }

        }
        bluetoochBond(device);
        if (socket != null) {
            device.getBondState();
            try {
                // Blocks until the link is established or an IOException reports failure.
                socket.connect();
                inputStream = socket.getInputStream();
                if (inputStream != null)
                    mConnectionSuccess = true;
            } catch (IOException e) {
                Log.i("BLEDevice", "Unable to connect device: " + device.getName());
                try {
                    socket.close();
                } catch (IOException closeException) {

                }
                return -1;
            }
            if (mConnectionSuccess) {
                // Stores the socket and both streams so later send and receive calls use this
                // link.
                _bluetoothSocket = socket;
                try {
                    mmInStream = socket.getInputStream();
                    mmOutStream = _bluetoothSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Closes the output stream, then the input stream, then the socket, nulling each; an
     * IOException skips the remaining closes and is only printed, and the result is 0 either way.
     */
    public static int bluetoothDeviceDisconnect() {
        int result = 0;
        try {
            if (mmOutStream != null) {
                mmOutStream.close();
                mmOutStream = null;
            }
            if (mmInStream != null) {
                mmInStream.close();
                mmInStream = null;
            }
            if (_bluetoothSocket != null) {
                _bluetoothSocket.close();
                _bluetoothSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns -2 for a null buffer or non-positive length, -3 with no open output stream, -4 if
     * the write throws, otherwise 0.
     */
    public static int sendBytes(byte[] reqMsg, int reqMsgLen, int timeOutMs) {
        if (reqMsg == null || reqMsgLen <= 0)
            return -2;
        if (mmInStream != null) {
            try {
                int bytesAvailable = mmInStream.available();    //发送包的过程中，将临时缓冲区的垃圾指令删除
                byte[] packetBytes = new byte[bytesAvailable];
                mmInStream.read(packetBytes);
            } catch (IOException ex) {
                // A failure while draining is only printed; the write below still goes ahead.
                ex.printStackTrace();
            }
        }
        if (mmOutStream == null)
            return -3;
        try {
            mmOutStream.write(reqMsg, 0, reqMsgLen);
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        }
        return 0;
    }

    /**
     * Polls available() every 5 ms and reads into rspMsg until wantedLen bytes arrive or the timer
     * fires; timeOutMs of 0 or less waits with no limit. Example: wantedLen 10 arriving as 4 then
     * 6 bytes returns 10. Returns -2 for a null buffer or no stream, -5 if available() throws.
     */
    public static int receiveBytes(byte[] rspMsg, int wantedLen, int timeOutMs) {
        int reveiveLen = 0;
        if (rspMsg == null)
            return -2;
        if (mmInStream == null)
            return -2;

        if (timeOutMs > 0) {
            // A previous timer is cancelled so its task cannot flip m_expired during this call.
            if (m_timer != null)
                m_timer.cancel();
            m_timer = new Timer();
            m_expired = false;
            timeout = timeOutMs;
            m_TimerTask = new TimerTask() {
                @Override
                public void run() {
                    m_expired = true;
                }
            };
            m_timer.schedule(m_TimerTask, timeout);
        }
        while (wantedLen > 0 && (timeOutMs <= 0 || m_expired == false)) {
            int bytesAvailable = 0;
            try {
                bytesAvailable = mmInStream.available();
            } catch (IOException e) {
                e.printStackTrace();
                return -5;
            }
            if (bytesAvailable > 0) {
                try {
                    // Offset reveiveLen appends after earlier chunks, so rspMsg must hold the
                    // original wantedLen bytes from index 0.
                    int readLen = mmInStream.read(rspMsg, reveiveLen, wantedLen);
                    wantedLen -= readLen;
                    reveiveLen += readLen;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Retries the read; with a timeout set, the loop still ends once the timer
                    // fires.
                    continue;
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // On timeout this is the partial count, which may be 0.
        return reveiveLen;
    }

    /**
     * removeBond is not part of the public SDK, so it is looked up by reflection; any failure is
     * ignored.
     */
    private static void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {

        }
    }

    /**
     * Attempts to unpair every bonded device without checking whether each removal worked.
     */
    public static void ClearBluetoothList() {
        BluetoothAdapter mBluetoothAdapter;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A copy, since the platform may hand back an unmodifiable set that clear() would reject.
        Set<BluetoothDevice> pairedDevices = new HashSet<>(mBluetoothAdapter.getBondedDevices());
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bondDevice : pairedDevices) {
                unpairDevice(bondDevice);
            }
        }
        // Empties only the local copy; the adapter's bonded list is changed only by the removeBond
        // calls.
        pairedDevices.clear();
    }
}
