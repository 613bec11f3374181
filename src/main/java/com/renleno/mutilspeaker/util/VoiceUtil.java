package com.renleno.mutilspeaker.util;

import com.renleno.mutilspeaker.BroadcastMode;

public class VoiceUtil {

    /**
     * Writes a 7-byte ADTS header (AAC LC, no CRC) at the start of packet. packetLen is the whole
     * frame length, header included. Text broadcasts are encoded at 16 kHz mono, the other modes at
     * 44.1 kHz stereo, so the mode decides the sample-rate index and channel configuration.
     */
    public static void addADTStoPacket(int broadcastMode, byte[] packet, int packetLen) {
        int profile = 2;  // AAC LC
        int freqIdx;
        int chanCfg;
        if (broadcastMode == BroadcastMode.SPEAK_TEXT) {
            freqIdx = 8;  // 16000 Hz
            chanCfg = 1;
        } else {
            freqIdx = 4;  // 44100 Hz
            chanCfg = 2;
        }
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
