/*
 * Adapts a face engine singleton (FaceArcReco) to the FaceHelper interface, turning FaceRecoImage
 * frames into lists of FaceRecoPerson results. The recognition path runs face detection, then
 * optionally feature extraction, then either a one-to-one comparison against a single registered
 * id or a one-to-many search. The library path takes JSON payloads, strips their whitespace,
 * parses them into FaceGetRegisterModel, decodes the hex features and registers or deletes ids
 * while holding FaceUtil.RECOFACE_SYN_LOCK. Call init first: every engine call goes through the
 * faceArcReco field, which only init assigns.
 */
package cn.renleno.www.player.face.arcface;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.face.BytesHexStrTranslate;
import cn.renleno.www.player.face.FaceGetRegisterModel;
import cn.renleno.www.player.face.FaceHelper;
import cn.renleno.www.player.face.FaceRegisterModel;
import cn.renleno.www.player.face.FaceUtil;
import cn.renleno.www.player.face.arcface.model.FaceRecoResultInfo;
import cn.renleno.www.player.face.arcface.model.FaceRegisterInfo;
import cn.renleno.www.player.face.engine.FaceRecoImage;
import cn.renleno.www.player.face.engine.FaceRecoPerson;
import cn.renleno.www.serialization.GSONHelper;

import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArcFaceHelper extends FaceHelper {
    private static ArcFaceHelper arcFaceHelper = null;

    private ArcFaceHelper() {

    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static ArcFaceHelper getInstance() {
        if (arcFaceHelper == null) {
            synchronized (FaceArcReco.class) {
                if (arcFaceHelper == null) {
                    arcFaceHelper = new ArcFaceHelper();
                }
            }
        }
        return arcFaceHelper;
    }

    private FaceArcReco faceArcReco;
    /**
     * Holds the result of the last init. unInit clears it before releasing the engine.
     */
    private boolean isInit;

    @Override
    public boolean init(Context context) {
        faceArcReco = FaceArcReco.getInstance();
        isInit = faceArcReco.init(context);
        return isInit;
    }

    @Override
    public boolean unInit() {
        isInit = false;
        return faceArcReco.unInit();
    }

    @Override
    public ArrayList<FaceRecoPerson> faceRecoOne(FaceRecoImage input, String faceId, Object... objects) {
        ArrayList<FaceRecoPerson> faceRecoPersonList = new ArrayList<>();
        List<FaceInfo> faceInfoList = new ArrayList<>();
        // Every detection and extraction call in this class passes the same value 2050.
        faceArcReco.detectFaces(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfoList);
        for (int i = 0; i < faceInfoList.size(); i++) {
            FaceInfo faceInfo = faceInfoList.get(i);
            FaceFeature feature = new FaceFeature();
            faceArcReco.extractFaceFeature(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfo, feature);
            float similar = faceArcReco.faceRecoOne(feature, faceId);
            FaceRecoPerson faceRecoPerson = new FaceRecoPerson(faceId, similar, faceInfo.getRect());
            faceRecoPersonList.add(faceRecoPerson);
        }
        return faceRecoPersonList;
    }

    @Override
    public boolean deleteByFaceId(String faceId) {
        return faceArcReco.deleteByName(faceId);
    }

    @Override
    public int faceRegisterAutoDelete(String faceId, FaceRecoPerson faceRecoPerson) {
        return faceRegister(faceId, faceRecoPerson);
    }

    @Override
    public ArrayList<FaceRecoPerson> getDataBasePersonFaces(String faceId) {
        FaceRegisterInfo registerInfo = faceArcReco.getFaceRegisterInfoByFaceId(faceId);
        ArrayList<FaceRecoPerson> faceRecoPersonList = faceRegisterInfoToFaceRecoPersonList(registerInfo);
        return faceRecoPersonList;
    }

    @Override
    public ArrayList<FaceRecoPerson> detectFaces(FaceRecoImage input, Object... objects) {
        ArrayList<FaceRecoPerson> faceRecoPersonList = new ArrayList<>();
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceArcReco.detectFaces(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfoList);
        if (code == 0 && faceInfoList.size() != 0) {
            for (int i = 0; i < faceInfoList.size(); i++) {
                FaceInfo faceInfo = faceInfoList.get(i);
                Log.d("fch333", "faceId: " + faceInfo.getFaceId());
                FaceFeature feature = new FaceFeature();
                code = faceArcReco.extractFaceFeature(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfo, feature);
                if (code == 0 && feature.getFeatureData() != null) {
                    FaceRecoPerson faceRecoPerson = new FaceRecoPerson(feature.getFeatureData(), faceInfo.getRect());
                    // Stores the engine's int face id as text. faceReco copies it onto each search
                    // hit, so results can be matched back to this detection.
                    faceRecoPerson.setTrackId("" + faceInfo.getFaceId());
                    faceRecoPersonList.add(faceRecoPerson);
                }
            }
        } else {
            faceRecoPersonList = null;
        }
        return faceRecoPersonList;
    }

    @Override
    public ArrayList<FaceRecoPerson> detectFaceOneMaxRect(FaceRecoImage input, Object... objects) {
        ArrayList<FaceRecoPerson> faceRecoPersonList = new ArrayList<>();
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceArcReco.detectFaces(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfoList);
        if (code == 0 && faceInfoList.size() != 0) {
            FaceInfo faceInfo = getMaxFace(faceInfoList);
            Log.d("fch333", "faceId: " + faceInfo.getFaceId() + "__" + faceInfo.getOrient());
            FaceFeature feature = new FaceFeature();
            code = faceArcReco.extractFaceFeature(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfo, feature);
            if (code == 0 && feature.getFeatureData() != null) {
                FaceRecoPerson faceRecoPerson = new FaceRecoPerson(feature.getFeatureData(), faceInfo.getRect());
                faceRecoPerson.setTrackId("" + faceInfo.getFaceId());
                faceRecoPersonList.add(faceRecoPerson);
            }
        } else {
            faceRecoPersonList = null;
        }
        return faceRecoPersonList;
    }

    /**
     * The first face seeds the maximum, and a later face replaces it only when its area is
     * strictly larger. For areas 100, 400, 400 the second face wins. Returns null only for an
     * empty list, and callers check the size first.
     */
    private FaceInfo getMaxFace(List<FaceInfo> faceInfoList) {
        FaceInfo faceInfo = null;
        for (FaceInfo fi : faceInfoList) {
            if (faceInfo == null) {
                faceInfo = fi;
            }
            if (compareRect(fi.getRect(), faceInfo.getRect()) == 1) {
                faceInfo = fi;
            }
        }
        return faceInfo;
    }

    /**
     * Returns 1, 0 or -1 by comparing width*height. For example, 20x30=600 against 25x25=625 gives
     * -1.
     */
    private int compareRect(Rect r1, Rect r2) {
        return r1.width() * r1.height() > r2.width() * r2.height() ? 1 : (r1.width() * r1.height() == r2.width() * r2.height() ? 0 : -1);
    }

    @Override
    public ArrayList<FaceRecoPerson> detectFacesNoFeature(FaceRecoImage input, Object... objects) {
        long s = System.currentTimeMillis();
        ArrayList<FaceRecoPerson> faceRecoPersonList = new ArrayList<>();
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceArcReco.detectFaces(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfoList);
        if (code == 0 && faceInfoList.size() != 0) {
            for (int i = 0; i < faceInfoList.size(); i++) {
                FaceInfo faceInfo = faceInfoList.get(i);
                FaceRecoPerson faceRecoPerson = new FaceRecoPerson(null, faceInfo.getRect());
                faceRecoPersonList.add(faceRecoPerson);
            }
        } else {
            faceRecoPersonList = null;
        }
        return faceRecoPersonList;
    }

    @Override
    public ArrayList<FaceRecoPerson> detectFacesNoFeatureMaxOne(FaceRecoImage input, Object... objects) {
        long s = System.currentTimeMillis();
        ArrayList<FaceRecoPerson> faceRecoPersonList = new ArrayList<>();
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceArcReco.detectFaces(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfoList);
        if (code == 0 && faceInfoList.size() != 0) {
            FaceInfo faceInfo = getMaxFace(faceInfoList);
            FaceRecoPerson faceRecoPerson = new FaceRecoPerson(null, faceInfo.getRect());
            faceRecoPersonList.add(faceRecoPerson);
        } else {
            faceRecoPersonList = null;
        }
        return faceRecoPersonList;
    }

    @Override
    public ArrayList<FaceRecoPerson> faceReco(FaceRecoPerson person) {
        ArrayList<FaceRecoPerson> result;
        if (person == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            List<FaceRecoResultInfo> faceRecoResultInfoList = faceArcReco.faceReco(new FaceFeature(person.getFeature()), 0.3f);
            for (FaceRecoResultInfo faceRecoResultInfo : faceRecoResultInfoList) {
                FaceRecoPerson faceRecoPerson = new FaceRecoPerson(faceRecoResultInfo.getFaceId(), faceRecoResultInfo.getSimilar(), person.getFaceRect());
                faceRecoPerson.setTrackId(person.getTrackId());
                result.add(faceRecoPerson);
            }
        }
        return result;
    }

    /**
     * Detects and extracts like detectFaces, but sets no track ids. It then runs a 0.3-threshold
     * search per person. The returned list holds only the detected features and rects.
     */
    public ArrayList<FaceRecoPerson> detectRecoFaces(FaceRecoImage input, boolean single, Object... objects) {
        ArrayList<FaceRecoPerson> faceRecoPersonList = new ArrayList<>();
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceArcReco.detectFaces(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfoList);
        if (code == 0 && faceInfoList.size() != 0) {
            for (int i = 0; i < faceInfoList.size(); i++) {
                FaceInfo faceInfo = faceInfoList.get(i);
                FaceFeature feature = new FaceFeature();
                code = faceArcReco.extractFaceFeature(input.getImageData(), input.getWidth(), input.getHeight(), 2050, faceInfo, feature);
                if (code == 0 && feature.getFeatureData() != null) {
                    FaceRecoPerson faceRecoPerson = new FaceRecoPerson(feature.getFeatureData(), faceInfo.getRect());
                    faceRecoPersonList.add(faceRecoPerson);
                }
            }
            for (FaceRecoPerson person : faceRecoPersonList) {
                List<FaceRecoResultInfo> faceRecoResultInfos = faceArcReco.faceReco(new FaceFeature(person.getFeature()), 0.3f);
                // The loop stops after the first search when single is true or when that search
                // returns null.
                if (faceRecoResultInfos != null && !single) {
                    for (FaceRecoResultInfo frri : faceRecoResultInfos) {
                    }
                } else {
                    break;
                }
            }
        } else {
            faceRecoPersonList = null;
        }
        return faceRecoPersonList;
    }

    /**
     * Wraps the conversion so that an unknown id gives an empty list instead of null.
     */
    private ArrayList<FaceRecoPerson> faceRegisterInfoToFaceRecoPersonList(FaceRegisterInfo registerInfo) {
        ArrayList<FaceRecoPerson> faceRecoPersonArrayList = new ArrayList<>();
        FaceRecoPerson faceRecoPerson = registerInfoToFaceRecoPerson(registerInfo);
        if (faceRecoPerson != null) {
            faceRecoPersonArrayList.add(faceRecoPerson);
        }
        return faceRecoPersonArrayList;
    }

    /**
     * Copies only the id and the feature. Similarity and rect keep their default values.
     */
    private FaceRecoPerson registerInfoToFaceRecoPerson(FaceRegisterInfo registerInfo) {
        FaceRecoPerson faceRecoPerson;
        if (registerInfo == null) {
            faceRecoPerson = null;
        } else {
            faceRecoPerson = new FaceRecoPerson();
            faceRecoPerson.faceId = (registerInfo.getFaceId());
            faceRecoPerson.feature = (registerInfo.getFeatureData());
        }
        return faceRecoPerson;
    }

    /**
     * Returns -3 when the id already exists, 0 when the engine registers it and 1 when
     * registration fails.
     */
    private int faceRegister(String faceId, FaceRecoPerson faceRecoPerson) {
        int i;
        if (faceArcReco.getFaceRegisterInfoByFaceId(faceId) != null) {
            i = -3;
        } else {
            boolean result = faceArcReco.register(faceRecoPerson.getFeature(), faceId);
            i = result ? 0 : 1;
        }
        return i;
    }

    @Override
    public boolean hasFaceId(String faceId) {
        return faceArcReco.getFaceRegisterInfoByFaceId(faceId) != null;
    }

    @Override
    public FaceRecoImage newFaceRecoImage(byte[] imageData, int width, int height) {
        return new FaceRecoImage(imageData, width, height, 0);
    }

    @Override
    public String toJson(String id, byte[] feature) {
        FaceRegisterModel faceModle = new FaceRegisterModel();
        ArrayList<FaceRegisterModel.EbFacedatabaseModel_faceData1s> ebFacedatabaseModel_faceData1s = new ArrayList<>();

        String cardId = id;
        ArrayList<FaceRegisterModel.EbFacedatabaseModel_faceData1s.EbFacedatabaseModel_faceData2s> ebFacedatabaseModel_faceData2s = new ArrayList<>();

        FaceRegisterModel.EbFacedatabaseModel_faceData1s.EbFacedatabaseModel_faceData2s modle = new FaceRegisterModel.EbFacedatabaseModel_faceData1s.EbFacedatabaseModel_faceData2s();
        modle.setFeature(featureBytesToString(feature));
        modle.setFaceImageString("");
        ebFacedatabaseModel_faceData2s.add(modle);

        FaceRegisterModel.EbFacedatabaseModel_faceData1s ebFacedatabaseModel_faceData1sModel0 = new FaceRegisterModel.EbFacedatabaseModel_faceData1s();
        ebFacedatabaseModel_faceData1sModel0.setCardId(cardId);
        ebFacedatabaseModel_faceData1sModel0.setEbFacedatabaseModel_faceData2s(ebFacedatabaseModel_faceData2s);
        ebFacedatabaseModel_faceData1s.add(ebFacedatabaseModel_faceData1sModel0);

        faceModle.setEbFacedatabaseModel_faceData1s(ebFacedatabaseModel_faceData1s);

        Gson gson = new Gson();
        String content = gson.toJson(faceModle);
        return content;
    }

    @Override
    public String registerByCardId2(String json) {
        String message="签到失败";
        try {
            // Tabs, CRLF pairs and spaces are removed everywhere, including inside string values,
            // so "card 01" becomes "card01" before parsing.
            String s= json.replace("\t", "").replace("\r\n", "").replace(" ", "");
            FaceGetRegisterModel modle= GSONHelper.getInstance().fromJson(s,FaceGetRegisterModel.class);
            if(!modle.isFirst()){
                message = modle.getThird();
            }else{
                FaceGetRegisterModel.PersonGetFaceModel personGetFaceModel = modle.getSecond().get(0);
                String fsString = personGetFaceModel.getFeature();
                byte[] flag = "-".getBytes("utf-8");
                byte[] fs = featureToBytes(fsString);
                String id = personGetFaceModel.getCardId();
                // fs is a byte[], so this resolves to the private overload. That overload
                // registers directly, with no existence check and no prior delete.
                int registerResult = faceRegisterAutoDelete(id, fs);
                if(registerResult==0) message="true";
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return message;
    }

    public List<String> getAllFaceId() {
        // synchronizeFace calls remove on this list, so the list must be mutable.
        return FaceArcReco.getInstance().getAllFaceId();
    }

    /*
     * @return 0 成功 1 注册失败
     * */
    private int faceRegisterAutoDelete(String name, byte[] feature) {
        // Unlike faceRegister, this makes no existence check. Callers that need a replace delete
        // the id first, as register does for action type 1.
        boolean result = FaceArcReco.getInstance().register(feature, name);
        int registerResult;
        if (result) {
            registerResult = 0;
        } else {
            registerResult = 1;
        }
        return registerResult;
    }

    @Override
    public ArrayList<String> register(String json) {
        ArrayList<String> cardIds = new ArrayList<>();
        try {
            String s = json.replace("\t", "").replace("\r\n", "").replace(" ", "");
            FaceGetRegisterModel modle = GSONHelper.getInstance().fromJson(s, FaceGetRegisterModel.class);
            // The whole batch runs under FaceUtil.RECOFACE_SYN_LOCK, so other code taking that
            // lock waits until every item is processed.
            synchronized (FaceUtil.RECOFACE_SYN_LOCK) {
                for (FaceGetRegisterModel.PersonGetFaceModel personGetFaceModel : modle.getSecond()) {
                    try {
                        if (personGetFaceModel.getActionType() == 1) {
                            String fsString = personGetFaceModel.getFeature();
                            byte[] fs = featureToBytes(fsString);
                            String id = personGetFaceModel.getCardId();
                            deleteByFaceId(id);
                            int registerResult = faceRegisterAutoDelete(id, fs);
                            if (registerResult == 0) {
                                cardIds.add(id);
                            }
                        } else if (personGetFaceModel.getActionType() == 2) {
                            String id = personGetFaceModel.getCardId();
                            deleteByFaceId(id);
                            cardIds.add(id);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardIds;
    }

    @Override
    public ArrayList<String> synchronizeFace(String json) {
        ArrayList<String> cardIds = new ArrayList<>();
        try {
            String s = json.replace("\t", "").replace("\r\n", "").replace(" ", "");
            FaceGetRegisterModel modle = GSONHelper.getInstance().fromJson(s, FaceGetRegisterModel.class);
            if (modle != null && modle.isFirst()) {
                // The snapshot is taken before the lock. Matched ids are removed from it, so
                // afterwards it holds only the ids to delete.
                List<String> allFaceIdList = getAllFaceId();
                synchronized (FaceUtil.RECOFACE_SYN_LOCK) {
                    for (FaceGetRegisterModel.PersonGetFaceModel personGetFaceModel : modle.getSecond()) {
                        try {
                            String faceId = personGetFaceModel.getCardId();
                            // Entries with an empty or null card id are skipped, so they never
                            // protect a local id from deletion.
                            if (!TextUtils.isEmpty(faceId)) {
                                if (isEqualInList(faceId, allFaceIdList)) {
                                    allFaceIdList.remove(faceId);
                                } else {
                                    String fsString = personGetFaceModel.getFeature();
                                    byte[] fs = featureToBytes(fsString);
                                    // A new id whose registration fails was never in the snapshot,
                                    // so the cleanup loop below does not touch it.
                                    int registerResult = faceRegisterAutoDelete(faceId, fs);
                                    if (registerResult == 0) {
                                        cardIds.add(faceId);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    // ids left in the list are no longer on the server side
                    for (int i = 0; i < allFaceIdList.size(); i++) {
                        FaceArcUtil.output("deleteFaceId: " + allFaceIdList.get(i));
                        deleteByFaceId(allFaceIdList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardIds;
    }

    /**
     * Linear scan with equals. Returns false when either the string or the list is null.
     */
    private boolean isEqualInList(String s, List<String> list) {
        boolean z = false;
        if (list != null && s != null) {
            for (String listString : list) {
                if (s.equals(listString)) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    private static final String CHARSET_NAME = "utf-8";

    /**
     * Parses a bracketed, comma-separated list of signed decimal bytes: "[1,-2,3]" gives {1,-2,3}.
     * The first value that fails Byte.parseByte ends parsing and keeps the bytes read so far, so
     * "[1,-2,x,4]" gives {1,-2}. A value outside -128..127 also stops it.
     */
    private byte[] featureToBytesOld(String feature) {
        String[] fsStirngs = feature.replace("[", "").replace("]", "").split(",");
        List<String> fss = Arrays.asList(fsStirngs);
        ArrayList<Byte> flist = new ArrayList<>();
        try {
            for (String s : fss) {
                flist.add(Byte.parseByte(s));
            }
        } catch (Exception e) {

        }
        byte[] fs = new byte[flist.size()];
        for (int i = 0; i < fs.length; i++) {
            fs[i] = flist.get(i);
        }
        return fs;
    }

    /**
     * Produces the List.toString form, such as "[1, -2, 3]", with a space after each comma.
     */
    private String featureBytesToStringOld(byte[] feature) {
        ArrayList<Byte> featureList = new ArrayList<>();
        for (byte f : feature) {
            featureList.add(f);
        }
        return featureList.toString();
    }

    /**
     * Decodes the hex feature strings carried in incoming JSON.
     */
    private byte[] featureToBytes(String feature) {
        return BytesHexStrTranslate.HextoBytes(feature);
    }

    /**
     * Hex-encodes a feature for toJson, the outgoing counterpart of featureToBytes.
     */
    private String featureBytesToString(byte[] feature) {
        return BytesHexStrTranslate.bytesToHex3(feature);
    }

}
