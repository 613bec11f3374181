/*
 * Wraps a MediaCodec encoder that turns raw PCM chunks into AAC packets, each prefixed with a
 * 7-byte ADTS header, and hands them to SpeakSend. The constructor creates the codec and format
 * from the speech model, start() configures and starts it, encode() is called once per chunk, and
 * stop()/destroy() end and free it. Each encode() call feeds at most one input buffer and then
 * drains every output packet ready at that moment. Output therefore leaves in step with later
 * input calls rather than on its own thread.
 */
package com.renleno.mutilspeaker.coder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.stream.SpeakSend;
import com.renleno.mutilspeaker.util.OtherUtil;
import com.renleno.mutilspeaker.util.VoiceUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SpeakEncoder {
    private SpeakSend speakSend;
    private MediaCodec mediaCodec;
    private MediaFormat format;
    private static final String TAG = SpeakEncoder.class.getSimpleName();
    /**
     * Codec buffer indexes that encode() overwrites on every call.
     */
    private int inputBufferIndex;
    private int outputBufferIndex;
    //创建编解码的信息类BufferInfo
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int broadcastMode;


    public SpeakEncoder(RtcSpeechModel rtcSpeechModel, int recBufSize, SpeakSend speakSend) {
        this.speakSend = speakSend;
        try {
            // If the codec can't be created, the exception is printed and mediaCodec stays null.
            mediaCodec = MediaCodec.createEncoderByType(rtcSpeechModel.getMime());
        } catch (IOException e) {
            e.printStackTrace();
        }
        format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, rtcSpeechModel.getMime());
        format.setInteger(MediaFormat.KEY_BIT_RATE, rtcSpeechModel.getBitRate());
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, rtcSpeechModel.getChannelCount());
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, rtcSpeechModel.getSampleRate());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, rtcSpeechModel.getAacProfile());
        // Caps the size of one input buffer, so the len passed to encode must not exceed it.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, recBufSize);
        // Kept so it can be passed to the ADTS header writer for every output packet.
        this.broadcastMode = rtcSpeechModel.getBroadcastMode();
    }

    /**
     * Must run before encode(); a codec stopped by stop() needs this configure again before it can
     * take input.
     */
    public void start() {
        //configure:配置编码相关参数 （MediaFormat需要编码的数据格式,数据要配置的surface,加密相关,编码器标志位） encoder
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        //开始编码
        mediaCodec.start();
    }

    public void stop() {
        mediaCodec.stop();
    }

    public void encode(byte[] data, int len) {
        try {
            // A timeout of 0 means no waiting: if every input buffer is busy this chunk is not
            // queued, but the output drain below still runs.
            inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer;
                // Before Lollipop, buffers are reachable only through the shared arrays; later
                // versions use the per-index getters.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
                } else {
                    inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                }
                ((Buffer) inputBuffer).clear();
                //1.把原始采集的数据添加到inputBuffer中
                inputBuffer.put(data, 0, len);
                //2.把输入的Buffer的通知放到队列中
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, len, OtherUtil.getFPS(), 0);
            }
            //5.获取编码的输出流（编码后的数据）
            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            // Negative results such as try-again or format change end the loop, so only packets
            // ready now are sent and the rest go out on a later call.
            while (outputBufferIndex >= 0) {
                // Position and limit are narrowed to offset..offset+size so get() copies only the
                // valid encoded bytes. The Buffer casts keep these calls bound to Buffer's methods
                // across JDK versions.
                ByteBuffer outputBuffer;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffer = mediaCodec.getOutputBuffers()[outputBufferIndex];
                } else {
                    outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                }
                ((Buffer) outputBuffer).position(bufferInfo.offset);
                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                //6.提取出编码的数据
                byte[] outData = new byte[bufferInfo.size + 7]; //编码后添加ADTS with ADTS header
                //添加ADTS头
                VoiceUtil.addADTStoPacket(broadcastMode, outData, outData.length);
                // The payload lands after the 7 header bytes. A 200-byte AAC frame, for example,
                // becomes a 207-byte packet whose header was written with that full length.
                outputBuffer.get(outData, 7, bufferInfo.size);
                Log.e(TAG, "encode outData " + outData.length);
                speakSend.addVoice(outData);
                //7.重置缓存
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                // Polls again once the buffer has been returned to the codec.
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // Nulling the field makes any later call a no-op.
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
    }
}
