/*
 * Takes audio packets from shared message queue instance 1 and sends each as a UDP datagram to the
 * multicast host and port given at construction. run loops until the queue yields null or free has
 * cleared isRunning, and free also releases the Multicast and drops it.
 */
package cn.renleno.www.playercomponents.rtc.job;

import android.os.Handler;

import cn.renleno.www.playercomponents.rtc.model.AudioData;
import cn.renleno.www.playercomponents.rtc.model.MessageQueue;

import java.net.DatagramPacket;

/**
 * 音频数据发送
 */
public class Sender extends JobHandler {
    private Multicast multicast;
    /**
     * Cleared by free; run checks it after each take and stops on the next item once it is false.
     */
    private boolean isRunning = true;

    public Sender(Handler handler, String host, int port) {
        super(handler);
        multicast = new Multicast(host, port);
    }

    @Override
    public void run() {
        do {
            // A null result ends the loop, as does any item taken after free.
            AudioData audioData = MessageQueue.getInstance(1).take();
            if (audioData != null && isRunning) {
                // Only the first getLength() bytes of the data array are sent.
                DatagramPacket datagramPacket = new DatagramPacket(
                        audioData.getData(), audioData.getLength(),
                        multicast.getInetAddress(), multicast.getPort()
                );

                try {
                    System.out.println("=====正在发送音频数据...");
                    multicast.getMulticastSocket().send(datagramPacket);
                } catch (Exception e) {
                    // A failed send is only logged; the loop goes on with the next item.
                    e.printStackTrace();
                }
                continue;
            }

            break;
        } while (true);
    }

    @Override
    public void free() {
        // The flag is cleared before the Multicast is released, so a later pass of run breaks
        // before reaching for the socket.
        isRunning = false;
        if (multicast != null) {
            multicast.free();
            multicast = null;
        }
    }
}
