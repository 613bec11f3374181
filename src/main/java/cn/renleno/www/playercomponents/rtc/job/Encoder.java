/*
 * Encodes raw audio into AAC on its own thread and frames each result for sending. It takes
 * buffers from message queue 0, feeds them to a MediaCodec AAC encoder, and for every encoded
 * frame builds a packet made of the precomputed session tag, a 7-byte ADTS header and the AAC
 * bytes, which it puts on message queue 1. codecLock serialises each encode pass with free, so the
 * codec is not released while run is using it.
 */
package cn.renleno.www.playercomponents.rtc.job;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.renleno.www.playercomponents.rtc.model.AudioData;
import cn.renleno.www.playercomponents.rtc.model.MessageQueue;
import cn.renleno.www.playercomponents.rtc.model.UdpTag;
import cn.renleno.www.playercomponents.util.ByteUtils;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.serialization.NotifyPackage;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Encoder extends JobHandler {
    public final static String TAG = Encoder.class.getSimpleName();

    /**
     * Prefix copied to the front of every packet: the tag's byte length as 4 bytes, then the JSON
     * tag bytes, built once in the constructor.
     */
    private byte[] udpTag;

    private ByteBuffer[] encodeInputBuffers;
    private ByteBuffer[] encodeOutputBuffers;

    private MediaCodec.BufferInfo mAudioEncodeBufferInfo;
    private MediaCodec mAudioEncoder;

    private volatile boolean isRunning=false;
    private final Object codecLock = new Object();
    private String sessionId;

    public Encoder(String sessionId,Handler handler) {
        super(handler);
        this.sessionId = sessionId;
        try {
            UdpTag tag = new UdpTag();
            tag.setSessionId(sessionId);

            // The tag carries only the session id; Decoder reads this layout back and skips
            // packets whose id differs. If this step throws, udpTag stays null.
            byte[] tagStrByte = NotifyPackage.pack(GSONHelper.getInstance().toJson(tag), "UTF-8");
            int tagStrLength = tagStrByte.length;
            byte[] tagStrLengthByte = ByteUtils.intToByteArray(tagStrLength);
            udpTag = ByteUtils.byteMerger(tagStrLengthByte, tagStrByte);
        } catch (Exception e){
            e.printStackTrace();
            ComponentLogWriter.getLogWriter().log(e);
        }
        initAudioEncoder();
    }

    @Override
    public void free() {
        // Cleared before taking the lock, so run, which rechecks the flag inside the lock, leaves
        // on its next pass; the release then waits for any pass in progress.
        isRunning = false;
        synchronized (codecLock) {
            if(mAudioEncoder!=null){
                MessageQueue.getInstance(0).clear();
                mAudioEncoder.release();
                mAudioEncoder = null;
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            AudioData data = MessageQueue.getInstance(0).take();
            if(data==null||!isRunning){
                break;
            }
            synchronized (codecLock) {
            // Rechecked under the lock because free may have released the codec between take and
            // here.
            if(!isRunning||mAudioEncoder==null){
                break;
            }
            // A timeout of -1 waits without limit for a free input buffer, holding codecLock the
            // whole time.
            int inputBufferIndex = mAudioEncoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer;
                if (Build.VERSION.SDK_INT < 21) {
                    inputBuffer = encodeInputBuffers[inputBufferIndex];
                } else {
                    inputBuffer = mAudioEncoder.getInputBuffer(inputBufferIndex);

                }
                inputBuffer.clear();
                inputBuffer.limit(data.getLength());
                inputBuffer.put(data.getData());
                mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, data.getLength(),0, 0);

            }
            int outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(mAudioEncodeBufferInfo, 10000L);
            while (outputBufferIndex >= 0) {
                int outBitSize = mAudioEncodeBufferInfo.size;
                // E.g. 200 AAC bytes with a 34-byte tag give a 241-byte packet: tag at 0..33,
                // header at 34..40, audio from 41.
                int outPacketSize = outBitSize + 7+udpTag.length;//7为ADTS头部的大小

                ByteBuffer outputBuffer;
                if (Build.VERSION.SDK_INT < 21) {
                    outputBuffer = encodeOutputBuffers[outputBufferIndex];
                } else {
                    outputBuffer = mAudioEncoder.getOutputBuffer(outputBufferIndex);
                }
                // Bounding the buffer to the reported frame makes get copy exactly outBitSize
                // bytes.
                outputBuffer.position(mAudioEncodeBufferInfo.offset);
                outputBuffer.limit(mAudioEncodeBufferInfo.offset + outBitSize);

                byte[] chunkAudio = new byte[outPacketSize];
                System.arraycopy(udpTag, 0, chunkAudio, 0,
                        udpTag.length);
                // The header's frame length is counted from dstOffset, so it covers header plus
                // AAC only: 241 - 34 = 207 in the example above.
                addADTStoPacket(chunkAudio, udpTag.length, outPacketSize, 2, 44100, 1);//添加ADTS头
                outputBuffer.get(chunkAudio, 7+udpTag.length, outBitSize);//将编码得到的AAC数据 取出到byte[]中 偏移量为udpTag长度+7
                // Puts back the position that get advanced before the buffer returns to the codec.
                outputBuffer.position(mAudioEncodeBufferInfo.offset);//设置缓存区起始位置
                try {
                    AudioData encoded = new AudioData(chunkAudio);
                    MessageQueue.getInstance(1).put(encoded);
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    mAudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(mAudioEncodeBufferInfo, 10000L);
                } catch (Exception e){

                }
            }
            }
        }
    }

    private void initAudioEncoder(){
        try {
            mAudioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            // Mono 44.1 kHz at 96 kbit/s; profile value 2 equals AACObjectLC, which Decoder
            // configures, and run passes 44100 and one channel to the header writer to agree.
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10 * 1024);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,2);
            mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If creation threw IOException the codec stays null and isRunning false, so run stops at
        // its first buffer.
        if(mAudioEncoder == null){
            Log.e(TAG,"create mediaEncode failed");
        }else {
            isRunning = true;
            mAudioEncoder.start();
            encodeInputBuffers = mAudioEncoder.getInputBuffers();
            encodeOutputBuffers = mAudioEncoder.getOutputBuffers();
            mAudioEncodeBufferInfo = new MediaCodec.BufferInfo();
        }
    }
    /**
     * 添加ADTS头
     */
    public static void addADTStoPacket(byte[] packet, int dstOffset, int packetLen, int profile, int sampleRate, int chanCfg) {
        int sampleRateType;
        // Maps the sample rate to the MPEG-4 sampling-frequency index used in ADTS; any rate not
        // listed falls back to 4, the 44100 index.
        switch (sampleRate){
            case 96000:
                sampleRateType = 0;
                break;
            case 88200:
                sampleRateType = 1;
                break;
            case 64000:
                sampleRateType = 2;
                break;
            case 48000:
                sampleRateType = 3;
                break;
            case 44100:
                sampleRateType = 4;
                break;
            case 32000:
                sampleRateType = 5;
                break;
            case 24000:
                sampleRateType = 6;
                break;
            case 22050:
                sampleRateType = 7;
                break;
            case 16000:
                sampleRateType = 8;
                break;
            case 12000:
                sampleRateType = 9;
                break;
            case 11025:
                sampleRateType = 10;
                break;
            case 8000:
                sampleRateType = 11;
                break;
            case 7350:
                sampleRateType = 12;
                break;
            default:
                sampleRateType = 4;
                break;
        }
        packet[dstOffset + 0] = (byte) 0xFF; //syncword 0-7 All bits must be 1
        packet[dstOffset + 1] = (byte) 0xF9; //syncword 8-11, ID:1, layer:00, protection absent:1
        // For 44100, index 4 gives (4 << 2) + 64 = 80.
        packet[dstOffset + 2] = (byte) ((sampleRateType<<2) + 64 + 0);//profile(2)+sampling(4)+privatebit(1)+channel_configuration(1);
        // Subtraction binds tighter than >>, so the whole frame length is shifted; for 207 bytes,
        // 207 >> 11 = 0 and the byte is 64.
        packet[dstOffset + 3] = (byte) ((packetLen-dstOffset>>11) + 64);//channel_configuration(last 2)+frame_length(13);
        // The 13-bit frame length spans bytes 3 to 5: for 207, (207 & 0x7FF) >> 3 = 25 here and
        // (207 & 7) << 5 = 224 in the next byte.
        packet[dstOffset + 4] = (byte) ((((packetLen-dstOffset)&0x7FF) >> 3));//frame_length
        // The low 5 bits here and the top 6 bits of byte 6 are all ones, filling the
        // buffer-fullness field; 224 + 0x1f = 255 for the 207 example.
        packet[dstOffset + 5] = (byte) ((((packetLen-dstOffset)&0x7)<<5) + 0x1f);
        packet[dstOffset + 6] = (byte) 0xFC;
    }

}
