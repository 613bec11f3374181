/*
 * Runs face analysis on camera preview frames and reports new faces to a listener. initEngine
 * loads timing from the configuration manager, prepares the recognition library, and sets up the
 * rotation, preview size, shared ImageHolder, processor and ProcessorManager. detect rotates each
 * admitted frame into the holder and passes the FaceAnalyzeProcessor to the manager. The processor
 * tracks faces and registers unknown ones under a timestamp name. It re-registers matched ones
 * once faceResetTime has passed and keeps a gender, age and image Bundle per registration. Every
 * interval milliseconds those Bundles go to the listener and are cleared, so detect needs a
 * successful initEngine first.
 */
package cn.renleno.www.player.face.rwengine;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import cn.renleno.www.player.face.CameraHelper;
import cn.renleno.www.player.face.FaceConstans;
import cn.renleno.www.player.face.IFaceEngine;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

import com.weltarix.data.ImageStruct.ImageResult;
import com.weltarix.processor.ImageHolder;
import com.weltarix.processor.RecoProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RWFaceAnalysEngine implements IFaceEngine {

    public String tag;
    private Context context;
    private CameraHelper cameraHelper;
    private onResponeLisenter responeLisenter;
    private boolean initSuccessed;

    @Override
    public boolean initEngine(Context context, CameraHelper cameraHelper) {
        this.context = context;
        this.cameraHelper = cameraHelper;
        config = (ConfigurationManager) ManagerProvider.getManager(2);
        // Config rates are in seconds and are scaled to milliseconds, the unit of the
        // currentTimeMillis differences they are compared with; a face rate of 15 gives 15000.
        // Both fields are static, so every instance shares them.
        if (interval != config.getFaceRate()*1000) interval = config.getFaceRate()*1000;
        if (faceResetTime != config.getFaceResetTime() * 1000)
            faceResetTime = config.getFaceResetTime() * 1000;
        String path = context.getFilesDir().getAbsolutePath();
        RecoProcessor.getInstance().copyAssetsFiles(context, path);
        // && skips faceInit when license setup (serial device at 9600 baud) fails, so
        // initSuccessed stays false and the holder, processor and manager stay null.
        if (RecoProcessor.getInstance().licenseParamInit("/dev/ttyS2", 9600) &&  RecoProcessor.getInstance().faceInit(context, path) ) {
            initSuccessed = true;

            // The preview display gets the same angle that detect uses to rotate each frame, so
            // analysis and display agree.
            rotateAngle = cameraHelper.getDisplayRotation();
            Camera camera = cameraHelper.getCamera();
            camera.setDisplayOrientation(rotateAngle);

            // Index 0 and 1 go to the rotation in that order and are swapped for the holder size
            // at 90 or 270 degrees.
            cameraSize = cameraHelper.getFuturePreviewSize();
            mProcessorManager = new ProcessorManager();
            mImageHolder = new ImageHolder(null, 0, 0, 0);  //set size when detect
            mCurrentProcessor = new FaceAnalyzeProcessor();
        } else {
            initSuccessed = false;
        }
        return initSuccessed;
    }

    public RWFaceAnalysEngine() {
        tag = getClass().getSimpleName();
        initSuccessed = false;
    }

    /**
     * Similarity at or above this counts as a match eligible for reset; below it with an empty
     * name triggers registration.
     */
    private float faceAccuracy = 60.0f;

    /**
     * Frames arriving less than detectInterval ms after last are dropped; onProcess sets
     * detectInterval to 1000 when a pass ends, and detect sets it back to 0 when a frame is
     * admitted.
     */
    long last = 0;
    long detectInterval = 0;
    @Override
    public void detect(byte[] data, Camera camera) {
        // On the first frame last becomes now, and with detectInterval 0 the frame is still
        // admitted.
        if (last == 0) last = System.currentTimeMillis();
        if (System.currentTimeMillis() - last < detectInterval) {
            return;
        }
        detectInterval = 0;
        // The unrotated frame is kept for cropping the face bitmap, while detection reads the
        // rotated holder.
        cameraData = data;
        byte[] rotateData = ImageHelper.rotateYUV420sp(data, cameraSize[0], cameraSize[1], rotateAngle);
        // At 90 or 270 degrees the rotated image has its sides swapped, so a 640x480 preview
        // becomes a 480x640 holder.
        if (rotateAngle == 0 || rotateAngle == 180) {
            mImageHolder.setSize(cameraSize[0], cameraSize[1]);
        } else {
            mImageHolder.setSize(cameraSize[1], cameraSize[0]);
        }
        mImageHolder.setImageData(rotateData);
        mCurrentProcessor.setImageHolder(mImageHolder);
        // Gives the processor the time since the previous admitted frame, which it passes to the
        // library calls.
        mCurrentProcessor.setCurrentTime(System.currentTimeMillis());
        mProcessorManager.startProcessor(mCurrentProcessor);
        last = System.currentTimeMillis();
    }


    @Override
    public void setOnResponeLisenter(final onResponeLisenter lisenter) {
        this.responeLisenter = lisenter;
    }


    @Override
    public boolean isInitSuccessed() {
        return initSuccessed;
    }

    byte[] cameraData;
    byte[] lastCameraData;

    private ConfigurationManager config;
    private static long interval = 15000L;
    private static long faceResetTime = 15000L;

    private ImageHolder mImageHolder;
    private FaceProcessor mCurrentProcessor;
    private ProcessorManager mProcessorManager;
    private int rotateAngle;
    private int[] cameraSize;

    @Override
    public void onDestory(){
        // Library face data is cleared before the library is finalized.
        RecoProcessor.getInstance().faceClear();
        RecoProcessor.getInstance().FaceFinalize();
    }

    private abstract class FaceProcessor implements ProcessorManager.IProcessor {

        protected ImageHolder imageHolder;

        /**
         * -1 means no frame yet, so the first setCurrentTime yields 0; frames at 1000 ms and 2500
         * ms then give 1.5 seconds.
         */
        protected long lastTime = -1;
        protected float time_interval = 0;

        public void reset() {
            lastTime = -1;
            time_interval = 0;
        }

        public void setImageHolder(ImageHolder imageHolder) {
            this.imageHolder = imageHolder;
        }

        public void setCurrentTime(long time) {
            if (lastTime == -1) {
                time_interval = 0;
            } else {
                time_interval = (time - lastTime) / 1000.0f;
            }
            lastTime = time;
        }
    }

    /**
     * 管理检测到的人脸
     */
    private Map<String, ImageResult.FaceRect> mFaceList = new HashMap<String, ImageResult.FaceRect>();
    /**
     * Bundles keyed by the same timestamp name used for registration, held until the next report
     * and then cleared.
     */
    private Map<String, Bundle> datas = new HashMap<String, Bundle>();

    private class FaceAnalyzeProcessor extends FaceProcessor {
        private long currentTimeMillis = 0;
        private ArrayList<RecoProcessor.FaceData> faceDataList = new ArrayList<>();
        /**
         * Time of the last report; 0 makes the report check pass on the next pass.
         */
        private long time = 0;

        @Override
        public Object onProcess() {
            // 检测人脸，得到人脸跟踪位置
            if (mFaceList.size() >= 100) {
                // Once 100 faces are kept, this map and the helper's cache are both emptied.
                mFaceList.clear();
                FaceAnalysHelper.clearFaceCache();
            }
            // A copy of the frame taken now, so the crop below uses this pass's pixels even if
            // cameraData is reassigned meanwhile.
            final byte[] tempDate = new byte[cameraData.length];
            for (int i = 0; i < tempDate.length; i++) {
                tempDate[i] = cameraData[i];
            }
            // Tracking and attribute results are read in parallel by index i below.
            ArrayList<ImageResult.FaceRect> faceTrackingResult = RecoProcessor
                    .getInstance().faceReco(mImageHolder, time_interval, true);
            List<ImageResult.FaceRect> faceAttributeResult = RecoProcessor
                    .getInstance().faceAnalysis(mImageHolder, faceTrackingResult, time_interval);
            for (int i = 0; i < faceTrackingResult.size(); i++) {
                boolean flag = false;
                boolean timeOut = false;
                // This timestamp becomes the name of any registration made here; stored as a
                // decimal string, it is parsed back to measure a registration's age.
                long timeName = System.currentTimeMillis();
                ImageResult.FaceRect mFaceRect = faceTrackingResult.get(i);
                ImageResult.FaceRect mFaceAttributeRect = faceAttributeResult.get(i);
                // This face is skipped; later faces in the frame are still processed.
                if(FaceAnalysHelper.getGenderAgeInfo(context, mFaceAttributeRect).equals("女,0~2")){
                    continue;
                }
                // 把识别出名称、相似度高且超过重置时间的移出人脸库
                if (!TextUtils.isEmpty(mFaceRect.mName)) {
                    if (mFaceRect.mSimilarity >= faceAccuracy) {
                        long cTime = Long.parseLong(mFaceRect.mName);
                        // A face registered at 1000000 and seen at 1016000 with a reset time of
                        // 15000 gives 16000, so it is deleted and registered again.
                        if (timeName - cTime >= faceResetTime) {
                            timeOut = true;
                            RecoProcessor.getInstance().deletePerson(
                                    mFaceRect.mName);
                            if (mFaceList.containsKey(mFaceRect.mName))
                                mFaceList.remove(mFaceRect.mName);
                            if (datas.containsKey(mFaceRect.mName))
                                datas.remove(mFaceRect.mName);
                        }
                    }
                }
                // 如果名称为空且相似度低的则向人脸库注册
                if (TextUtils.isEmpty(mFaceRect.mName)
                        && mFaceRect.mSimilarity < faceAccuracy) {
                    flag = true;
                }

                // Unknown faces and expired matches both take the same path: extract features and
                // register under the new timestamp.
                if (flag || timeOut) {
                    RecoProcessor.getInstance().faceExtractFeature(mImageHolder,
                            time_interval, true);
                    @SuppressWarnings("unchecked")
                    ArrayList<RecoProcessor.FaceData> mFaceDataList = (ArrayList<RecoProcessor.FaceData>) RecoProcessor
                            .getInstance().getFaceExtractResult();
                    RecoProcessor.getInstance().faceClear();
                    if (mFaceDataList.size() > 0) {
                        // faceDataList holds only this face's features, so entries from an
                        // earlier failed registration are not sent with this one.
                        faceDataList.clear();
                        faceDataList.add(mFaceDataList.get(0));
                    } else {
                        // With no features extracted the face is skipped without registering.
                        continue;
                    }
                    int status = RecoProcessor.getInstance().faceRegister(
                            timeName + "", faceDataList);
                    // Only status 0 is treated as success; the face is then recorded and its
                    // Bundle queued.
                    if (status == 0) {
                        faceDataList.clear();
                        mFaceList.put(timeName + "", mFaceAttributeRect);
                        Rect faceRect = new Rect(mFaceAttributeRect.mRect_left,
                                mFaceAttributeRect.mRect_top, mFaceAttributeRect.mRect_right,
                                mFaceAttributeRect.mRect_bottom);
                        Bundle data = new Bundle();
                        String genderStr = FaceAnalysHelper.getGenderStr(context, mFaceAttributeRect);
                        // Gender is stored as 0 when the string is "女" and 1 otherwise.
                        int gender = genderStr.equals("女") ? 0 : 1;
                        int maxAge = FaceAnalysHelper
                                .getMaxAge(mFaceAttributeRect);
                        int minAge = FaceAnalysHelper
                                .getMinAge(mFaceAttributeRect);
                        int age = FaceAnalysHelper.getAge(mFaceAttributeRect);
                        data.putInt(FaceConstans.GENDER, gender);
                        // The age group is stored as "min~max", for example "20~30".
                        data.putString(FaceConstans.AGEGROUP, minAge + "~" + maxAge);
                        data.putInt(FaceConstans.AGE, age);
                        data.putParcelable(FaceConstans.IMAGE,
                                cameraHelper.getBitmapByRect(tempDate, faceRect));
                        datas.put(timeName +"", data);
                        // With time at 0 the report check below passes in this same pass, so a new
                        // registration is reported at once instead of waiting for interval.
                        time = 0;
                        System.out.println("gender : "+gender);
                    }
                }
            }
            currentTimeMillis = System.currentTimeMillis();
            // Reports once interval ms have passed since the last report; the list can be empty
            // when nothing was registered.
            if(currentTimeMillis - time >= interval) {
                ArrayList<Bundle> list = new ArrayList<>();
                for (Bundle dat : datas.values()) {
                    list.add(dat);
                }
                responeLisenter.onRespone(list);
                time = System.currentTimeMillis();
                datas.clear();
            }
            // Set at the end of every pass, so detect then admits at most one frame per second.
            detectInterval = 1000;
            return null;
        }

        @Override
        public void onPostExcute(Object o) {
        }
    }
}
