/*
 * Runs one side of a session-tagged voice stream: SPEAK mode drives recorder, encoder and sender
 * jobs, and LISTEN mode drives receiver, decoder and tracker jobs. Each job is a Runnable handed
 * to a shared cached thread pool and given the same main-looper Handler. The session id, cast IP
 * and port come from the model and are passed to the jobs when they are built. The mode chosen at
 * construction decides which jobs free releases, and free must be the last call because it shuts
 * the pool down.
 */
package cn.renleno.www.playercomponents.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.renleno.www.playercomponents.rtc.job.Decoder;
import cn.renleno.www.playercomponents.rtc.job.Encoder;
import cn.renleno.www.playercomponents.rtc.job.Receiver;
import cn.renleno.www.playercomponents.rtc.job.Recorder;
import cn.renleno.www.playercomponents.rtc.job.Sender;
import cn.renleno.www.playercomponents.rtc.job.Tracker;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechClient {
    private static SpeechClient speechClient;

    private Decoder decoder;
    private Encoder encoder;
    private Recorder recorder;
    private Sender sender;
    private Receiver receiver;
    private Tracker tracker;
    /**
     * A cached pool creates threads as needed, so each long-running job gets its own thread and no
     * fixed thread count limits how many run at once.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    private Handler handler = new AudioHandler(Looper.getMainLooper());

    private String sessionId;
    private int castPort;
    private String castIp;
    private SpeechClient.WorkMode mode;
    /**
     * The constructor starts the mode's jobs immediately, so a client is live as soon as it is
     * built.
     */
    public SpeechClient(RtcSpeechModel rtcSpeechModel, @NonNull SpeechClient.WorkMode mode) {
        this.sessionId = rtcSpeechModel.getSessionId();
        this.castPort = rtcSpeechModel.getCastPort();
        this.castIp = rtcSpeechModel.getCastIp();
        this.mode = mode;
        initJobHandler();
    }

    public WorkMode getMode() {
        return mode;
    }

    /**
     * In SPEAK mode this reuses the recorder made in initJobHandler; once stopRecord has nulled
     * it, the next call creates a fresh one. A second call while recording does nothing.
     */
    public void startRecord(){
        if(recorder == null)
            recorder = new Recorder(handler);
        if(!recorder.isRecording()) {
            recorder.setRecording(true);
            threadPool.execute(recorder);
        }
    }

    public void stopRecord(){
        if(recorder != null && recorder.isRecording()) {
            recorder.setRecording(false);
            recorder.free();
            recorder = null;
        }
    }

    /**
     * SPEAK builds the recorder without starting it and leaves capture to startRecord, while the
     * encoder and sender start at once; a mode other than these two starts nothing.
     */
    private void initJobHandler(){
        if(SpeechClient.WorkMode.SPEAK.equals(mode)){
            recorder = new Recorder(handler);
            encoder = new Encoder(sessionId,handler);
            sender = new Sender(handler,castIp,castPort);
            threadPool.execute(encoder);
            threadPool.execute(sender);
        }else if(SpeechClient.WorkMode.LISTEN.equals(mode)){
            receiver = new Receiver(handler,castIp,castPort);
            decoder = new Decoder(sessionId,handler);
            tracker = new Tracker(handler);
            threadPool.execute(receiver);
            threadPool.execute(decoder);
            threadPool.execute(tracker);
        }
    }

    /**
     * Any exception during release is caught and dropped, so free never throws to its caller.
     */
    public void free() {
        try {
            if (SpeechClient.WorkMode.SPEAK.equals(mode)) {
                if (recorder != null) {
                    recorder.free();
                    recorder = null;
                }
                if (encoder != null) {
                    encoder.free();
                    encoder = null;
                }
                if (sender != null) {
                    sender.free();
                    sender = null;
                }
            } else if (SpeechClient.WorkMode.LISTEN.equals(mode)) {
                if (receiver != null) {
                    receiver.free();
                    receiver = null;
                }
                if (decoder != null) {
                    decoder.free();
                    decoder = null;
                }
                if (tracker != null) {
                    tracker.free();
                    tracker = null;
                }
            }
            // shutdown stops new tasks but does not interrupt running ones, so each job must leave
            // its own loop once freed; a later startRecord would be rejected by the pool.
            threadPool.shutdown();
        } catch (Exception e){

        }
    }

    public enum WorkMode{
        SPEAK,
        LISTEN;
    }

    private static class AudioHandler extends Handler{
        public AudioHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }
}
