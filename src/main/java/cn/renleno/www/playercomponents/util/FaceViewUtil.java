/*
 * Picks the single best face from a list of recognition results. Entries that are null or have an
 * empty student id are skipped. The first remaining entry is kept unless a later one wins under
 * one of three rules: highest similarity; largest box area, then similarity; or newest recognition
 * time, then area, then similarity. Every comparison is strict, so a tie keeps the earlier entry.
 * An empty or all-skipped list yields null.
 */
package cn.renleno.www.playercomponents.util;

import android.graphics.Rect;
import android.text.TextUtils;

import cn.renleno.www.models.face.FacePersonModel;

import java.util.ArrayList;

/***
 * 比较
 */

public class FaceViewUtil {
    public static FacePersonModel getsuitableFace(ArrayList<FacePersonModel> list){
        FacePersonModel face  = null;
        if(list == null){
            return null;
        }
        for (FacePersonModel f:list){
            if(f != null && !TextUtils.isEmpty(f.getStudentId())){
                if(face == null){
                    face = f;
                }else{
                    // With equal similarity, the face already chosen stays.
                    if(f.getSimilarity() > face.getSimilarity()){
                        face = f;
                    }
                }
            }
        }
        return face;
    }
    public static FacePersonModel getsuitableBigFace(ArrayList<FacePersonModel> list){
        FacePersonModel face  = null;
        if(list == null){
            return null;
        }
        for (FacePersonModel f:list){
            if(f != null && !TextUtils.isEmpty(f.getStudentId())){
                if(face == null){
                    face = f;
                }else{
                    if(comparePerson(f,face)){
                        face = f;
                    }
                }
            }
        }
        return face;
    }
    public static FacePersonModel getsuitableBigTimeFace(ArrayList<FacePersonModel> list){
        FacePersonModel face  = null;
        if(list == null){
            return null;
        }
        for (FacePersonModel f:list){
            if(f != null && !TextUtils.isEmpty(f.getStudentId())){
                if(face == null){
                    face = f;
                }else{
                    if(comparePersonAndTime(f,face)){
                        face = f;
                    }
                }
            }
        }
        return face;
    }

    private static boolean comparePerson(FacePersonModel face1,FacePersonModel face2){
        // The area comparison is computed twice. Reaching the second check means the first was not
        // positive, so ">= 0" here means the areas are equal, and only then does similarity
        // decide.
        if(compareRect(face1.getRect(),face2.getRect()) > 0){
            return true;
        }else if(compareRect(face1.getRect(),face2.getRect()) >= 0){
            if(face1.getSimilarity() > face2.getSimilarity()){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    private static boolean comparePersonAndTime(FacePersonModel face1,FacePersonModel face2){
        // Time decides only when the two recognition times are more than 1000 apart. For example,
        // 5000 against 3500 picks the 5000 face whatever its size, and 3500 against 5000 rejects
        // it. At 4500 against 5000 the difference is 500, so box area decides instead.
        if(Math.abs(face1.getRecoTime() - face2.getRecoTime()) > 1000){
            return face1.getRecoTime() - face2.getRecoTime() > 1000;
        }else{
            if(compareRect(face1.getRect(),face2.getRect()) > 0){
                return true;
            }else if(compareRect(face1.getRect(),face2.getRect()) >= 0){
                if(face1.getSimilarity() > face2.getSimilarity()){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
    }

    /**
     * 比较范围大小
     * @param rect1  识别到的上一个人脸的框
     * @param rect2   识别到的下一个人脸的框
     * @return 范围比较结果，如果rect1>rect2 ,则返回1，如果rect1=rect2，则返回0，如果rect1<rect2,则返回-1
     */
    private static  int compareRect(Rect rect1, Rect rect2) {
        // Areas are compared as int products of width and height. A rectangle that is empty or
        // inverted can give 0 or a negative area.
        if(rect1.width()*rect1.height() > rect2.width() * rect2.height()){
            return 1;
        }else if(rect1.width()*rect1.height() == rect2.width() * rect2.height()){
            return 0;
        }else{
            return -1;
        }
    }
}
