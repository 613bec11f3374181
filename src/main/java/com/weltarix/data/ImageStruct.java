package com.weltarix.data;

import android.util.Log;
import android.util.Xml;

import com.weltarix.processor.RecoProcessor;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Results of the image engine. The native detectors answer with an XML document whose elements
 * face, hand, head and rect each describe one result; every attribute of an element sets the
 * public field of the same name, e.g. {@code <face mRect_left="10" mRect_top="12" mGender="0.8"/>}.
 */
public class ImageStruct {

    /**
     * Face-database image parameters, read from the nine ints the engine fills:
     * width, height, display width step, display data size, feature dimension, then four unused.
     */
    public static class ImageInfo {
        public int mWidth;
        public int mHeight;
        public int mDisplayWidthstep;
        public int mDisplayDatasize;
        public int mFeatureDim;

        public ImageInfo(int[] param) {
            mWidth = param[0];
            mHeight = param[1];
            mDisplayWidthstep = param[2];
            mDisplayDatasize = param[3];
            mFeatureDim = param[4];
        }
    }

    public static class ImageResult {
        private static final String TAG = "ImageResult";

        public ArrayList<FaceRect> mListFace = new ArrayList<>();
        public ArrayList<HandRect> mListHand = new ArrayList<>();
        public ArrayList<HeadRect> mListHead = new ArrayList<>();
        public ArrayList<Rectangle> mListRect = new ArrayList<>();

        /**
         * Adds the results of xml to the lists. Unknown elements and attributes are skipped; an
         * empty or malformed document adds nothing more.
         */
        public void parseXML(String xml) {
            if (xml == null || xml.isEmpty()) {
                return;
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    switch (parser.getName()) {
                        case "face":
                            mListFace.add(fill(new FaceRect(), parser));
                            break;
                        case "hand":
                            mListHand.add(fill(new HandRect(), parser));
                            break;
                        case "head":
                            mListHead.add(fill(new HeadRect(), parser));
                            break;
                        case "rect":
                            mListRect.add(fill(new Rectangle(), parser));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "parseXML: " + e.getMessage());
            }
        }

        private static <T> T fill(T target, XmlPullParser parser) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                try {
                    Field field = target.getClass().getField(parser.getAttributeName(i));
                    String value = parser.getAttributeValue(i);
                    if (field.getType() == int.class) {
                        field.setInt(target, Integer.parseInt(value));
                    } else if (field.getType() == float.class) {
                        field.setFloat(target, Float.parseFloat(value));
                    } else if (field.getType() == String.class) {
                        field.set(target, value);
                    }
                } catch (NoSuchFieldException | IllegalAccessException | NumberFormatException e) {
                    Log.d(TAG, "skip attribute " + parser.getAttributeName(i));
                }
            }
            return target;
        }

        public static class Rectangle {
            public int mRect_left;
            public int mRect_top;
            public int mRect_right;
            public int mRect_bottom;
        }

        public static class HeadRect extends Rectangle {
        }

        public static class HandRect extends Rectangle {
            public float mCX;
            public float mCY;
            public float mRadius;
            /** 1 when the tracker holds the hand steadily. */
            public float mStable;
            /** 0 open hand, 1 closed hand, -1 not recognised. */
            public int mType;
            /** Bit set of mouse events: 1 filtered, 4 up, 8 click/down, 0x400 move, 0x800, 0x100000 closed. */
            public int mMouseEvent;
            public float mMouseAbsX;
            public float mMouseAbsY;

            public HandRect() {
            }

            /** A copy of other, the tracked state of a hand at one moment. */
            public HandRect(HandRect other) {
                mRect_left = other.mRect_left;
                mRect_top = other.mRect_top;
                mRect_right = other.mRect_right;
                mRect_bottom = other.mRect_bottom;
                mCX = other.mCX;
                mCY = other.mCY;
                mRadius = other.mRadius;
                mStable = other.mStable;
                mType = other.mType;
                mMouseEvent = other.mMouseEvent;
                mMouseAbsX = other.mMouseAbsX;
                mMouseAbsY = other.mMouseAbsY;
            }
        }

        public static class FaceRect extends Rectangle {
            /** Male probability, e.g. above 0.6 is read as male. */
            public float mGender;
            public float mAgeMale;
            public float mAgeFemale;
            public float mAnglePitch;
            public float mAngleRoll;
            public float mAngleYaw;
            public float mPosePitch;
            public float mPoseRoll;
            public float mPoseYaw;
            public int mEyeLeft_x;
            public int mEyeLeft_y;
            public int mEyeRight_x;
            public int mEyeRight_y;
            public int mNose_x;
            public int mNose_y;
            public int mMouth_x;
            public int mMouth_y;
            public String mName;
            public float mSimilarity;
            public ArrayList<String> mRecoNameList;
            public ArrayList<Float> mRecoSimList;
            public RecoProcessor.FaceData mFaceData;
        }
    }
}
