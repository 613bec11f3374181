/*
 * Lazily created singleton that runs face detection and one-to-one face comparison on ImageHolder
 * images through NativeFaceProcessor, and delegates setup to RecoFaceProcessor. faceDetect
 * converts one image to gray8, runs native detection and returns the boxes parsed from the XML
 * result. faceMatch converts both images to BGR888 and gray8 and takes the first detected face in
 * each. It then asks FaceMetricMatchImage for a similarity and compares it with matchThreshold.
 * Missing faces are reported through negative sentinel similarities instead of exceptions.
 */
package com.weltarix.processor;

import android.content.Context;

import com.weltarix.data.ImageStruct;
import com.weltarix.utils.FileTool;

import java.util.ArrayList;

public class RecoFaceMatcher {
    /**
     * Creation is guarded by the synchronized getInstance, so only one instance is built even when
     * several threads call it first at once.
     */
    private volatile static RecoFaceMatcher instance;
    private RecoFaceMatcher(){}
    /**
     * Compared with >=, so with the default 80 a similarity of 80.0 matches and 79.9 does not.
     */
    private float matchThreshold = 80f;//识别阈值
    public static final String TAG = "RecoFaceMatcher";
    /**
     * A reference to the shared static sRecoParams object; getRecoParams returns this same object,
     * so changing face_detect_threshold through it changes the threshold that faceDetect and
     * getSingleFaceRect use.
     */
    private InfoHolder.RecoParams mRecoParams = InfoHolder.RecoParams.sRecoParams;
    /**
     * Fetched once when the singleton is built; its mFaceRGBSize sizes the two face buffers in
     * faceMatch.
     */
    private InfoHolder.FaceDBParamHolder mFaceDBParamHolder = RecoFaceProcessor.getInstance().getFaceParamters();
    public static synchronized RecoFaceMatcher getInstance() {
        if(instance == null) {
            instance = new RecoFaceMatcher();
        }
        return instance;
    }
    public void copyAssetsFiles(Context context, String fileDir) {
        FileTool.copyAssetFiles(context, fileDir);
    }

    public boolean licenseServerConfig(String host, int port) {
        return RecoFaceProcessor.getInstance().licenseServerConfig(host, port);
    }
    public boolean faceInit(Context context, String fileDir) {
        return RecoFaceProcessor.getInstance().faceInit(context, fileDir);
    }
    public void FaceFinalize() {
        RecoFaceProcessor.getInstance().FaceFinalize();
    }
    public void setMatchThreshold(float matchThreshold) {
        this.matchThreshold = matchThreshold;
    }
    //人脸检测
    public ArrayList<ImageStruct.ImageResult.FaceRect> faceDetect(ImageHolder imageHolder) {
        // A fresh gray8 buffer is allocated per call and filled before detection; the width passed
        // on is getWidth16, the same accessor faceMatch uses.
        byte[] gray8Image = ImageHolder.allocateGray8(imageHolder);
        ImageHolder.convertToGray8(imageHolder, gray8Image);
        //检测人脸
        String strXml = NativeFaceProcessor.FaceDetect(gray8Image,imageHolder.getWidth16(),  imageHolder.getHeight(),
                imageHolder.getTime_interval(), mRecoParams.face_detect_threshold);

        // parseXML fills mListFace, which is returned directly and is empty when no face was
        // found.
        ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult();
        imageResult.parseXML(strXml);
        return imageResult.mListFace;
    }
    public void faceClear() {
        NativeFaceProcessor.FaceClear();
    }

    //人脸比对
    public MatchResult faceMatch(ImageHolder imageHolderAuth,
                                 ImageHolder imageHolderReg) {
        // Starts with similarity 0 and result false; each branch below overwrites similarity.
        final MatchResult matchResult = new MatchResult();
        //First Image
        byte[] gray8_auth = ImageHolder.allocateGray8(imageHolderAuth);
        byte[] bgr_auth = ImageHolder.allocateBGR888(imageHolderAuth);
        //Second Image
        byte[] gray8_reg = ImageHolder.allocateGray8(imageHolderReg);
        byte[] bgr_reg = ImageHolder.allocateBGR888(imageHolderReg);
        // Both formats are needed: detection reads only gray8, while FaceMetricMatchImage takes
        // gray8 and BGR888 for each image.
        ImageHolder.convertToBGR888AndGray(imageHolderAuth, bgr_auth, gray8_auth);//首次转化格式
        ImageHolder.convertToBGR888AndGray(imageHolderReg, bgr_reg, gray8_reg);
        //人脸检测
        int width_auth = imageHolderAuth.getWidth16();
        int height_auth = imageHolderAuth.getHeight();
        int width_reg = imageHolderReg.getWidth16();
        int height_reg = imageHolderReg.getHeight();

        // The second image is searched only after a face is found in the first, so with no face in
        // either image the result reports -1, the first-image sentinel.
        ImageStruct.ImageResult.FaceRect faceRect_auth = getSingleFaceRect(gray8_auth, width_auth, height_auth);
        if(faceRect_auth == null) {
            matchResult.result = false;
            matchResult.similarity = MatchResult.NO_FACE_IN_FIRST_IMG;
        }
        else {
            ImageStruct.ImageResult.FaceRect faceRect_reg = getSingleFaceRect(gray8_reg, width_reg, height_reg);
            if(faceRect_reg == null) {
                matchResult.result = false;
                matchResult.similarity = MatchResult.NO_FACE_IN_SECOND_IMG;
            }
            else {
                byte[] face1_display = new byte[mFaceDBParamHolder.mFaceRGBSize];
                byte[] face2_display = new byte[mFaceDBParamHolder.mFaceRGBSize];
                float similarity = NativeFaceProcessor.FaceMetricMatchImage(gray8_auth, bgr_auth, width_auth, height_auth,
                        faceRect_auth.mRect_left, faceRect_auth.mRect_top, faceRect_auth.mRect_right, faceRect_auth.mRect_bottom,
                        gray8_reg, bgr_reg, width_reg, height_reg,
                        faceRect_reg.mRect_left, faceRect_reg.mRect_top, faceRect_reg.mRect_right, faceRect_reg.mRect_bottom,
                        face1_display, face2_display);
                matchResult.similarity = similarity;
                // Reached only with real faces in both images; e.g. a similarity of 85 against the
                // default 80 sets result true.
                matchResult.result = matchResult.similarity >= matchThreshold;
            }
        }
        return matchResult;
    }



    /**
     * Passes 0 as the time interval instead of the holder's value, and returns whichever face the
     * parser listed first, or null when the list is empty.
     */
    private ImageStruct.ImageResult.FaceRect getSingleFaceRect(byte[] gray8Image, int imgW, int imgH) {
        String strXml = NativeFaceProcessor.FaceDetect(gray8Image, imgW, imgH,
                0, mRecoParams.face_detect_threshold);
        ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult();
        imageResult.parseXML(strXml);
        ArrayList<ImageStruct.ImageResult.FaceRect> listFaceRect = imageResult.mListFace;
        if(listFaceRect.size() == 0) {//没有检测到人脸
            return null;
        }
        else {
            return listFaceRect.get(0);
        }


    }

    public InfoHolder.RecoParams getRecoParams() {
        return  mRecoParams;
    }

    public static class MatchResult {
        /**
         * Negative markers stored in similarity with result false; being package-private, code
         * outside this package compares against the literal values -1 and -2.
         */
        static final float NO_FACE_IN_FIRST_IMG = -1f;
        static final float NO_FACE_IN_SECOND_IMG = -2f;

        /**
         * 人脸比对结果
         * @see #NO_FACE_IN_FIRST_IMG
         * NO_FACE_IN_SECOND_IMG
         */
        public float similarity;

        /**
         * 是否达到匹配阈值
         */
        public boolean result;

        public MatchResult() {
        }
    }
}
