/*
 * Pairs a Socket with its line reader and writer; the server fills in and out before handing the
 * wrapper out, and send does nothing until then.
 */
package org.bradarex.apprtc.connection.tcp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * One TCP signalling connection. Messages are text lines: send writes one line, the owner reads
 * lines from in.
 */
public class SocketWrap {
    private static final String TAG = "devlog" + SocketWrap.class.getSimpleName();

    private final Socket socket;
    public BufferedReader in;
    public PrintWriter out;

    public SocketWrap(Socket socket) {
        this.socket = socket;
    }

    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    /**
     * Synchronized so lines sent from several threads are not interleaved.
     */
    public synchronized void send(String text) {
        if (out != null) {
            out.println(text);
            out.flush();
        }
    }

    /**
     * Closing the socket also ends a read blocked in readLine on the serving thread.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e.getMessage());
        }
    }
}
