/*
 * Static helpers for the face-driven ad feature. They check that a detected face lies inside the
 * frame and is turned little enough, list the ad areas that are playing now, order touch records
 * by first time, make random ids, and pass text to the log output. isFullFace and getFullFace
 * apply the same tests in the same order: the first returns a boolean, the second a text naming
 * the first failed test.
 */
package cn.renleno.www.player.face.arcface;

import android.graphics.Rect;

import cn.renleno.www.models.programplaymodel.ProgramChildNode;
import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.player.face.arcface.model.AdPlayingModel;
import cn.renleno.www.player.face.arcface.model.FaceAdTouchModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.PlayStatusManager;
import cn.renleno.www.player.service.routines.SyncGroupRoutine;
import cn.renleno.www.serialization.GSONHelper;

import com.arcsoft.face.Face3DAngle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 工具类
 */
public class FaceArcUtil {

    /**
     * The absolute yaw may reach 30 and the absolute pitch 15. Roll has no limit.
     */
    private static final int MAX_ANGLE_X = 30;
    private static final int MAX_ANGLE_Y = 15;
    /**
     * 防止过度旋转导致不一致
     * @param faceRect 矩形
     * @param angle3D 3D
     * @return 结果
     */
    public static boolean isFullFace(Rect faceRect, Face3DAngle angle3D, int weight, int height){

        boolean result = false;

        int pyl = 0;

        // The rectangle must lie within 0 to weight horizontally and 0 to height vertically,
        // because pyl is 0. A box with right 641 in a frame where weight is 640 fails.
        if(faceRect.left < pyl){
            return result;
        }
        if(faceRect.top < pyl){
            return result;
        }
        if(faceRect.right > weight+pyl){
            return result;
        }
        if(faceRect.bottom > height+pyl){
            return result;
        }

        // Rejects a missing angle, a nonzero status, and the all-zero triple, which is taken as no
        // reading.
        if(angle3D == null || angle3D.getStatus() != 0
                || (angle3D.getPitch()==0.0f && angle3D.getRoll()==0.0f && angle3D.getYaw()==0.0f)){
            return result;
        }

        // Example: yaw -25 with pitch 12 passes, while pitch 16 fails.
        if(Math.abs(angle3D.getYaw())>MAX_ANGLE_X){
            return result;
        }
        if(Math.abs(angle3D.getPitch())>MAX_ANGLE_Y){
            return result;
        }

        result = true;
        return result;
    }

    /**
     * 防止过度旋转导致不一致
     * @param faceRect 矩形
     * @param angle3D 3D
     * @return 结果
     */
    public static String getFullFace(Rect faceRect, Face3DAngle angle3D, int weight, int height){

        // Each failure returns its own text: suffixes 1 to 4 mark the left, top, right and bottom
        // edge, then come the unreliable-data and angle cases. The string true means every check
        // passed.
        String result = "超出边界";

        int pyl = 0;

        if(faceRect.left < pyl){
            return result+"1";
        }
        if(faceRect.top < pyl){
            return result+"2";
        }
        if(faceRect.right > weight+pyl){
            return result+"3";
        }
        if(faceRect.bottom > height+pyl){
            return result+"4";
        }

        if(angle3D == null || angle3D.getStatus() != 0
                || (angle3D.getPitch()==0.0f && angle3D.getRoll()==0.0f && angle3D.getYaw()==0.0f)){
            return "数据不可靠";
        }

        if(Math.abs(angle3D.getYaw())>MAX_ANGLE_X){
            return "角度过大";
        }
        if(Math.abs(angle3D.getPitch())>MAX_ANGLE_Y){
            return "角度过大";
        }

        result = "true";
        return result;
    }

    /**
     * 获取当前播放节目单的所有ADview
     * @return
     */
    public static ArrayList<AdPlayingModel> getProgramPlaying(){
        ArrayList<AdPlayingModel> adPlayingList = new ArrayList<>();
        PlayStatusManager playStatusManager =
                (PlayStatusManager) ManagerProvider.getManager(ManagerProvider.PLAYSTATUSMANAGER);
        // The play status is stored as JSON and parsed again on each call. A null model or a null
        // child list gives an empty result.
        ProgramPlayStatusModel programPlayStatusModel =
                GSONHelper.getInstance().fromJson(playStatusManager.getProgramPlayStatusModel(),
                        ProgramPlayStatusModel.class);
        if (programPlayStatusModel == null) {
            return adPlayingList;
        }
        //获取数据，区分类型
        ArrayList<ProgramChildNode> programChildNodeList = programPlayStatusModel.getProgramChildNodes();
        if (programChildNodeList == null) {
            return adPlayingList;
        }
        for (ProgramChildNode programChildNode :
                programChildNodeList) {
            if (programChildNode == null) {
                continue;
            }
            //循环
            for (ProgramChildNodeAttr programChildNodeAttr :
                    programChildNode.getProgramChildNodeAttrs()) {
                // Collects only attributes whose status text is PLAYING, inside nodes whose
                // typename is adarea in any letter case.
                if(programChildNodeAttr.getStatus().toString().equals("PLAYING")){
                    //正在播放中
                    AdPlayingModel adPlayingModel = new AdPlayingModel();
                    adPlayingModel.setItemType(programChildNode.getTypename());
                    adPlayingModel.setItemSrc(programChildNodeAttr.getSrc());

                    if ("adarea".equalsIgnoreCase(adPlayingModel.getItemType())) {
                        adPlayingList.add(adPlayingModel);
                    }
                }
            }
        }
        return adPlayingList;
    }

    /**
     * 是否相同的节目
     * @param id1
     * @param id2
     * @return
     */
    public static boolean isSamePlayingProgram(String id1, String id2){
        // The comparison ignores case. id1 must be non-null; a null id2 gives false.
        return id1.equalsIgnoreCase(id2);
    }

    //自定义比较器-升序
    public static void sort(List<FaceAdTouchModel> faceAdTouchModelList){
        // Sorts in place, in ascending order of firstTime. Comparing the values instead of
        // subtracting them keeps the sign right for large values.
        Collections.sort(faceAdTouchModelList, new Comparator<FaceAdTouchModel>() {
            @Override
            public int compare(FaceAdTouchModel touch1, FaceAdTouchModel touch2) {
                //升序
                return touch1.getFirstTime() > touch2.getFirstTime() ?
                        1 : (touch1.getFirstTime() < touch2.getFirstTime() ? -1 : 0);
            }
        });
    }

    //generate
    public static String getOneId(){
        // Returns a new random UUID string on each call. FaceArcReco uses it as the count id.
        return String.valueOf(UUID.randomUUID());
    }

    /**
     * 打印数据到文本
     * @param logStr
     */
    public static void output(String logStr){
        // Hands the text to SyncGroupRoutine.outputLog unchanged.
        SyncGroupRoutine.outputLog(logStr);
    }

}
