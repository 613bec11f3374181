/*
 * Holds two plain settings types with public fields: FaceDBParamHolder for face-database sizes and
 * RecoParams for face search and hand tracking thresholds and timings.
 */
package com.weltarix.processor;

public class InfoHolder {

    /**
     * Sizes of the face-database images and features, filled from the engine's parameters.
     */
    public static class FaceDBParamHolder {
        public int mWidthStep;
        public int mFaceWidth;
        public int mFaceHeight;
        public int mFaceRGBSize;
        public int mFaceRGBASize;
        public int mFaceFeatureSize;
    }

    /**
     * Recognition settings shared by the processors through sRecoParams.
     */
    public static class RecoParams {
        /**
         * One static instance created at class load; its fields are plain and unsynchronised, so a
         * value written on one thread has no guaranteed visibility on another.
         */
        public static RecoParams sRecoParams = new RecoParams();

        public float face_detect_threshold = 0.5f;
        public float search_threshold = 0.7f;
        public int search_topK = 5;
        public float hand_threshold = 0.5f;
        public boolean bHandFast = false;
        public boolean bFilterFHandWaving = true;
        public float filterHandWavingTime = 1000f;
        public float mouse_click_time_interval = 1000f;
        public float moving_acc = 1.0f;
        public float moving_vel_x = 1.0f;
        public float moving_vel_y = 1.0f;
    }
}
