/*
 * Wraps the speech SDK's SpeechSynthesizer as a process-wide singleton that turns text into a WAV
 * file or plays it as audio. init must run before textToFile or speak, because both use mTts.
 * release destroys the synthesizer, so init is needed again after it. File synthesis reports its
 * result through an ITextToFileCallback passed with each call.
 */
package cn.renleno.www.player.utils.tts;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.renleno.www.player.global.DataProvider;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.FileOutputStream;

public class TextToFileHelper {

    private SpeechSynthesizer mTts;
    private String voicer = "xiaoyan";

    private static final String TAG = TextToFileHelper.class.getSimpleName();
 

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                System.out.println("初始化失败,错误码："+code);
            }
        }
    };

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static final class Holder {
        private static final TextToFileHelper TTS_HELPER = new TextToFileHelper();
    }

    private TextToFileHelper(){
    }

    public static TextToFileHelper getInstance() {
        return Holder.TTS_HELPER;
    }

    /**
     * Registers the SDK utility with the app context and creates the synthesizer with the local
     * engine, the voicer name and WAV output. It also sets the default audio path to tts.wav on
     * external storage.
     */
    public void init(){
        SpeechUtility.createUtility(DataProvider.getInstance().getAppContext(), SpeechConstant.APPID +"=0");
        mTts = SpeechSynthesizer.createSynthesizer(DataProvider.getInstance().getAppContext(), mTtsInitListener);
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, "local");

        // 设置发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);

        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");

        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/tts.wav");

    }

    /**
     * Same setup as init(), except the given listener receives the synthesizer's init result
     * instead of mTtsInitListener, which only prints failures.
     */
    public void init(InitListener initListener){
        SpeechUtility.createUtility(DataProvider.getInstance().getAppContext(), SpeechConstant.APPID +"=0");
        mTts = SpeechSynthesizer.createSynthesizer(DataProvider.getInstance().getAppContext(), initListener);
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, "local");

        // 设置发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);

        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");

        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/tts.wav");

    }

    /**
     * Returns the SDK's start code at once. Synthesis finishes asynchronously, and onCompleted
     * then calls complete or fail on the callback passed here; that callback may be null.
     */
    public int textToFile(final String content , final String filePath, final ITextToFileCallback iTextToFileCallback){
        this.iTextToFileCallback = iTextToFileCallback;
        int code = mTts.synthesizeToUri(content,filePath,new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                Log.e(TAG,"开始播放");
            }

            @Override
            public void onSpeakPaused() {
                Log.e(TAG,"暂停播放");
            }

            @Override
            public void onSpeakResumed() {
                Log.e(TAG,"继续播放");
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                Log.e(TAG,"textToFile onCompleted error " + error);
                if (error == null) {
                    try {
                        // Opens the finished file in append mode and adds 0x8000 (32768) zero
                        // bytes after the synthesized audio.
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
                        byte[] data = new byte[0x8000];  //在文件末尾追加空白数据
                        fileOutputStream.write(data);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // complete still runs if appending the padding threw, because the exception is
                    // only printed.
                    if (iTextToFileCallback != null) {
                        iTextToFileCallback.complete();
                    }
                } else {
                    // Any SpeechError leads to fail, and no padding is appended.
                    if (iTextToFileCallback != null) {
                        iTextToFileCallback.fail();
                    }
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }
        });
        return code;
    }

    private ITextToFileCallback iTextToFileCallback;

    /**
     * Plays the text with the synthesizer's current parameters. The result is only logged, so
     * callers get no completion signal.
     */
    public void speak(String s){
        mTts.startSpeaking(s, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                Log.e(TAG,"开始播放");
            }

            @Override
            public void onSpeakPaused() {
                Log.e(TAG,"暂停播放");
            }

            @Override
            public void onSpeakResumed() {
                Log.e(TAG,"继续播放");
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                Log.e(TAG,"speak onCompleted error " + error);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    /**
     * Stops any playback, destroys the synthesizer and drops the stored callback. Calling it twice
     * does nothing more, because mTts is checked for null.
     */
    public void release(){
        if (null != mTts) {
            // 退出时释放连接
            mTts.stopSpeaking();
            mTts.destroy();
            mTts = null;
        }
        iTextToFileCallback = null;
    }

    /**
     * Result of textToFile: complete after a successful synthesis and padding attempt, fail when
     * the SDK reports an error.
     */
    public interface ITextToFileCallback{
        void complete();
        void fail();
    }
}
