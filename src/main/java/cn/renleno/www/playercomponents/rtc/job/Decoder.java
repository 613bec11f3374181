/*
 * Decodes session-tagged ADTS AAC packets into raw PCM on its own thread. It takes packets from
 * message queue 2, drops any whose JSON tag names a different session, feeds the rest to a
 * MediaCodec AAC decoder set up in the constructor, and puts each decoded chunk on message queue
 * 3. free stops the loop and releases the codec, and the loop notices only when it next takes a
 * packet.
 */
package cn.renleno.www.playercomponents.rtc.job;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;

import cn.renleno.www.playercomponents.rtc.model.AudioData;
import cn.renleno.www.playercomponents.rtc.model.MessageQueue;
import cn.renleno.www.playercomponents.rtc.model.UdpTag;
import cn.renleno.www.playercomponents.util.ByteUtils;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.serialization.NotifyPackage;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Decoder extends JobHandler {

	public final String TAG = Decoder.class.getSimpleName();

	private ByteBuffer[] decodeInputBuffers;
	private ByteBuffer[] decodeOutputBuffers;
	MediaCodec.BufferInfo mAudioDecodeBufferInfo;

	private MediaCodec mAudioDecoder;
	boolean isFinish;
	private boolean isRunning=false;
	private String sessionId;

	public Decoder(String sessionId,Handler handler) {
		super(handler);
		this.sessionId = sessionId;
		initAudioDecoder();
	}
	@Override
	public void run() {
		while (true) {
			AudioData data = MessageQueue.getInstance(2).take();
			if(data==null||!isRunning){
				break;
			}
			try {
				// Expected layout, the one Encoder builds: a 4-byte tag length, the JSON tag, then
				// the ADTS frame; this length locates both the tag and the audio.
				int tagPackLength = ByteUtils.byteArrayToInt(data.getData());
				UdpTag udpTag = GSONHelper.getInstance().fromJson(NotifyPackage.unpack(data.getData(), 4, tagPackLength, "UTF-8"), UdpTag.class);
				if(udpTag == null || udpTag.getSessionId()==null ||!udpTag.getSessionId().equals(sessionId)) continue;

				// The length drops the tag and its 4-byte prefix, e.g. 240 - 34 - 4 = 202 for a
				// 240-byte packet with a 34-byte tag.
				data.setLength(data.getLength()-tagPackLength-4);
				int inputBufIndex;
				inputBufIndex = mAudioDecoder.dequeueInputBuffer(10000L);
				if (inputBufIndex < 0) {
					isFinish = true;
				}
				ByteBuffer inputBuf;
				// Below API 21 buffers come from the arrays fetched at start; later versions ask
				// the codec for each index.
				if (android.os.Build.VERSION.SDK_INT < 21) {
					inputBuf = decodeInputBuffers[inputBufIndex];
				} else {
					inputBuf = mAudioDecoder.getInputBuffer(inputBufIndex);
				}
				inputBuf.clear();

				inputBuf.limit(data.getLength());
				// The copy starts after the prefix and tag, so only the ADTS frame reaches the
				// codec.
				inputBuf.put(data.getData(), tagPackLength+4, data.getLength());

				if (data.getLength() > 0) {
					mAudioDecoder.queueInputBuffer(inputBufIndex, 0,data.getLength(),
							0, 0);
				} else {
					isFinish = true;
				}
				int decodeOutputBufIndex = mAudioDecoder.dequeueOutputBuffer(mAudioDecodeBufferInfo, 10000L);
				// Drains every output buffer ready within the 10 ms timeout, so one input packet
				// can yield zero or several PCM chunks.
				while (decodeOutputBufIndex >= 0) {
					ByteBuffer streamOutBuffer;
					if (android.os.Build.VERSION.SDK_INT < 21) {
						streamOutBuffer = decodeOutputBuffers[decodeOutputBufIndex];
					} else {
						streamOutBuffer = mAudioDecoder.getOutputBuffer(decodeOutputBufIndex);
					}
					if ((mAudioDecodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

						MediaFormat decodeOutputFormat = mAudioDecoder.getOutputFormat();
						decodeOutputFormat.setByteBuffer("csd-0", streamOutBuffer);
						System.out.println("===================csd");

						// Zeroing the size keeps the codec-config buffer from being forwarded as
						// PCM by the check below.
						mAudioDecodeBufferInfo.size = 0;


					}
					if (mAudioDecodeBufferInfo.size != 0) {
						// On API 19 and below, position and limit are set from BufferInfo so get
						// reads exactly size bytes from the offset.
						if(android.os.Build.VERSION.SDK_INT <= 19) {
							streamOutBuffer.position(mAudioDecodeBufferInfo.offset);
							streamOutBuffer.limit(mAudioDecodeBufferInfo.offset+mAudioDecodeBufferInfo.size);
						}
						byte[] chunkPCM = new byte[mAudioDecodeBufferInfo.size];


							streamOutBuffer.get(chunkPCM);

							AudioData entity = new AudioData(chunkPCM);
							MessageQueue.getInstance(3).put(entity);


					}
					streamOutBuffer.clear();

					mAudioDecoder.releaseOutputBuffer(decodeOutputBufIndex, false);
					decodeOutputBufIndex = mAudioDecoder.dequeueOutputBuffer(mAudioDecodeBufferInfo, 10000L);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void free() {
		// The null check makes a second call do nothing; clearing queue 2 discards packets still
		// waiting.
		if(mAudioDecoder!=null){
			isRunning = false;
			MessageQueue.getInstance(2).clear();
			mAudioDecoder.release();
			mAudioDecoder = null;
		}
	}

	private void initAudioDecoder(){
		try {
			// Input is mono 44.1 kHz AAC LC with ADTS headers, matching what Encoder emits; csd-0
			// is given a fixed two-byte value.
			MediaFormat format=new MediaFormat();
			format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
			format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
			format.setInteger(MediaFormat.KEY_BIT_RATE,96000);
			format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			byte[] data = new byte[] { (byte) 0x12, (byte) 0x08 };
			ByteBuffer csd_0 = ByteBuffer.wrap(data);
			format.setByteBuffer("csd-0",csd_0);

			mAudioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
			mAudioDecoder.configure(format, null, null, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If creation threw IOException the running flag stays false, so run exits on the first
		// packet it takes.
		if(mAudioDecoder == null){
			Log.e(TAG,"mAudioDecoder is null");
		}else {
			isRunning = true;
			mAudioDecoder.start();
			decodeInputBuffers = mAudioDecoder.getInputBuffers();
			decodeOutputBuffers = mAudioDecoder.getOutputBuffers();
			mAudioDecodeBufferInfo = new MediaCodec.BufferInfo();
		}
	}
}
