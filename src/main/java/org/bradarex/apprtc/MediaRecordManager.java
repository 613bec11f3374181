/*
 * Wraps a single MediaRecorder behind a synchronized singleton: init stores the session, listener
 * and optional screen-capture parameters, startRecord builds and starts the recorder, and
 * stopRecord finishes it and reports the file. Every public member locks the instance, so recorder
 * and recordingPath change together and getRecordFiles can leave out the file in progress. A
 * failed start or an empty stop deletes its file.
 */
package org.bradarex.apprtc;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a call to "<record path>/<session id>.mp4": the screen and the microphone when init was
 * given a MediaProjection, otherwise the microphone alone. Finished files stay in the record path
 * until the call-log upload sends and deletes them.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MediaRecordManager {
    private static final String TAG = "rtc" + MediaRecordManager.class.getSimpleName();
    private static final String SUFFIX = ".mp4";
    private static MediaRecordManager instance;

    private RtcCallModel rtcCallModel;
    private OnRecordListener listener;
    private MediaProjection mediaProjection;
    private int bitRate;
    private int dpi;
    private int width;
    private int height;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String recordingPath;

    public interface OnRecordListener {
        void onStartRecord();

        void onFinish(String path);
    }

    public static synchronized MediaRecordManager getInstance() {
        if (instance == null) {
            instance = new MediaRecordManager();
        }
        return instance;
    }

    /**
     * Sound-only recording of the call.
     */
    public synchronized void init(RtcCallModel rtcCallModel, CallActivity callActivity) {
        // The zero video values go unused because mediaProjection is null.
        init(rtcCallModel, callActivity, null, 0, 0, 0, 0);
    }

    public synchronized void init(RtcCallModel rtcCallModel, CallActivity callActivity, MediaProjection mediaProjection,
                                  int bitRate, int dpi, int width, int height) {
        this.rtcCallModel = rtcCallModel;
        // Holding callActivity as the listener means it implements OnRecordListener; it receives
        // the start and finish callbacks.
        this.listener = callActivity;
        this.mediaProjection = mediaProjection;
        this.bitRate = bitRate;
        this.dpi = dpi;
        this.width = width;
        this.height = height;
    }

    public synchronized boolean isStateIdle() {
        return mediaRecorder == null;
    }

    public synchronized void startRecord() {
        // Nothing happens while a recording runs or before init has given a call model.
        if (mediaRecorder != null || rtcCallModel == null) {
            return;
        }
        File dir = new File(DataProvider.getInstance().getRtcRecordPath());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        // A session id such as "s1" records to "<record path>/s1.mp4"; a later recording of the
        // same session writes to that same path.
        recordingPath = new File(dir, rtcCallModel.getSessionId() + SUFFIX).getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder requires sources before the output format and encoders and sizes after
            // it; this order follows that.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (mediaProjection != null) {
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            }
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (mediaProjection != null) {
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoSize(width, height);
                recorder.setVideoFrameRate(15);
                recorder.setVideoEncodingBitRate(bitRate);
            }
            recorder.setOutputFile(recordingPath);
            recorder.prepare();
            if (mediaProjection != null) {
                // The recorder's surface exists only after prepare, so the mirrored display is
                // created between prepare and start.
                virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, dpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            }
            recorder.start();
            // Stored only after start succeeds, so on failure isStateIdle stays true.
            mediaRecorder = recorder;
        } catch (Exception e) {
            // Undoes everything built so far and removes any partial file; the listener is not
            // called.
            Log.e(TAG, "startRecord: " + e);
            recorder.release();
            releaseDisplay();
            new File(recordingPath).delete();
            return;
        }
        if (listener != null) {
            listener.onStartRecord();
        }
    }

    public synchronized void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        // MediaRecorder.stop throws when no valid data was recorded; the file is then deleted
        // instead of reported.
        boolean saved = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data to save
            Log.e(TAG, "stopRecord: " + e);
            saved = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        releaseDisplay();
        // recordingPath is cleared here, so from now on getRecordFiles lists this file.
        String path = recordingPath;
        recordingPath = null;
        if (!saved) {
            new File(path).delete();
        } else if (listener != null) {
            listener.onFinish(path);
        }
    }

    /**
     * Finished recordings waiting in the record path; the one being written is left out.
     */
    public synchronized List<String> getRecordFiles() {
        List<String> files = new ArrayList<>();
        File[] list = new File(DataProvider.getInstance().getRtcRecordPath()).listFiles();
        if (list != null) {
            for (File file : list) {
                String path = file.getAbsolutePath();
                // Comparing absolute paths works because recordingPath is stored as an absolute
                // path.
                if (file.isFile() && path.endsWith(SUFFIX) && !path.equals(recordingPath)) {
                    files.add(path);
                }
            }
        }
        return files;
    }

    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
