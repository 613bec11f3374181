package cn.renleno.www.player.face.rwengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;

import com.weltarix.data.ImageStruct;
import com.weltarix.processor.RecoProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that turn engine face results into gender codes, ages and labels, and manage the
 * bitmap folder under the work directory.
 */
public class FaceAnalysHelper {

    public static final int FEMALE_GENDER=1;
    public static final int MALE_GENDER=2;
    public static final int UNKNOW_GENDER=0;

    /**
     * 解析gender返回码
     */
    public static int getGender(ImageStruct.ImageResult.FaceRect faceRect){
        int genderInt;
        // A score above 0.6 is male, below 0.4 female, and 0.4 to 0.6 inclusive unknown: 0.7 gives
        // 2, 0.3 gives 1, 0.5 gives 0.
        if (faceRect.mGender > 0.6F) {
            genderInt = MALE_GENDER ;//男
        } else if (faceRect.mGender < 0.4F) {
            genderInt = FEMALE_GENDER ;// 女
        } else {
            genderInt = UNKNOW_GENDER ;// 不确定
        }
        return genderInt;
    }

    /**
     * 设置画笔颜色
     */
    public static void setPaintColor(ImageStruct.ImageResult.FaceRect faceRect, Paint paint) {
        int gender = FaceAnalysHelper.getGender(faceRect);
        // getGender returns only these three codes, so no default is needed.
        switch (gender){
            case FEMALE_GENDER: // 女
                paint.setColor(Color.BLUE);
                break;
            case UNKNOW_GENDER: // 不确定
                paint.setColor(Color.GRAY);
                break;
            case MALE_GENDER: // 男
                paint.setColor(Color.YELLOW);
                break;
        }
    }

    /**
     *获取性别字符串
     */
    public static String getGenderStr(Context context,ImageStruct.ImageResult.FaceRect faceRect){
        int gender = FaceAnalysHelper.getGender(faceRect);
        String genderStr = "";
        switch (gender){
            case FEMALE_GENDER: // 女
                genderStr=context.getString(R.string.gender_female);
                break;
            case UNKNOW_GENDER: // 不确定
                genderStr=context.getString(R.string.gender_unknow);
                break;
            case MALE_GENDER: // 男
                genderStr=context.getString(R.string.gender_male);
                break;
        }
        return genderStr;
    }

    /**
     * 考虑性别获取年龄（单值）
     */
    public static int getAge(ImageStruct.ImageResult.FaceRect faceRect){
        int gender = FaceAnalysHelper.getGender(faceRect);
        float age=0;
        // Unknown gender averages both estimates: 30 and 35 give 32.5, which rounds to 33.
        if (gender== UNKNOW_GENDER){
            age=(faceRect.mAgeFemale+faceRect.mAgeMale)/2;
        }else if (gender== FEMALE_GENDER){
            age=faceRect.mAgeFemale;
        }else if (gender== FaceAnalysHelper.MALE_GENDER){
            age=faceRect.mAgeMale;
        }
        return Math.round(age);
    }

    /**
     * 获取最小年龄
     */
    public static int getMinAge(ImageStruct.ImageResult.FaceRect faceRect){
        // A ±3 range clamped at 0: age 25 gives 22~28, and age 2 gives 0~5.
        return Math.max(0,FaceAnalysHelper.getAge(faceRect)-3);
    }

    /**
     * 获取最大年龄
     */
    public static int getMaxAge(ImageStruct.ImageResult.FaceRect faceRect){
        return FaceAnalysHelper.getAge(faceRect)+3;
    }

    /**
     * 显示性别年龄信息
     */
    public static String getGenderAgeInfo(Context context,ImageStruct.ImageResult.FaceRect faceRect){
        String genderStr = FaceAnalysHelper.getGenderStr(context,faceRect);
        // For age 25 this gives "<gender label>,22~28".
        String ageStr =FaceAnalysHelper.getMinAge(faceRect)+"~"+FaceAnalysHelper.getMaxAge(faceRect);
        return genderStr+","+ ageStr;
    }

    /**
     * 从faceRect获取角度信息
     */
    public static String getAngleInfo(ImageStruct.ImageResult.FaceRect faceRect){
        String roundStr="roll:"+faceRect.mAngleRoll;
        String yawStr="yaw:"+faceRect.mAngleYaw;
        String rickStr="pitch:"+faceRect.mAnglePitch;
        return roundStr+","+yawStr+","+rickStr;
    }



    /**
     * 清除人脸缓存
     */
    public static void clearFaceCache(){
        final int number = RecoProcessor.getInstance().getPersonNum();
        if(number > 0){
            // The arrays are sized to the current person count, and each listed person is deleted
            // by name.
            long[] idList = new long[number];
            String[] nameList = new String[number];

            RecoProcessor.getInstance().getPersonList(number, 0, idList, nameList);
            for(String name : nameList){
                RecoProcessor.getInstance().deletePerson(name);
            }
        }
    }



    /**
     * Returns false only when an exception is thrown; files that fail to delete still give true.
     */
    public static boolean  clearListDirectory(){
        boolean isTrue=true;
        //设置存放地址
        String file_path= ((ConfigurationManager)(ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER))).getWorkDirectory()+"/bitmap";
        try {  File file=new File(file_path);
            clearDirectory(file);
        }catch (Exception e){
            isTrue=false;
            Log.e("LocalProgramManager.clearListDirectory", e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        return  isTrue;
    }

    private static void clearDirectory(File myDir){
        // Children are emptied before deletion because a non-empty directory cannot be deleted;
        // the folder itself is kept. Missing or read-only folders are left alone.
        if (myDir.exists()) {
            if (myDir.canWrite()) {
                File[] list_file = myDir.listFiles();
                int j;
                for (j = 0; j < list_file.length; j++) {
                    File file_tmp = list_file[j];
                    if (file_tmp.exists()) {
                        if (myDir.canWrite()) {
                            if (file_tmp.isDirectory()) {
                                clearDirectory(file_tmp);
                            }
                        }
                    }
                    if (file_tmp.exists()) {
                        if (myDir.canWrite()) {
                            file_tmp.delete();
                        }
                    }
                }
            }
        }
    }


    public static String saveFile(Bitmap bm, String fileName) throws IOException {
        // This is the same folder clearListDirectory empties. mkdir creates only the last level,
        // so the work directory must already exist.
        String path = ((ConfigurationManager)(ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER))).getWorkDirectory()+ "/bitmap/";
        File dirFile = new File(path);
        if(!dirFile.exists()){
            dirFile.mkdir();
        }
        // An existing file with this name is overwritten.
        String pathResult=path + fileName + ".jpg";
        File myCaptureFile = new File(pathResult);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // JPEG quality 20 on the 0–100 scale.
        bm.compress(Bitmap.CompressFormat.JPEG,20, bos);
        bos.flush();
        bos.close();
        return  pathResult;
    }

}
