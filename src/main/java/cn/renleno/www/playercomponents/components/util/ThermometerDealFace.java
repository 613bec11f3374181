/*
 * Filters face recognition results before a temperature measurement starts. receivedFaceListRepeat
 * picks one face, drops it if the same student was accepted less than the interval ago, and checks
 * its size and forehead position against SetThermometer settings. It then asks Thermometer whether
 * it can measure and, if so, records the face and calls recognize. Tips for a bad position go back
 * through Thermometer.measuringLoadingErrorTips, and diagnostics go to an output method found by
 * reflection.
 */
package cn.renleno.www.playercomponents.components.util;

import android.graphics.Rect;

import cn.renleno.www.models.face.FacePersonModel;
import cn.renleno.www.playercomponents.components.SetThermometer;
import cn.renleno.www.playercomponents.components.Thermometer;
import cn.renleno.www.playercomponents.util.FaceViewUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ThermometerDealFace {
    //人脸识别结果返回一次时间间隔
    private static final long MAX_RECO_TIME = 2000;
    /**
     * Construction time, used by removeInvalid to act only during the first 10 seconds.
     */
    private final long newTime = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between two accepted results for the same student; it defaults
     * to 2000 and can be changed with setRecoIntervalTime.
     */
    private long ONE_FACE_RECO_TIME_INTERVAL = MAX_RECO_TIME;
    private SetThermometer paras = SetThermometer.getInstance();
    private Thermometer thermometer;
    /**
     * Copy of the last accepted face; its student id and recoTime drive the repeat check.
     */
    FacePersonModel lastFacePersonModel;
    ArrayList<FacePersonModel> lastFacePersonModelList;

    public ThermometerDealFace(Thermometer ThermometerFace) {
        this.thermometer = ThermometerFace;
    }

    public void setRecoIntervalTime(long time) {
        this.ONE_FACE_RECO_TIME_INTERVAL = time;
    }

    /**
     * 测温错误，本次结果不计入防重复次数，下帧检测后结果不受延时限制，立即可采用
     */
    public void measuringError() {
        // Zeroing the recoTime makes the next frame's gap at least the interval, so the same
        // student is accepted at once. With no previous face, the call lands in the empty catch.
        try {
            lastFacePersonModel.setRecoTime(0);
        } catch (Exception e) {
        }
    }


    /*----------------防重复 开始-----------------*/
    public void receivedFaceListRepeat(final ArrayList<FacePersonModel> facePersonModelList) {
        // Accepts the face for a new student, or for the same student once the gap reaches the
        // interval. With an interval of 2000 and the last face at 10000, a face at 11500 is
        // ignored and one at 12000 passes. isSame stays false, so tips are always requested and
        // recognize always receives false.
        final FacePersonModel facePersonModel = FaceViewUtil.getsuitableBigFace(facePersonModelList);
        if (facePersonModel != null) {
            boolean isSame = false;
            if (lastFacePersonModel == null || !lastFacePersonModel.getStudentId().equals(facePersonModel.getStudentId()) || lastFacePersonModel.getRecoTime() != facePersonModel.getRecoTime()) {
                if (lastFacePersonModel == null || !lastFacePersonModel.getStudentId().equals(facePersonModel.getStudentId()) || (facePersonModel.getRecoTime() - lastFacePersonModel.getRecoTime()) >= ONE_FACE_RECO_TIME_INTERVAL) {
                    if (isFaceRectSuitable(facePersonModel, !isSame) && thermometer.canMeasuring(facePersonModel.getStudentId())) {
                        this.lastFacePersonModel = ((FacePersonModel) facePersonModel.clone());
                        thermometer.recognize(facePersonModel.getStudentId(), isSame);
                    }
                }
            }
        }
    }

    /**
     * During the first 10 seconds after construction, removes faces older than 500 ms. It collects
     * them first and removes them in a second pass, so the list is not changed during iteration.
     */
    private void removeInvalid(ArrayList<FacePersonModel> facePersonModelList) {
        if (System.currentTimeMillis() - newTime <= 10 * 1000) {
            ArrayList<FacePersonModel> deleteList = new ArrayList<>();
            for (FacePersonModel facems : facePersonModelList) {
                if (System.currentTimeMillis() - facems.getRecoTime() > 500) {
                    deleteList.add(facems);
                }
            }
            for (FacePersonModel facems : deleteList) {
                facePersonModelList.remove(facems);
            }
        }
    }

    /**
     * Removes faces older than 2000 ms, and forgets the last accepted face when its student is
     * among them, so that student's next result is accepted without waiting.
     */
    private void removeInvalidOver(ArrayList<FacePersonModel> facePersonModelList) {
        ArrayList<FacePersonModel> deleteList = new ArrayList<>();
        for (FacePersonModel facems : facePersonModelList) {
            if (System.currentTimeMillis() - facems.getRecoTime() > 2000) {
                deleteList.add(facems);
                if(lastFacePersonModel != null && facems.getStudentId().equals(lastFacePersonModel.getStudentId())){
                    lastFacePersonModel = null ;
                }
            }
        }
        for (FacePersonModel facems : deleteList) {
            facePersonModelList.remove(facems);
        }
    }

    /**
     * Compares the lists by hashCode only; null counts as 0, so two null lists match.
     */
    private boolean isSameList(ArrayList<FacePersonModel> facePersonModelList1, ArrayList<FacePersonModel> facePersonModelList2) {
        int hash1 = 0;
        int hash2 = 0;
        if (facePersonModelList1 != null) {
            hash1 = facePersonModelList1.hashCode();
        }
        if (facePersonModelList2 != null) {
            hash2 = facePersonModelList2.hashCode();
        }
        if (hash1 == hash2) {
            return true;
        } else {
            return false;
        }
    }

    /*----------------防重复 结束-----------------*/

    /**
     * 人脸位置和面积是否符合，并给出提示
     */
    private boolean isFaceRectSuitable(FacePersonModel ftFace, boolean hasTips) {
        FacePersonModel facePersonModel = ftFace;
        boolean result = true;
        if (!paras.isSet()) {
            result = true;
            output("没有进行设置");
        } else {
            Rect rect = facePersonModel.getRect();
            if (rect == null) {
                result = false;
            } else {
                int area = rect.height() * rect.width();
                if (area < paras.regulationMinArea || area > paras.regulationMaxArea) {
                    result = false;
                    //提示前进后退
                    if (hasTips) {
                        if (area < paras.regulationMinArea) {
                            thermometer.measuringLoadingErrorTips("", "测量体温请靠近，对准人脸框");
                        } else if (area > paras.regulationMaxArea) {
                            thermometer.measuringLoadingErrorTips("", "测量体温请往后站，对准人脸框");
                        }
                    }
                    output("面积不符合： 当前面积：" + area + "。面积范围" + paras.regulationMinArea + "-" + paras.regulationMaxArea);
                } else {
                    output("当前面积：" + area + "。面积范围" + paras.regulationMinArea + "-" + paras.regulationMaxArea);
                    if (paras.getSetForeheadLimit()) {
                        Rect limitRect = new Rect(rect.left + rect.width() * paras.foreheadRectOnFaceRect.left / 100, rect.top + rect.height() * paras.foreheadRectOnFaceRect.top / 100,
                                rect.left + rect.width() * paras.foreheadRectOnFaceRect.right / 100, rect.top + rect.height() * paras.foreheadRectOnFaceRect.bottom / 100);
                        limitRect = adjustRect(limitRect);
                        limitRect = expendRect(limitRect);
                        if (!limitRect.contains(paras.getX(), paras.getY())) {
                            result = false;
                            if (hasTips) {
                                String tipsScale = "";//提示 上下左右
                                // Builds the tip from one direction character per axis, chosen by
                                // which side of the rect the measuring point lies on.
                                if (paras.getX() < limitRect.left) {
                                    tipsScale += "右";
                                } else if (paras.getX() > limitRect.right) {
                                    tipsScale += "左";
                                }
                                if (paras.getY() < limitRect.top) {
                                    tipsScale += "上";
                                } else if (paras.getY() > limitRect.bottom) {
                                    tipsScale += "下";
                                }
                                String tips = "请往" + tipsScale + "调整对住测温区域";
                                thermometer.measuringLoadingErrorTips("", tips);
                            }
                            output("测量点不在范围内。当前测量点：" + paras.getX() + "," + paras.getY() + "_当前额头区域: " + limitRect);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Scales each edge by canvasWidth/640 and canvasHeight/480; with a 1280 by 960 canvas, left
     * 100 becomes 200.
     */
    private Rect adjustRect(Rect ftRect) {
        Rect selfRect = null;
        if (ftRect == null) {
            selfRect = null;
        } else {
            selfRect = new Rect(ftRect);
            int pw = paras.canvasWidth;
            int ph = paras.canvasHeight;
            int wFTTrue = 640;
            int hFTTrue = 480;
            float scaleW = (float) pw / (float) wFTTrue;
            float scaleH = (float) ph / (float) hFTTrue;
            selfRect.left = (int) (selfRect.left * scaleW);
            selfRect.right = (int) (selfRect.right * scaleW);
            selfRect.top = (int) (selfRect.top * scaleH);
            selfRect.bottom = (int) (selfRect.bottom * scaleH);
        }
        return selfRect;
    }

    /**
     * Raises the top by 10% of the height and clamps it at 0: top 50 and height 100 give 40, and
     * top 5 gives 0.
     */
    private Rect expendRect(Rect ftRect) {
        Rect selfRect = null;
        if (ftRect == null) {
            selfRect = null;
        } else {
            selfRect = new Rect(ftRect);
            selfRect.top = (int) (ftRect.top - ftRect.height() * 0.1f);
            if (selfRect.top < 0) {
                selfRect.top = 0;
            }
        }
        return selfRect;
    }

    /**
     * Calls a static output(String) method on a class loaded by name. If the class or method
     * cannot be found, the stack trace is printed and the log is dropped.
     */
    private void output(final String log) {
        try {
            String classname = "cn.renleno.www.player.face.arcface.FaceArcUtil";
            String methodname = "output";
            Class cl = Class.forName(classname);
            Class[] type = {String.class};
            Method m1 = cl.getMethod(methodname, type);
            m1.invoke(null, log);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
