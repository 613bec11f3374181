/*
 * A recording starts by adding a 1×1 SurfaceView to the activity's content and waiting for its
 * surface. The surface callback opens the camera, configures a MediaRecorder on it and starts
 * writing a timestamped file. camera, mediaRecorder, surfaceView and videoFile are shared by
 * startRecording, stopRecordingVideo and release. release frees them in reverse order of creation:
 * recorder, camera, then view. A failure while starting is logged and undone through release, so
 * no listener call follows.
 */
package cn.renleno.www.player.components.component.government.util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.BaseUtils;

/**
 * Records sound and picture of a teller's service at the window (element "tellercontainer" with
 * AudioAndVideoRecording): a one-pixel camera preview on the player screen feeds a MediaRecorder
 * that writes <work>/record/<ticket>_<time>.mp4. A recording ends with stopRecordingVideo or
 * when it reaches MAX_DURATION_MS; either way the listener gets the finished file.
 */
public class RecordView {

    /**
     * When the longest length is reached, stopRecord comes first (through stopRecordingVideo) and
     * infoMaxDuration follows.
     */
    public interface RecordViewListener {
        /** The recording reached its longest length and was closed. */
        void infoMaxDuration();

        /** A recording was closed: the ticket it belongs to, its path and its file name. */
        void stopRecord(String currentQueue, String path, String localVideoName);
    }

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes per recording.
     */
    private static final int MAX_DURATION_MS = 30 * 60 * 1000;

    private final Activity activity;
    private RecordViewListener recordViewListener;
    private SurfaceView surfaceView;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Ticket of the current recording; it also begins the file name.
     */
    private String currentQueue;
    private File videoFile;

    public RecordView(Activity activity) {
        this.activity = activity;
    }

    public void setRecordViewListener(RecordViewListener recordViewListener) {
        this.recordViewListener = recordViewListener;
    }

    /**
     * Starts recording for the ticket once the preview surface exists.
     */
    public void show(String ticket) {
        // The ticket is taken now, but the file name and time are fixed only once the surface
        // exists.
        currentQueue = ticket;
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startRecording(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The 1×1 view at the top-left corner exists only as the recorder's preview target.
        content.addView(surfaceView, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
    }

    /**
     * Ends the recording and hands the file to the listener.
     */
    public void stopRecordingVideo() {
        // Checked before release clears the recorder, so only a started recording reports a file;
        // a second call reports nothing.
        boolean recorded = mediaRecorder != null;
        release();
        // The file must also exist on disk, so a recording that wrote nothing is not reported.
        if (recorded && recordViewListener != null && videoFile != null && videoFile.exists()) {
            recordViewListener.stopRecord(currentQueue, videoFile.getAbsolutePath(), videoFile.getName());
        }
    }

    private void startRecording(SurfaceHolder holder) {
        try {
            // The working directory comes from the configuration manager; mkdirs does nothing when
            // the folder already exists.
            String dir = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/record";
            new File(dir).mkdirs();
            // The time is fourteen digits, yyyyMMddHHmmss, so the files of one ticket sort by
            // start time.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            videoFile = new File(dir, currentQueue + "_" + time + ".mp4");

            // open() takes the first back-facing camera; unlock hands it to the recorder, and
            // release locks it back before freeing it.
            camera = Camera.open();
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // The sources must be set before setProfile, and setProfile before the output file and
            // prepare, which is the order MediaRecorder requires.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            // Through orientationHint, a display turned 90 degrees gives a hint of 270.
            mediaRecorder.setOrientationHint(orientationHint(BaseUtils.getRotation()));
            mediaRecorder.setMaxDuration(MAX_DURATION_MS);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // The info callback closes the file itself, then tells the listener the
                        // limit was reached.
                        stopRecordingVideo();
                        if (recordViewListener != null) {
                            recordViewListener.infoMaxDuration();
                        }
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Any failure, such as no camera or a busy one, lands here; release frees whatever was
            // already opened.
            PlayerLogWriter.getLogWriter().log(e);
            release();
        }
    }

    /** Degrees the picture is turned for a display rotation (Surface.ROTATION_*). */
    private static int orientationHint(int rotation) {
        // The hint is the rotation counted the other way: 90 gives 270, 270 gives 90, and 180 and
        // 0 stay the same.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            default:
                return 0;
        }
    }

    private void release() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet; the file is then unusable.
                PlayerLogWriter.getLogWriter().log(e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            // lock takes the camera back from the recorder before it is released.
            camera.lock();
            camera.release();
            camera = null;
        }
        if (surfaceView != null) {
            // Removes the preview from the activity, so the next show adds a fresh one.
            ViewGroup parent = (ViewGroup) surfaceView.getParent();
            if (parent != null) {
                parent.removeView(surfaceView);
            }
            surfaceView = null;
        }
    }
}
