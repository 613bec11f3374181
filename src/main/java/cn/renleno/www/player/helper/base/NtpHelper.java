/*
 * Queries an NTP server once over UDP and returns the estimated server time in milliseconds since
 * 1970, or -1 on any failure. requestTime builds a 48-byte client packet, stamps the local send
 * time with writeTimeStamp, sends it and reads the reply into the same buffer. readTimeStamp and
 * read32 decode the server's 64-bit timestamps. The round trip is timed with
 * SystemClock.elapsedRealtime, so wall-clock changes during the wait do not skew the result.
 */
package cn.renleno.www.player.helper.base;

import android.os.SystemClock;

import cn.renleno.www.player.global.PlayerLogWriter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * @Desc : NTP时钟同步帮助类
 */
public class NtpHelper {

    private final static int NTP_PORT = 123;    //NTP default port

    private final static int NTP_MODE_CLIENT = 3;//NTP client

    private final static int NTP_VERSION = 3;//the NTP version

    /**
     * Seconds from the NTP epoch (1900) to the Unix epoch (1970): (70 × 365 + 17 leap days) ×
     * 86400 = 2,208,988,800.
     */
    private final static long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;//between 1900 to 1970

    private final static int NTP_PACKET_SIZE = 48;//the NTP packet size

    /**
     * Byte offsets of the 8-byte originate, receive and transmit timestamps in the 48-byte packet.
     */
    private final static int ORIGINATE_TIME_OFFSET = 24;//the packet offset
    private final static int RECEIVE_TIME_OFFSET = 32;//the packet offset
    private final static int TRANSMIT_TIME_OFFSET = 40;//the packet offset

    /**
     * 请求NTP服务器时钟
     *
     * @param host
     * @param timeout
     * @return
     */
    public static long requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        // Stays -1 unless the whole exchange succeeds.
        long time = -1;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // The packet wraps the buffer itself, so the writes to buffer below are what gets
            // sent. The first byte becomes 3 | (3 << 3) = 27: leap indicator 0, version 3, mode 3
            // (client).
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            //set mode = 3(client) and version = 3
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            //get current time and write it to transmit time
            long requestTicks = System.currentTimeMillis();
            long requestTime = SystemClock.elapsedRealtime();
            // The server copies this transmit timestamp into the originate field of its reply,
            // which is read back below as T1.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);

            socket.send(request);

            //read response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks up to timeout milliseconds; a SocketTimeoutException lands in the catch and
            // yields -1. The reply overwrites the request bytes.
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Local receive time T4: the wall-clock time at send plus the elapsed monotonic time.
            long responseTime = responseTicks - requestTime + requestTicks;

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Standard offset ((T2 - T1) + (T3 - T4)) / 2. Example: T1 = 1000, T2 = 1600, T3 =
            // 1610, T4 = 1020 gives (600 + 590) / 2 = 595, so time = 1020 + 595 = 1615.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            time = responseTime + clockOffset;

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log("Request time from ntp server failed " + ",msg: " + e.getMessage());
        } finally {
            if (socket != null) {
                // Closed on both the success and the failure path.
                socket.close();
            }
        }

        return time;
    }

    /**
     * 读取4字节数据
     *
     * @return
     */
    private static long read32(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset + 1];
        byte b2 = buffer[offset + 2];
        byte b3 = buffer[offset + 3];

        // Turns each signed byte into its unsigned value 0..255; for example byte -1 (0xFF)
        // becomes 0x7F + 0x80 = 255.
        int i0 = ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0);
        int i1 = ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1);
        int i2 = ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2);
        int i3 = ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);

        // Big-endian; built as a long because NTP seconds values exceed Integer.MAX_VALUE.
        return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
    }

    /**
     * 读取8字节时间戳
     *
     * @return
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero timestamp means unset and is kept as 0 instead of becoming a negative
        // pre-1970 time.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction counts units of 1/2^32 second; for example 0x80000000 converts to 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * 写入8字节时间戳
     *
     * @param buffer
     * @param offset
     * @param timeStamp
     */
    private static void writeTimeStamp(byte[] buffer, int offset, long timeStamp) {
        // A time of 0 is written as eight zero bytes.
        if (timeStamp == 0L) {
            Arrays.fill(buffer, offset, offset + 8, (byte) 0x0);
        } else {
            long seconds = timeStamp / 1000L;
            long milliseconds = timeStamp - seconds * 1000L;
            seconds += OFFSET_1900_TO_1970;
            buffer[offset++] = (byte) (seconds >> 24);
            buffer[offset++] = (byte) (seconds >> 16);
            buffer[offset++] = (byte) (seconds >> 8);
            buffer[offset++] = (byte) (seconds >> 0);
            // Milliseconds are scaled to 1/2^32-second units; for example 500 ms gives 0x80000000.
            // The byte casts keep only the low 8 bits of each shift.
            long fraction = milliseconds * 0x100000000L / 1000L;
            buffer[offset++] = (byte) (fraction >> 24);
            buffer[offset++] = (byte) (fraction >> 16);
            buffer[offset++] = (byte) (fraction >> 8);

            // The lowest fraction byte is a random value instead of the computed one, which
            // changes the time by less than 1/2^24 second.
            buffer[offset++] = (byte) (Math.random() * 255.0D);
        }
    }
}
