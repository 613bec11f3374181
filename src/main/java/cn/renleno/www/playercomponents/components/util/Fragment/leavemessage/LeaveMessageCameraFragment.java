/*
 * Records a video message from the device camera and uploads it. Once the activity exists, the
 * fragment builds the upload URL, prepares the storage directory and waits for the preview
 * surface; surfaceCreated then opens the camera and starts the preview. Start and stop taps become
 * handler messages, so starting a recording, the one-second timer and stopping all run on the
 * handler's looper and share isStart, duration and saveVideoPath. A stop schedules the finished
 * file for a delayed multipart upload on one background thread. release() tears down the recorder
 * and camera and discards an unfinished file when the surface, the fragment or the back button
 * ends a recording.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.leavemessage;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.bradarex.apprtc.CameraCorrectionParameter;
import org.json.JSONObject;

public class LeaveMessageCameraFragment extends BaseLeaveMessageFragment implements View.OnClickListener {
    private SurfaceView surfaceView;
    private Button btnStart;
    private TextView tvTime;
    private Button btnBack;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    private boolean isStart = false;
    /**
     * Message codes for the handler: a one-second timer tick, a start request and a stop request.
     */
    private final int UPDATE_TIME_CODE = 17, START_VIDEO_CODE = 18, STOP_VIDEO_CODE = 19;
    /**
     * duration counts elapsed recording seconds. The 640x480 default stays the recording size when
     * the camera reports no wider supported video size, and the chosen size stays in these fields
     * when the camera is reopened.
     */
    private int duration = 0, cameraWidthSize = 640, cameraHeightSize = 480;
    /**
     * videoFileSavePath is the directory for recordings; saveVideoPath is the full path of the
     * current file, or empty after a failed start.
     */
    private String videoFileSavePath = "", saveVideoPath = "";
    private CameraCorrectionParameter cameraCorrectionParameter;
    /**
     * Milliseconds between a stop and the start of its upload.
     */
    private final long delayUpload = 1500;

    /**
     * One background thread runs the delayed uploads in the order they are scheduled; it is shut
     * down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private String url;

    /**
     * Handles the three message codes on the looper of the thread that creates this fragment, so
     * UI updates and recorder calls stay on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME_CODE:
                    duration++;
                    tvTime.setText(getTimeString(duration));
                    // Removing any pending tick before posting the next keeps a single chain of
                    // ticks, so the clock advances once per second; for example, 75 ticks show
                    // 01:15.
                    handler.removeMessages(UPDATE_TIME_CODE);
                    handler.sendEmptyMessageDelayed(UPDATE_TIME_CODE, 1000);
                    break;
                case STOP_VIDEO_CODE:
                    // A stop that arrives before the first tick has counted a second does nothing:
                    // recording continues and isStart stays true.
                    if (duration != 0) {
                        handler.removeMessages(UPDATE_TIME_CODE);

                        //上传录制好的视频文件
                        postVideoFile(saveVideoPath);

                        duration = 0;
                        tvTime.setText("00:00");
                        btnStart.setSelected(false);
                        isStart = false;
                        // Any error from stop, reset or release is swallowed, because the counter,
                        // clock text, button state and flag have already been reset above.
                        try {
                            mediaRecorder.stop();
                            mediaRecorder.reset();
                            mediaRecorder.release();
                        } catch (Exception e) {
                        }
                    }
                    break;
                case START_VIDEO_CODE:
                    initMediaRecorder();
                    // Naming the file by the current epoch milliseconds lets the list fragment
                    // parse the stem back into a date for display.
                    String currentTime = System.currentTimeMillis() + "";
                    saveVideoPath = videoFileSavePath + "/" + currentTime + ".mp4";
                    // The output file has to be set before prepare() is called below.
                    mediaRecorder.setOutputFile(saveVideoPath);

                    isStart = true;
                    btnStart.setSelected(true);
                    // The timer starts before prepare(); if prepare or start throws, the catch
                    // undoes the timer, the flag, the button state and the path.
                    handler.sendEmptyMessageDelayed(UPDATE_TIME_CODE, 1000);
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    } catch (Exception e) {
                        isStart = false;
                        btnStart.setSelected(false);
                        handler.removeMessages(UPDATE_TIME_CODE);
                        saveVideoPath = "";
                    }
                    break;
            }
            return true;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are looked up here; listeners and the camera are wired in
        // onActivityCreated, once getActivity() is available.
        View view = inflater.inflate(R.layout.leave_message_camera_fragment, container, false);
        surfaceView = view.findViewById(R.id.surfaceView);
        btnStart = view.findViewById(R.id.btn_start);
        tvTime = view.findViewById(R.id.tv_time);
        btnBack = view.findViewById(R.id.btn_back);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUrl();
        btnStart.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // The correction degree from the data provider sets both the preview rotation and the
        // orientation hint written into the recorded file.
        cameraCorrectionParameter = DataProviderUtil.getInstance().getDataProvider().getCameraCorrectionPara();
        surfaceHolder = surfaceView.getHolder();
        initFilePath();
        // The camera is opened only when the preview surface exists and is released when the
        // surface is destroyed, so leaving and returning rebuilds it.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (camera != null) {
                    try {
                        // Rebinds the preview to the changed surface; a failure is ignored.
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // release() also clears the handler's pending ticks and deletes an unfinished
                // recording before the UI is reset to idle.
                release();
                isStart = false;
                duration = 0;
                tvTime.setText("00:00");
                btnStart.setSelected(false);
            }
        });
    }

    private void initUrl() {
        String hostAddressUrl = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
        String deviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        // Looks up this device's record by its device id to get the ward code that is sent with
        // each upload.
        String wardCode = PlayerInfoDbUtil.getInstance().selectByDeviceId(deviceId).getWardCode();
        // The URL is built once here and later read by the upload thread.
        url = hostAddressUrl + "/sw.aspx?responderId=WardMediaChangeAudio&action=uploadAudio" + "&wardCode=" + wardCode;
    }

    /**
     * 配置打开相机
     */
    private void initCamera() {
        // Prefers the first front-facing camera and opens camera 0 if none faces front; with no
        // camera at all, camera stays null and onClick ignores start taps.
        int cameraNumber = Camera.getNumberOfCameras();
        if (cameraNumber != 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraId = 0;
            for (int i = 0; i < cameraNumber; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);

            Camera.Parameters parameter = camera.getParameters();
            // Keeps the widest supported video size that is wider than the current width: for
            // sizes 1280x720 and 1920x1080 the result is 1920x1080, while a list with nothing
            // wider than 640 keeps 640x480. The size goes to the MediaRecorder and is not set on
            // these parameters.
            List<Camera.Size> videoSizes = parameter.getSupportedVideoSizes();
            if (videoSizes != null) {
                for (int i = 0; i < videoSizes.size(); i++) {
                    if (cameraWidthSize < videoSizes.get(i).width) {
                        cameraWidthSize = videoSizes.get(i).width;
                        cameraHeightSize = videoSizes.get(i).height;
                    }
                }
            }
            camera.setParameters(parameter);
            camera.setDisplayOrientation(cameraCorrectionParameter.degree);
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        } else {
            Toast.makeText(getActivity(), "该设备无摄像头", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化视频录制机
     */
    private void initMediaRecorder() {
        // The camera has to be unlocked before MediaRecorder can use it, so the same Camera object
        // feeds both the preview and the recording.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);

        // MediaRecorder requires this order: sources first, then the output format, then the
        // encoders and their settings.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(192000);
        mediaRecorder.setVideoSize(cameraWidthSize, cameraHeightSize);
        // Writes the rotation into the file's metadata instead of rotating frames, matching the
        // preview rotation set in initCamera.
        mediaRecorder.setOrientationHint(cameraCorrectionParameter.degree);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
    }

    /**
     * 初始化视频文件存放目录
     */
    private void initFilePath() {
        // This is the same directory the list fragment scans; mkdirs also creates any missing
        // parent directories.
        videoFileSavePath = getActivity().getExternalFilesDir(null) + "/video";
        File file = new File(videoFileSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Taps toggle between start and stop through the handler, so recording state changes
            // only in handleMessage.
            if (camera != null) {
                if (isStart) {
                    handler.sendEmptyMessage(STOP_VIDEO_CODE);
                } else {
                    handler.sendEmptyMessage(START_VIDEO_CODE);
                }
            }
        } else if (v.getId() == R.id.btn_back) {
            // The recorder and camera are released before switching away; 17 is the code this
            // fragment sends on back, while the list fragment sends 18 to open this one.
            release();
            onSwitchFragmentListener.switchFragment(17);
        }
    }

    /**
     * 格式化播放时间
     */
    private String getTimeString(int time) {
        // Takes seconds: 125 gives mm 2 and ss 5, shown as 02:05; minutes past 99 print with more
        // digits.
        int mm = (time / 60);
        int ss = (time % 60);
        return String.format(Locale.getDefault(), "%s%d:%s%d", mm < 10 ? "0" : "", mm, ss < 10 ? "0" : "", ss);
    }

    /**
     * 释放视频录制机
     */
    private void release() {
        // The recorder is released before the camera. A failing stop does not skip either release.
        try {
            if (mediaRecorder != null) {
                try {
                    // A stop is attempted only while recording; otherwise the recorder is released
                    // directly.
                    if (isStart) {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                    }
                } catch (Exception e) {
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
        }
        try {
            if (camera != null) {
                try {
                    if (isStart) {
                        camera.stopPreview();
                    }
                } catch (Exception e) {
                }
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
        // A release during a recording, whether from back, surface loss or destroy, discards the
        // unfinished file instead of uploading it.
        if (isStart && !saveVideoPath.isEmpty()) {
            File file = new File(saveVideoPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (handler != null) {
            // Passing null removes every pending message, which stops the recording clock.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 上传视频
     */
    private void postVideoFile(String path) {
        // path is captured now, so a later recording that changes saveVideoPath does not affect
        // this upload.
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // A new client is built for each upload; enqueue then runs the request on OkHttp's
                // own threads, and the callbacks only log.
                OkHttpClient okHttpClient = new OkHttpClient();

                ComponentLogWriter.getLogWriter().log("video upload url ====== " + url);
                ComponentLogWriter.getLogWriter().log("video upload fileName ====== " + file.getName());

                RequestBody fileBody = RequestBody.create(MediaType.parse("video/mpeg4"), file);
                // Sends one multipart form part named index, which carries the file under its own
                // name with type video/mpeg4.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("index", file.getName(), fileBody)
                        .build();

                Request request = new Request.Builder().url(url).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() == null) {
                            ComponentLogWriter.getLogWriter().log("video upload failed ====== response.body() = null");
                            return;
                        }
                        // The whole body is read as a string and parsed as JSON.
                        String resultStr = response.body().string();
                        try {
                            JSONObject json = new JSONObject(resultStr);
                            // A boolean first of true logs success; false logs the fourth value as
                            // the reason, or a generic message when fourth is missing or the
                            // string null. A missing first logs nothing, and a non-boolean first
                            // fails the cast and is logged by the catch.
                            Object first = json.opt("first");
                            if (first != null) {
                                if ((boolean) first) {
                                    ComponentLogWriter.getLogWriter().log("video upload success");
                                } else {
                                    Object fourth = json.opt("fourth");
                                    if (fourth == null || "null".equals(fourth)) {
                                        ComponentLogWriter.getLogWriter().log("video upload failed ====== first = false");
                                    } else {
                                        ComponentLogWriter.getLogWriter().log("video upload failed ====== " + fourth.toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log("video upload failed catch, " + e);
                        }
                    }
                });
            }
        }, delayUpload, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        release();
        // shutdown accepts no new uploads, but under the executor's default policy an upload
        // already scheduled with a delay still runs.
        scheduledExecutorService.shutdown();
        super.onDestroy();
    }
}
