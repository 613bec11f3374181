/*
 * Checks that SpeakSend.pack and ListenRecive.unpack round-trip an audio frame tagged with a
 * session id. unpack returns null for a packet from another session or one cut short.
 */
package com.renleno.mutilspeaker.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SpeechPacketTest {
    private static final byte[] SESSION = "session-1".getBytes(StandardCharsets.UTF_8);

    @Test
    public void listenerGetsTheFrameOfItsOwnSession() {
        // Any byte values will do for the frame; the test only checks that they come back
        // unchanged.
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 1, 2, 3};
        byte[] packet = SpeakSend.pack(SESSION, frame);
        assertArrayEquals(frame, ListenRecive.unpack(SESSION, packet, packet.length));
    }

    @Test
    public void packetsOfOtherSessionsOrTruncatedOnesAreDropped() {
        byte[] packet = SpeakSend.pack("session-2".getBytes(StandardCharsets.UTF_8), new byte[]{1, 2});
        assertNull(ListenRecive.unpack(SESSION, packet, packet.length));
        byte[] own = SpeakSend.pack(SESSION, new byte[]{1, 2});
        // A length of 6, shorter than the packet, is read as a truncated packet, so nothing is
        // returned.
        assertNull(ListenRecive.unpack(SESSION, own, 6));
    }
}
