/*
 * Records microphone audio into one AMR-NB file per evaluation. StartSoundRecording first stops
 * and releases any earlier recorder, so this view holds at most one MediaRecorder at a time. Both
 * public recording methods lock on the instance. play and stop only set the state field and leave
 * the recording alone, while release ends any recording still running.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;

/**
 * 录音组件（soundrecording）：评价开始时录下窗口的声音，结束时停止。
 * 录音存为 files/soundrecording/<guid 或时间>.amr，同一时间只录一段。
 */
public class SoundRecording extends BaseElementView {

    private State state = State.NONE;
    private MediaRecorder mediaRecorder;

    public SoundRecording(Context context) {
        super(context);
    }

    public synchronized void StartSoundRecording(EvaluateModel evaluateModel) {
        // Ends and frees any recording still open before a new one begins, so a second start never
        // leaves the old recorder holding the microphone.
        StopSoundRecording(evaluateModel);
        try {
            File dir = new File(getContext().getFilesDir(), "soundrecording");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A null model or an empty guid falls back to the current time in ms as the file name.
            String name = evaluateModel != null && !TextUtils.isEmpty(evaluateModel.getGuid())
                    ? evaluateModel.getGuid() : String.valueOf(System.currentTimeMillis());
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then encoder, then output file,
            // all before prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(new File(dir, name + ".amr").getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // On any failure the recorder is released and set to null, so a later stop returns at
            // once.
            releaseRecorder();
        }
    }

    public synchronized void StopSoundRecording(EvaluateModel evaluateModel) {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop throws when nothing usable was recorded; the error is logged and the recorder
            // is still released below.
            mediaRecorder.stop();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The argument is null because StopSoundRecording never reads its model.
        StopSoundRecording(null);
    }
}
