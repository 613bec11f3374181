package com.renleno.mutilspeaker.stream;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Joins the multicast group and keeps the voice frames that SpeakSend sent for this session.
 */
public class ListenRecive {
    private static final String TAG = ListenRecive.class.getSimpleName();
    private static final int MAX_PACKET = 64 * 1024;

    private final byte[] sessionTag;
    private final String castIp;
    private final int castPort;
    private final LinkedBlockingQueue<byte[]> voiceQueue = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private MulticastSocket socket;

    public ListenRecive(String sessionId, String castIp, int castPort) {
        this.sessionTag = sessionId.getBytes(StandardCharsets.UTF_8);
        this.castIp = castIp;
        this.castPort = castPort;
    }

    /**
     * Opens the socket and starts receiving on its own thread.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        new Thread(this::receiveLoop, "ListenRecive").start();
    }

    /**
     * Leaves the group and closes the socket; frames already received stay queued.
     */
    public void stop() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }

    public int cacheSize() {
        return voiceQueue.size();
    }

    /**
     * Next received frame, or null when none came within timeoutMs.
     */
    public byte[] take(long timeoutMs) throws InterruptedException {
        return voiceQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void clear() {
        voiceQueue.clear();
    }

    /**
     * The frame of a datagram laid out by SpeakSend, or null when it is malformed or belongs to
     * another session.
     */
    static byte[] unpack(byte[] sessionTag, byte[] data, int length) {
        if (length < 4) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
        int tagLength = buffer.getInt();
        if (tagLength != sessionTag.length || 4 + tagLength > length) {
            return null;
        }
        if (!Arrays.equals(sessionTag, Arrays.copyOfRange(data, 4, 4 + tagLength))) {
            return null;
        }
        return Arrays.copyOfRange(data, 4 + tagLength, length);
    }

    private void receiveLoop() {
        try {
            InetAddress group = InetAddress.getByName(castIp);
            socket = new MulticastSocket(castPort);
            socket.joinGroup(group);
            // A short timeout lets the loop see stop() even when nothing arrives.
            socket.setSoTimeout(500);
            byte[] buf = new byte[MAX_PACKET];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                byte[] voice = unpack(sessionTag, packet.getData(), packet.getLength());
                if (voice != null && voice.length > 0) {
                    voiceQueue.offer(voice);
                }
            }
        } catch (Exception e) {
            if (running) {
                Log.e(TAG, "receive " + e);
            }
        } finally {
            running = false;
            if (socket != null) {
                socket.close();
            }
        }
    }
}
