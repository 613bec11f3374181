/*
 * Checks the 7-byte ADTS header VoiceUtil.addADTStoPacket writes at the front of a packet: its
 * sync word, its sampling-frequency index, its channel count and its frame length. The frame
 * length covers the whole packet, header included.
 */
package com.renleno.mutilspeaker.util;

import static org.junit.Assert.assertEquals;

import com.renleno.mutilspeaker.BroadcastMode;

import org.junit.Test;

public class VoiceUtilTest {

    private static int sampleRateIndex(byte[] header) {
        // Bits 2 to 5 of byte 2; under the ADTS table, index 8 is 16000 Hz and 4 is 44100 Hz.
        return (header[2] >> 2) & 0xF;
    }

    private static int channels(byte[] header) {
        // The 3-bit channel configuration spans the last bit of byte 2 and the top two bits of
        // byte 3.
        return ((header[2] & 1) << 2) | ((header[3] >> 6) & 3);
    }

    private static int frameLength(byte[] header) {
        // 13 bits across bytes 3 to 5; for example, 300 gives byte 4 = 37 and the top three bits
        // of byte 5 = 4, and 37 × 8 + 4 = 300.
        return ((header[3] & 3) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xFF) >> 5);
    }

    @Test
    public void textBroadcastHeaderSays16kMono() {
        byte[] packet = new byte[300];
        VoiceUtil.addADTStoPacket(BroadcastMode.SPEAK_TEXT, packet, packet.length);
        // The 12-bit sync word, all ones.
        assertEquals(0xFFF, ((packet[0] & 0xFF) << 4) | ((packet[1] & 0xFF) >> 4));
        assertEquals(8, sampleRateIndex(packet));
        assertEquals(1, channels(packet));
        assertEquals(300, frameLength(packet));
    }

    @Test
    public void otherBroadcastsSay44kStereo() {
        byte[] packet = new byte[2100];
        VoiceUtil.addADTStoPacket(BroadcastMode.SPEAK_AUDIO, packet, packet.length);
        assertEquals(4, sampleRateIndex(packet));
        assertEquals(2, channels(packet));
        assertEquals(2100, frameLength(packet));
    }
}
