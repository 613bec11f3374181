/*
 * Keeps one shared ArcSoft FaceEngine and an in-memory face library that is mirrored in SQLite
 * through FaceRegisterInfoHelper. It answers detection, attribute and matching requests against
 * them. init must run first: it activates and initializes the engine, then loads the rows with
 * status 0 and trims the library to MAX_FACE_NUMBER, deleting the surplus rows from the database.
 * Registration, update and deletion change the list and the database together. faceReco and
 * faceRecoOne compare a probe feature with the stored feature bytes. The engine and the list are
 * static fields, so every caller of getInstance works on the same state.
 */
package cn.renleno.www.player.face.arcface;

import android.content.Context;
import android.util.Log;

import cn.renleno.www.player.face.arcface.model.FaceRecoResultInfo;
import cn.renleno.www.player.face.arcface.model.FaceRegisterInfo;
import cn.renleno.www.player.face.arcface.model.FaceTotalInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

import com.arcsoft.face.AgeInfo;
import com.arcsoft.face.Face3DAngle;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.GenderInfo;
import com.arcsoft.face.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceArcReco {
    private FaceArcReco() {}
    private static FaceArcReco faceArcReco = null;
    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from building two instances.
     */
    public static FaceArcReco getInstance(){
        if(faceArcReco == null){
            synchronized(FaceArcReco.class){
                if(faceArcReco == null){
                    faceArcReco = new FaceArcReco();
                }
            }
        }
        return faceArcReco;
    }

    private static final String TAG = "FaceArcReco";
    private Context context;
    private static final int MAX_FACE_NUMBER = 2000;//最大识别脸数
    private static final float REMOVAL_THRESHOLD = 0.7f;//删除阈值
    //年龄 | 性别 | 3D角度
    private static final int PROCESS_MASK = 56;

    /**
     * Assigned in initFaceEngine, so init must run before any method that uses the engine.
     */
    private static FaceEngine faceEngine = null;//识别引擎
    /**
     * Holds entries whose status was 0 at load time, plus entries added later. Its order decides
     * which entries the size limit drops, front first.
     */
    private static List<FaceRegisterInfo> faceRegisterInfoList;//人脸库

    /**
     * 初始化
     * @param context
     * @return
     */
    public boolean init(Context context){
        this.context = context;
        //引擎
        boolean finit = initFaceEngine(context);

        //人脸库
        initFaceList(context);
        // The result reflects only engine initialization. The face library is loaded even when the
        // engine failed to initialize.
        return finit;
    }

    /**
     * 销毁
     * @return
     */
    public boolean unInit(){
        // Releases the engine only. The loaded face list stays in memory.
        faceEngine.unInit();
        return true;
    }

    /**
     * 初始化引擎
     * @param context
     * @return
     */
    private boolean initFaceEngine(Context context) {

        faceEngine = new FaceEngine();
        // The configuration supplies the detection scale that is passed to faceEngine.init below.
        ConfigurationManager configurationManager = (
                (ConfigurationManager)ManagerProvider.getManager(2));

        //激活
        int activeCode = faceEngine.active(context, "YOUR_ARCFACE_APP_ID", "YOUR_ARCFACE_SDK_KEY");
        //初始化：检测、识别、年龄、性别、3D角度
        int afCode = faceEngine.init(context, 0L, configurationManager.getFaceEngineScale(),
                16, 20, 61);

        VersionInfo versionInfo = new VersionInfo();
        faceEngine.getVersion(versionInfo);

        //激活打点
        if (activeCode != 0 && afCode != 0) {
            // Failure, with the activation code, is reported only when both activation and
            // initialization returned nonzero. Every other combination is reported as 0.
            ActiveUtil.activeOr(context, 1, "" + activeCode);
        } else {
            ActiveUtil.activeOr(context, 0, "" + activeCode);
        }

        // Success depends on init alone, so a nonzero activation code followed by a successful
        // init still returns true.
        return afCode == 0;
    }

    /**
     * 加载人脸库，剔除过多的数据
     * @param context
     */
    private void initFaceList(Context context){
        // Locks the instance while the static list is rebuilt from the database.
        synchronized (this) {
            //数据库初始
            FaceRegisterInfoHelper.init(context);
            //读出来
            List<FaceRegisterInfo> faceRegisterInfos = FaceRegisterInfoHelper.selectAll();
            //加入到list
            faceRegisterInfoList = new ArrayList<>();
            // Rows with another status stay in the database but are not loaded, so recognition,
            // lookups and counts never see them.
            for(FaceRegisterInfo faceRegisterInfo:faceRegisterInfos){
                if(faceRegisterInfo != null && faceRegisterInfo.getStatus() == 0){
                    faceRegisterInfoList.add(faceRegisterInfo);
                }
            }
            //控制数据库总数
            if (faceRegisterInfoList.size() > MAX_FACE_NUMBER) {
                //移除
                for (FaceRegisterInfo faceRegisterInfo:
                        faceRegisterInfoList.subList(0, faceRegisterInfoList.size() - MAX_FACE_NUMBER)) {
                    // With 2005 loaded entries, the first 5 in the order selectAll returned them
                    // are deleted from the database. The list then becomes indices 5 to 2004, a
                    // subList view whose later adds and removes write through to the loaded list.
                    FaceRegisterInfoHelper.deleteDataByFaceId(faceRegisterInfo.getFaceId());
                }
                //重新赋值
                faceRegisterInfoList = faceRegisterInfoList.subList(
                        faceRegisterInfoList.size() - MAX_FACE_NUMBER, faceRegisterInfoList.size());
            }
            return;
        }
    }

    /**
     * 删除相似帧
     */
    private void deleteSimilarFaceList(){
        //比较删除掉相似度过高的人脸
        List<FaceRegisterInfo> deleteList = new ArrayList<>();
        for(int i = 0;i < faceRegisterInfoList.size(); i++){
            FaceRegisterInfo faceRegisterInfoI = faceRegisterInfoList.get(i);
            for(int j=i+1;j < faceRegisterInfoList.size(); j++){
                FaceSimilar faceSimilar = new FaceSimilar();
                faceEngine.compareFaceFeature(
                        new FaceFeature(faceRegisterInfoI.getFeatureData()),
                        new FaceFeature(faceRegisterInfoList.get(j).getFeatureData()), faceSimilar);
                if(faceSimilar.getScore()>0.3f){
                    Log.d("fchsql", "faceSimilar : "+i+"_"+j+"_"+faceSimilar.getScore());
                }
                if(faceSimilar.getScore() >= REMOVAL_THRESHOLD){
                    //相似 剔除
                    if(deleteList.contains(faceRegisterInfoList.get(j))){
                        continue;
                    }
                    deleteList.add(faceRegisterInfoList.get(j));
                }
            }
        }
        Log.d("fchsql", "deleteList : "+deleteList.size());
    }

    /**
     * 获取录入人脸的数量
     * @param context
     * @return
     */
    public int getFaceNumber(Context context) {
        // Counts only the loaded library, not the database rows.
        return faceRegisterInfoList.size();
    }

    /**
     * 清除所有人脸
     * @param context
     * @return
     */
    public int clearAllFaces(Context context) {
        //TODO
        return 0;
    }

    /**
     * 获取id
     * @return
     */
    public List<String> getAllFaceId(){
        // Ids come out in library order; the result is an empty list when no faces are loaded.
        ArrayList<String> idInfoList = new ArrayList<>();
        for (int i = 0; i < faceRegisterInfoList.size(); i++) {
            idInfoList.add(faceRegisterInfoList.get(i).getFaceId());
        }
        return idInfoList;
    }

    /**
     * 注册人脸
     * @param faceFeatureData
     * @param registerName
     * @return
     */
    public boolean register(byte[] faceFeatureData, String registerName){
        // Delegates with status 0 and the shared list. It returns true even when the delegate
        // refused a null name.
        register(faceFeatureData, registerName, 0, faceRegisterInfoList);
        //控制单独列表个数
        while (faceRegisterInfoList.size() > MAX_FACE_NUMBER){
            // Drops from the front of the list. Only memory is trimmed here; the database rows are
            // left for initFaceList to trim on the next load.
            faceRegisterInfoList.remove(0);
        }
        return true;
    }

    /**
     * 更新
     * @param faceFeatureData
     * @param registerName
     * @param status
     * @return
     */
    public boolean updataRegister(byte[] faceFeatureData, String registerName, int status){
        // The registerName argument is matched against faceId. No entry is created when none
        // matches; false is returned instead.
        return updataRegister(faceFeatureData, registerName, status, faceRegisterInfoList);
    }

    /**
     * 根据id删除
     * @param faceId
     * @return
     */
    public boolean deleteByName(String faceId) {
        return deleteByName(faceId, faceRegisterInfoList);
    }

    /**
     * 人脸识别
     * @param faceFeature1
     * @param threshold
     * @return
     */
    public List<FaceRecoResultInfo> faceReco(FaceFeature faceFeature1, float threshold){
        return faceReco(faceFeature1, threshold, faceRegisterInfoList);
    }

    /**
     * 通过id获取对象
     * @param faceId
     * @return
     */
    public FaceRegisterInfo getFaceRegisterInfoByFaceId(String faceId){
        return getFaceRegisterInfoByFaceId(faceId, faceRegisterInfoList);
    }

    /**
     * id相似度
     * @param faceId
     * @param faceFeature
     * @return
     */
    public float faceRecoOne(FaceFeature faceFeature, String faceId){
        float result = 0;
        // Works through getFaceRegisterInfoByFaceId, so a null id or an unknown id both lead to
        // the 0 result.
        FaceRegisterInfo faceRegisterInfo = getFaceRegisterInfoByFaceId(faceId);
        if(faceRegisterInfo != null && faceRegisterInfo.getFeatureData() != null){
            FaceFeature faceFeature2 = new FaceFeature(faceRegisterInfo.getFeatureData());
            result = compareFaceFeature(faceFeature, faceFeature2);
        }
        // 0 comes back when the id is unknown, the entry has no feature data, or the engine
        // comparison fails, so a 0 can also mean not found.
        return result;
    }

    //------------------------------ private ----------------------------------------------//

    /**
     * 注册人脸
     * @param faceFeatureData
     * @param registerName
     * @return
     */
    private boolean register(byte[] faceFeatureData, String registerName, int status, List<FaceRegisterInfo> faceRegisterInfoList){
        if(registerName == null){
            return false;
        }else{
            //注册
            FaceRegisterInfo faceRegisterInfo = null;
            //查找之前是否存在这个人的人脸
            FaceRegisterInfo faceRegisterInfoTag = getFaceRegisterInfoByName(registerName,faceRegisterInfoList);
            // A face with the same id is replaced rather than duplicated. The old entry leaves
            // both the list and the database, and the new one is appended at the end, the position
            // trimmed last.
            if(faceRegisterInfoTag != null){
                //移除掉 再添加
                faceRegisterInfoList.remove(faceRegisterInfoTag);
                //数据库删除
                FaceRegisterInfoHelper.deleteDataByFaceId(registerName);
            }
            faceRegisterInfo =
                    new FaceRegisterInfo(registerName, faceFeatureData, System.currentTimeMillis());
            // Every registration gets a fresh random count id from FaceArcUtil.getOneId, even when
            // it replaces an existing face.
            faceRegisterInfo.setFaceCountId(FaceArcUtil.getOneId());
            faceRegisterInfo.setStatus(status);
            faceRegisterInfoList.add(faceRegisterInfo);
            // The database row is written after the list changes, from the same object, so the
            // stored time and status match the in-memory entry.
            FaceRegisterInfoHelper.insertSingleData(faceRegisterInfo);

            return true;
        }
    }

    /**
     * 更新
     * @param faceId
     * @return
     */
    private boolean updataRegister(byte[] faceFeatureData, String faceId, int status, List<FaceRegisterInfo> faceRegisterInfoList){
        if(faceId == null){
            return false;
        }
        //获取
        FaceRegisterInfo faceRegisterInfo = null;
        //查找之前是否存在这个人的人脸
        faceRegisterInfo = getFaceRegisterInfoByName(faceId,faceRegisterInfoList);
        // Updates never insert: an unknown id returns false and changes nothing.
        if(faceRegisterInfo == null){
            return false;
        }
        //更新
        faceRegisterInfo.setRegisterTime(System.currentTimeMillis());
        // The time and count id are refreshed on every update, even when only the status changes.
        faceRegisterInfo.setFaceCountId(FaceArcUtil.getOneId());
        faceRegisterInfo.setStatus(status);
        //update
        if (faceFeatureData != null) {
            faceRegisterInfo.setFeatureData(faceFeatureData);
        }
        //更新数据库
        boolean updataFeature = faceFeatureData != null;
        FaceRegisterInfoHelper.updataData(faceRegisterInfo,updataFeature);
        return true;
    }

    /**
     * 根据id删除
     * @param faceId
     * @return
     */
    private boolean deleteByName(String faceId, List<FaceRegisterInfo> faceRegisterInfoList) {
        boolean hasId = false;
        for (FaceRegisterInfo faceRegisterInfoTag:faceRegisterInfoList) {
            // Only the first entry with this id is removed. When none matches, the method returns
            // false and touches neither the list nor the database.
            if(faceRegisterInfoTag.getFaceId().equals(faceId)){
                hasId = true;
                faceRegisterInfoList.remove(faceRegisterInfoTag);
                //数据库删除
                FaceRegisterInfoHelper.deleteDataByFaceId(faceId);
                // Leaving right after remove is required. Continuing a for-each over a list
                // changed inside it would throw ConcurrentModificationException on the next step.
                break;
            }
        }
        return hasId;
    }

    /**
     * 通过name查找到FaceRegisterInfo
     * @param registerName
     * @return
     */
    private FaceRegisterInfo getFaceRegisterInfoByName(String registerName, List<FaceRegisterInfo> faceRegisterInfoList){
        FaceRegisterInfo faceRegisterInfo = null;
        for (FaceRegisterInfo faceRegisterInfoTag:faceRegisterInfoList) {
            // Compares the stored faceId with the given name, and the first match wins. A null
            // name matches nothing and yields null.
            if(faceRegisterInfoTag.getFaceId().equals(registerName)){
                faceRegisterInfo = faceRegisterInfoTag;
                break;
            }
        }
        return faceRegisterInfo;
    }

    /**
     * 人脸识别
     * @param faceFeature1
     * @param threshold
     * @return
     */
    private List<FaceRecoResultInfo> faceReco(FaceFeature faceFeature1, float threshold, List<FaceRegisterInfo> faceRegisterInfoList){

        List<FaceRecoResultInfo> faceRecoResultInfoList = new ArrayList<>();

        for (int i = 0; i < faceRegisterInfoList.size(); i++) {
            FaceSimilar faceSimilar = new FaceSimilar();

            FaceFeature faceFeature2 = new FaceFeature(faceRegisterInfoList.get(i).getFeatureData());
            // Every library entry is compared with the probe, so the cost grows linearly with the
            // library size, up to MAX_FACE_NUMBER comparisons.
            int faceSimilarCode = faceEngine.compareFaceFeature(faceFeature1, faceFeature2,faceSimilar);

            if(faceSimilarCode != 0){
                Log.d("fchface","compareFaceFeaturecode : "+faceSimilarCode);
                // A failed comparison is logged and skipped instead of ending the scan.
                continue;
            }

            // The score must be strictly greater than the threshold. With a threshold of 0.8, a
            // score of 0.8 is left out and 0.81 is kept. Results follow library order, not score
            // order.
            if(faceSimilar.getScore() > threshold){
                faceRecoResultInfoList.add(new FaceRecoResultInfo("", faceRegisterInfoList.get(i), faceSimilar.getScore()));
            }
        }
        return faceRecoResultInfoList;
    }


    /**
     * 通过id获取对象
     * @param faceId
     * @return
     */
    private FaceRegisterInfo getFaceRegisterInfoByFaceId(String faceId, List<FaceRegisterInfo> faceRegisterInfoList){
        // A null list or a null id yields null without a scan.
        if(faceRegisterInfoList == null || faceId == null){
            return null;
        }
        for (FaceRegisterInfo faceRegisterInfo:faceRegisterInfoList) {
            if(faceRegisterInfo.getFaceId().equals(faceId)){
                return faceRegisterInfo;
            }
        }
        return null;
    }


    /**
     * 执行多种识别：年龄、性别、人脸3D角度
     * @param data
     * @param width
     * @param height
     * @param format
     * @param faceInfoList
     */
    public List<FaceTotalInfo> processInfo(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList){

        List<FaceTotalInfo> faceTotalInfoList = new ArrayList<>();

        // Age, gender and angle are fetched only when process succeeded. Otherwise all three lists
        // stay empty, and every face gets age -1, gender -1 and a null angle.
        int processCode = process(data, width, height, format, faceInfoList, PROCESS_MASK);
        int ageCode = -1;
        int genderCode = -1;

        List<AgeInfo> ageInfoList = new ArrayList<>();
        List<GenderInfo> genderInfoList = new ArrayList<>();
        List<Face3DAngle> face3DAngleList = new ArrayList<>();

        if (processCode == 0) {
            ageCode = faceEngine.getAge(ageInfoList);
            genderCode = faceEngine.getGender(genderInfoList);
            faceEngine.getFace3DAngle(face3DAngleList);
        }

        // Builds one result per input face, matched by index to the engine's lists. An index the
        // engine did not fill throws, is caught, and leaves the default value.
        for (int i = 0; i < faceInfoList.size(); i++) {
            int age = -1;
            int gender = -1;
            Face3DAngle face3DAngle = null;

            try {
                age = ageInfoList.get(i).getAge();
                // A nonzero code from getAge discards the value read, even when the list had an
                // entry.
                if(ageCode != 0){
                    age = -1;
                }
            } catch (Exception e) {
            }
            try {
                gender = genderInfoList.get(i).getGender();
                if(genderCode != 0){
                    gender = -1;
                }
            } catch (Exception e) {
                // A missing gender entry also clears age. With two faces, two ages and one gender,
                // the second face gets age -1 and gender -1.
                gender = -1;
                age = -1;
            }
            try {
                face3DAngle = face3DAngleList.get(i);
            } catch (Exception e) {
            }

            FaceTotalInfo faceTotalInfo = new FaceTotalInfo(age, gender, face3DAngle);

            faceTotalInfoList.add(faceTotalInfo);

        }

        return faceTotalInfoList;
    }

    /**
     * 人脸特征比较
     * @param faceFeature1
     * @param faceFeature2
     * @return
     */
    public float compareFaceFeature(FaceFeature faceFeature1, FaceFeature faceFeature2){
        FaceSimilar faceSimilar = new FaceSimilar();
        int faceSimilarCode = compareFaceFeature(faceFeature1, faceFeature2, faceSimilar);
        float score = 0;
        // Any nonzero engine code gives 0, which cannot be told apart from a real score of 0.
        if (faceSimilarCode == 0){
            score = faceSimilar.getScore();
        }
        return score;
    }


    //------------------------------人脸识别引擎--------------------------------------------------//

    //人脸检测，图像格式固定为NV21
    public synchronized int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList){

        // Runs under the instance lock, so concurrent detectFaces calls on the shared engine do
        // not overlap.
        int detectFacesCode = faceEngine.detectFaces(data,width,height,2050,faceInfoList);
        return detectFacesCode;
    }
    //人脸识别 定格
    private int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList, int combineMask){
        // processInfo reads age, gender and angle from the engine only after this call returns 0.
        return faceEngine.process(data,width,height,format,faceInfoList,combineMask);
    }
    //特征值比对
    private int compareFaceFeature(FaceFeature faceFeature1, FaceFeature faceFeature2, FaceSimilar faceSimilar){
        return faceEngine.compareFaceFeature(faceFeature1, faceFeature2, faceSimilar);
    }

    //提取人脸特征值
    public int extractFaceFeature(byte[] data,int width,int height, int format, FaceInfo faceInfo,FaceFeature faceFeature){
        // Fills faceFeature in place for one detected face. The returned code is the engine's own,
        // and the callers in this class treat 0 as success.
        return faceEngine.extractFaceFeature(data,width,height,format,faceInfo,faceFeature);
    }

}
