package com.renleno.mutilspeaker.stream;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends encoded voice frames of one session to the multicast group, one frame per datagram.
 * A datagram is: 4-byte big-endian length n, n bytes of the session id in UTF-8, then the frame.
 * ListenRecive reads the same layout and keeps only its own session's frames.
 */
public class SpeakSend {
    private static final String TAG = SpeakSend.class.getSimpleName();

    private final byte[] sessionTag;
    private final String castIp;
    private final int castPort;
    private final LinkedBlockingQueue<byte[]> voiceQueue = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private MulticastSocket socket;

    public SpeakSend(String sessionId, String castIp, int castPort) {
        this.sessionTag = sessionId.getBytes(StandardCharsets.UTF_8);
        this.castIp = castIp;
        this.castPort = castPort;
        Thread sendThread = new Thread(this::sendLoop, "SpeakSend");
        sendThread.start();
    }

    /**
     * Queues one encoded frame; the send thread sends it in order.
     */
    public void addVoice(byte[] voice) {
        if (running) {
            voiceQueue.offer(voice);
        }
    }

    /**
     * Ends the send thread and closes the socket. Frames still queued are dropped.
     */
    public void close() {
        running = false;
        voiceQueue.offer(new byte[0]);
    }

    static byte[] pack(byte[] sessionTag, byte[] voice) {
        return ByteBuffer.allocate(4 + sessionTag.length + voice.length)
                .putInt(sessionTag.length).put(sessionTag).put(voice).array();
    }

    private void sendLoop() {
        try {
            InetAddress group = InetAddress.getByName(castIp);
            socket = new MulticastSocket();
            socket.setTimeToLive(16);
            while (running) {
                byte[] voice = voiceQueue.take();
                if (!running) {
                    break;
                }
                byte[] data = pack(sessionTag, voice);
                try {
                    socket.send(new DatagramPacket(data, data.length, group, castPort));
                } catch (Exception e) {
                    Log.e(TAG, "send " + e);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "socket " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
