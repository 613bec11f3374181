/*
 * Runs one accept thread and one thread per connection; onOpen, onMessage, onPong, onClose and
 * onError run on the connection's thread. start binds and launches the accept loop; stop clears
 * running and closes the server socket, which ends accept with an exception that is then not
 * logged.
 */
package org.bradarex.apprtc.connection.tcp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Line-based TCP server for the signalling of TcpSocketClient. Each connection is read on its own
 * thread. A "pong" line is the client's heartbeat: it goes to onPong and is answered with "pong",
 * which keeps the client's heartbeat going; every other line goes to onMessage.
 */
public abstract class TcpSocketServer {
    private static final String TAG = "devlog" + TcpSocketServer.class.getSimpleName();

    private final int port;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public TcpSocketServer(int port) {
        this.port = port;
    }

    public abstract void onStart();

    public abstract void onOpen(SocketWrap sc);

    public abstract void onClose(SocketWrap sc);

    public abstract void onMessage(SocketWrap sc, String message);

    public abstract void onError(SocketWrap sc, Exception ex);

    public abstract void onPong(SocketWrap sc);

    /**
     * Binds the port, then accepts connections on a background thread.
     */
    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // Must be set before bind to take effect; lets the port be bound again right after a stop.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(port));
        running = true;
        Thread acceptThread = new Thread(this::acceptLoop, "TcpSocketServer-" + port);
        acceptThread.start();
        // Called after the accept thread starts, so a connection can open before onStart runs.
        onStart();
    }

    public void stop() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "stop: " + e.getMessage());
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "TcpSocketServerConn").start();
            } catch (IOException e) {
                if (running) {
                    Log.e(TAG, "accept: " + e.getMessage());
                }
            }
        }
    }

    private void serve(Socket socket) {
        SocketWrap sc = new SocketWrap(socket);
        try {
            // Streams are set before onOpen, so onOpen can already send.
            sc.out = new PrintWriter(socket.getOutputStream());
            sc.in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            onOpen(sc);
            String line;
            while ((line = sc.in.readLine()) != null) {
                // Matched ignoring case, so "PONG" is treated as a heartbeat too.
                if ("pong".equalsIgnoreCase(line)) {
                    onPong(sc);
                    sc.send("pong");
                } else {
                    onMessage(sc, line);
                }
            }
            onClose(sc);
        } catch (IOException e) {
            // A read error while running reports onError without onClose; once stopped, the same
            // error counts as a close.
            if (running) {
                onError(sc, e);
            } else {
                onClose(sc);
            }
        } finally {
            // Runs on every path, including a RuntimeException from a callback, which is not
            // caught and ends this thread.
            sc.close();
        }
    }
}
