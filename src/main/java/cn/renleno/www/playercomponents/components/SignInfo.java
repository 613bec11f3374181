/*
 * Shows sign-in information for recognized faces and uploads each new student's check-in to a
 * server. Recognized faces arrive through changeData and are merged by student id into a
 * ten-second window. When that window changes, one face is picked, given a name by a blocking
 * lookup, posted to the handler for display and then uploaded. Upload results are written into
 * noUpLoadSignMap from OkHttp's callback threads. RESULT_SUCCESS or RESULT_ERROR messages then
 * make the handler copy those results onto the shown faces and refresh the list view, and the same
 * map keeps a student from being uploaded again while they stay in the shown list.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.models.face.FacePersonModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.models.student.StudentSignResultModel;
import cn.renleno.www.playercomponents.components.util.SignInfoRecyclerView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.FaceViewUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lifecycle follows the element player: play shows the view, stop hides it and makes doDraw skip
 * drawing, pause only records the state, and release drops queued messages and child views.
 */
public class SignInfo extends BaseElementView {
    /**
     * Faces recognized within the last ten seconds, with at most one per student id as kept by
     * changeData; it is read and written without locking.
     */
    ArrayList<FacePersonModel> currentFacePersonList;
    ArrayList<FacePersonModel> lastFacePersonModelList;
    /**
     * The list last handed to the recycler view; updateSignResult writes sign results into these
     * same objects.
     */
    private ArrayList<FacePersonModel> lastShowList;
    private static final int CHNAGE_DATA = 1;
    private final int RESULT_ERROR = 5;
    private final int RESULT_SUCCESS = 6;
    /**
     * Only STOPED changes behaviour here, by making doDraw skip drawing.
     */
    State state = State.NONE;
    private SignInfoRecyclerView signInfoRecyclerView;
    private OkHttpClient mOkHttpClient;
    private Request request;
    private Call call;
    private Context context;
    private String url = "";
    private String mDeviceId = "";
    /**
     * Sent as the attendType form field; setElement replaces it, and "0" is used when the element
     * has no value.
     */
    private String attendType = "0";
    /**
     * Keyed by student id, the value is the text shown as that student's sign result. An entry
     * exists while an upload is in flight or after the server answered, is removed when the upload
     * fails, and is pruned once the student leaves the shown list.
     */
    private final HashMap<String, String> noUpLoadSignMap = new HashMap<>();

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates this view; every list update reaches signInfoRecyclerView through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CHNAGE_DATA:
                    changeDataMain(msg.obj);
                    break;
                // Both result kinds refresh the same way; the message object is ignored and the
                // text comes from noUpLoadSignMap.
                case RESULT_ERROR://无返回结果
                    updateSignResult();

                    break;
                case RESULT_SUCCESS://有返回结果
                    updateSignResult();
                    break;
            }
        }
    };

    /**
     * Runs only when something has been shown and there are results. Example: map {S1: "OK"} and
     * lastShowList [face S1, face S2] sets the signResult of face S1 to "OK", leaves S2 untouched,
     * then re-posts the same list.
     */
    private void updateSignResult() {
        if (lastShowList != null && !noUpLoadSignMap.isEmpty()) {
            synchronized (noUpLoadSignMap) {
                for (String studentId : noUpLoadSignMap.keySet()) {
                    for (FacePersonModel facePersonModel : lastShowList) {
                        if (studentId.equals(facePersonModel.getStudentId())) {
                            facePersonModel.setSignResult(noUpLoadSignMap.get(studentId));
                        }
                    }
                }
            }
            // Sending the list back through CHNAGE_DATA makes changeDataMain hand the updated
            // objects to the recycler view.
            Message message = new Message();
            message.what = CHNAGE_DATA;
            message.obj = lastShowList;
            handler.sendMessage(message);
        }
    }

    //姓名的缓存，
    private static HashMap<String, String> nameMap = new HashMap<>();
    private Element element;

    /**
     * The device id and server URI are read here, before any request can be built; the HTTP client
     * uses a 10-second connect timeout.
     */
    public SignInfo(Context context) {
        super(context);
        currentFacePersonList = new ArrayList<>();
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        request = null;
        call = null;
        this.context = context;
        signInfoRecyclerView = new SignInfoRecyclerView(context);
        initData(context);
        addView(signInfoRecyclerView);
        newTime = System.currentTimeMillis();
    }

    /**
     * 通过id得到名称，key：value
     *
     * @param id 学号
     * @return 返回名字
     */
    public static String getNameByCardId(String id) {
        // nameMap is static, so the cache is shared by every instance; an id that was never cached
        // gives null, since getStudentInfo stores only non-empty names.
        return nameMap == null ? "" : nameMap.get(id);
    }

    private final long newTime;

    /**
     * A new student id is appended and counts as a change; a known id replaces the old entry,
     * moved to the end, without counting as a change. Example: current [A at t=0], batch [A at
     * t=5000, B] gives [A at t=5000, B] with change true because of B.
     */
    public void changeData(Object data) {
        if (data instanceof ArrayList) {
            ArrayList<FacePersonModel> facePersonModelList = (ArrayList<FacePersonModel>) data;

            ArrayList<FacePersonModel> deleteList = new ArrayList<>();

            boolean change = false;
            for (int i = 0; i < facePersonModelList.size(); i++) {
                FacePersonModel facePersonModel = facePersonModelList.get(i);
                if (!isFaceListContainsById(currentFacePersonList, facePersonModel)) {
                    currentFacePersonList.add(facePersonModel);
                    change = true;
                } else {
                    deteleSameFaceList(currentFacePersonList, facePersonModel);
                    currentFacePersonList.add(facePersonModel);
                }
            }
            for (int i = 0; i < currentFacePersonList.size(); i++) {
                FacePersonModel currentFace = currentFacePersonList.get(i);
                if (currentFace != null) {


                    // recoTime is compared with System.currentTimeMillis, so it must be epoch
                    // milliseconds; a face recognized 12000 ms ago gives 12000 > 10000 and is
                    // dropped.
                    if (isBeforeNow(currentFace.getRecoTime(), 10000)) {
                        deleteList.add(currentFace);
                    }
                }
            }
            // Removal is deferred to this loop so the index scan above does not skip elements
            // while the list shrinks.
            for (FacePersonModel delete : deleteList) {
                currentFacePersonList.remove(delete);
                change = true;

            }

            // Only additions and expiries lead to a display and upload; a mere refresh of a known
            // face's time does not.
            if (change) {
                ArrayList<FacePersonModel> showList = new ArrayList<>(currentFacePersonList);

                dealFacePersonList(showList);
            }

        }
    }

    /**
     * Matches on getStudentId equality; it reads entries from currentFacePersonList by index,
     * which is the list changeData passes in.
     */
    private boolean isFaceListContainsById(ArrayList<FacePersonModel> facePersonModelList, FacePersonModel facePersonModel) {
        boolean contains = false;
        if (facePersonModel != null) {
            for (int i = 0; i < facePersonModelList.size(); i++) {
                FacePersonModel currentFace = currentFacePersonList.get(i);
                if (currentFace != null) {
                    if (currentFace.getStudentId().equals(facePersonModel.getStudentId())) {
                        return true;
                    }
                }
            }
        }


        return contains;
    }

    /**
     * Removes only the first entry with the same student id and returns at once, so the loop never
     * continues over a list it has just shrunk.
     */
    private void deteleSameFaceList(ArrayList<FacePersonModel> facePersonModelList, FacePersonModel facePersonModel) {
        if (facePersonModel != null) {
            for (int i = 0; i < facePersonModelList.size(); i++) {
                FacePersonModel currentFace = currentFacePersonList.get(i);
                if (currentFace != null) {
                    if (currentFace.getStudentId().equals(facePersonModel.getStudentId())) {
                        facePersonModelList.remove(currentFace);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 当前时间比被比较时间多出的毫秒数是否超过间隔
     *
     * @param newTime      被比较的时间
     * @param intervalTime 间隔时间
     * @return 超过时间则返回true
     */
    private boolean isBeforeNow(long newTime, long intervalTime) {
        return System.currentTimeMillis() - newTime > intervalTime;
    }

    /**
     * Reduces the window to at most one face, the one returned by
     * FaceViewUtil.getsuitableBigTimeFace. The blocking name lookup runs first and may empty the
     * list when no name is found; the list is posted for display even when empty.
     */
    private void dealFacePersonList(Object data) {
        if (data instanceof ArrayList) {
            ArrayList<FacePersonModel> facePersonModelList = (ArrayList<FacePersonModel>) data;
            ArrayList<FacePersonModel> OneMaxFace = new ArrayList<>();
            FacePersonModel facePersonModel = FaceViewUtil.getsuitableBigTimeFace(facePersonModelList);
            if (facePersonModel != null) {
                OneMaxFace.add(facePersonModel);
            }
            getStudentInfo(OneMaxFace);
            Message message = new Message();
            message.what = CHNAGE_DATA;
            message.obj = OneMaxFace;
            handler.sendMessage(message);

            // The upload comes after posting, so the face is shown before its sign result exists;
            // the result is applied later by updateSignResult.
            uploadSignData(OneMaxFace);
        }
    }

    /**
     * Runs on the handler's thread; remembering the list here is what lets updateSignResult write
     * results into the faces currently shown.
     */
    private void changeDataMain(Object data) {
        if (data instanceof ArrayList) {
            ArrayList<FacePersonModel> facePersonModelList = (ArrayList<FacePersonModel>) data;
            lastShowList = facePersonModelList;
            signInfoRecyclerView.changeData(facePersonModelList);
        }
    }

    /**
     * The element must be set before any upload, because saveFile reads its data provider's work
     * directory. A missing attendType key falls back to "0", and any exception leaves the earlier
     * value in place.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        signInfoRecyclerView.init(element);
        try {
            //-----------------------设置签到类型
            attendType = element.getElementData().get("attendType");
            if (attendType == null) {
                attendType = "0";
            }
            //-----------------------设置签到类型
        } catch (Exception ignored) {
        }

    }

    /**
     * The device id goes into every request form, and the server URI is the POST target for both
     * the name lookup and the check-in.
     */
    private void initData(Context context) {
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);

        state = State.STOPED;
    }

    /**
     * Queued messages are cleared first so a pending CHNAGE_DATA does not reach the recycler view
     * after the views are removed.
     */
    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * Renders the view into its drawing cache and draws that bitmap onto the given canvas at the
     * view's window position, scaled to the layout params' size. Example: location (100, 50) with
     * params 300x200 gives destRect (100, 50, 400, 250). The cache is switched off again only when
     * a bitmap was obtained.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                Bitmap bitmap = getDrawingCache();

                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);

                    Rect destRect = new Rect(location[0],
                            location[1],
                            location[0] + params.width,
                            location[1] + params.height);
                    Rect srcRect = new Rect(0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                    setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * No action is handled here; every action returns false.
     */
    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * 为每张脸填入姓名（需要联网），并去掉没有姓名的脸
     *
     * @param facePersonModelList 脸的集合
     */
    private void getStudentInfo(ArrayList<FacePersonModel> facePersonModelList) {
        for (FacePersonModel facePersonModel :
                facePersonModelList) {
            if (!TextUtils.isEmpty(facePersonModel.getStudentId())) {
                if (nameMap.containsKey(facePersonModel.getStudentId())) {
                    facePersonModel.setName(nameMap.get(facePersonModel.getStudentId()));
                } else {
                    String result = getStudentName(facePersonModel.getStudentId());
                    if (TextUtils.isEmpty(result)) {
                        result = "";
                    } else {
                        nameMap.put(facePersonModel.getStudentId(), result);
                    }
                    facePersonModel.setName(result);
                }
            }
        }

        ArrayList<FacePersonModel> deleteList = new ArrayList<>();
        for (FacePersonModel facePersonModel :
                facePersonModelList) {
            if (TextUtils.isEmpty(facePersonModel.getName())) {
                deleteList.add(facePersonModel);
            }
        }

        for (FacePersonModel facePersonModel :
                deleteList) {
            facePersonModelList.remove(facePersonModel);
        }
    }

    /**
     * Blocks the calling thread on call.execute. Returns the name from the JSON's second part on
     * HTTP 200; returns null for any other status, an IOException, or a body that fails to parse
     * or lacks that part.
     */
    private String getStudentName(String studentId) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "classplayerresponder")
                .add("action", "getcardinfo")
                .add("deviceId", mDeviceId)
                .add("cardid", studentId)
                .add("timestamp", "" + System.currentTimeMillis())
                .build();
        // The request and call fields are overwritten by every request this class builds.
        request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        call = mOkHttpClient.newCall(request);
        Response response;
        try {
            response = call.execute();


            if (response.code() == 200) {//请求成功
                String result = response.body().string();
                try {
                    StudentSignInfoModel studentSignInfoModel = GSONHelper.getInstance().fromJson(result,
                            StudentSignInfoModel.class);
                    return studentSignInfoModel.getSecond().getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Faces with an empty id are skipped. A student already in the map only triggers a
     * RESULT_SUCCESS refresh, so a student who stays in the window is uploaded once rather than on
     * every update.
     */
    private void uploadSignData(Object data) {
        if (data instanceof ArrayList) {
            ArrayList<FacePersonModel> facePersonModelList = (ArrayList<FacePersonModel>) data;
            removeInvalidNoUpLoadSignMap(facePersonModelList);
            for (FacePersonModel facePersonModel :
                    facePersonModelList) {
                String studentId = facePersonModel.getStudentId();
                if (!TextUtils.isEmpty(studentId)) {
                    if (noUpLoadSignMap.containsKey(studentId)) {
                        sendMessage(RESULT_SUCCESS, null);
                    } else {
                        uploadStudentSign(facePersonModel);
                    }
                }
            }
        }
    }

    /**
     * 同步上传一张脸的签到
     *
     * @param facePersonModelList 脸的集合
     */
    private List<Response> uploadSignData2(ArrayList<FacePersonModel> facePersonModelList) {
        List<Response> responseList = new ArrayList<>();

        removeInvalidNoUpLoadSignMap(facePersonModelList);
        for (FacePersonModel facePersonModel :
                facePersonModelList) {
            String studentId = facePersonModel.getStudentId();
            if (!TextUtils.isEmpty(studentId)) {
                if (noUpLoadSignMap.containsKey(studentId)) {
                    sendMessage(RESULT_SUCCESS, null);
                } else {
                    Response response = uploadStudentSign2(facePersonModel);
                    if (response != null) {
                        responseList.add(response);
                    }
                }
            }
        }
        return responseList;
    }

    /*
     * 遍历Map,判断其中的条目是否存在，若不存在则删除
     */
    private void removeInvalidNoUpLoadSignMap(ArrayList<FacePersonModel> facePersonModelList) {
        synchronized (noUpLoadSignMap) {
        if (!noUpLoadSignMap.isEmpty()) {
            Set<String> stringSet = new HashSet<>(noUpLoadSignMap.keySet());
            for (String key : stringSet) {
                String value = noUpLoadSignMap.get(key);
                noUpLoadSignMap.put(key, "no");

                for (FacePersonModel facePersonModel :
                        facePersonModelList) {
                    if (key.equals(facePersonModel.getStudentId())) {
                        noUpLoadSignMap.put(key, value);
                        break;
                    }
                }
                synchronized (noUpLoadSignMap) {
                    if (noUpLoadSignMap.get(key).equals("no")) {
                        noUpLoadSignMap.remove(key);
                    }
                }
            }
        }
        }
    }

    /**
     * Synchronized because OkHttp callbacks call this from their own threads.
     */
    private void syncRemoveNoUpLoadSignMap(String key) {
        synchronized (noUpLoadSignMap) {
            noUpLoadSignMap.remove(key);
        }
    }

    /**
     * Synchronized for the same reason as syncRemoveNoUpLoadSignMap, since the callbacks also
     * store results through here.
     */
    private void syncPutNoUpLoadSignMap(String key, String value) {
        synchronized (noUpLoadSignMap) {
            noUpLoadSignMap.put(key, value);
        }
    }

    /**
     * Drops any queued message with the same what before sending, so a burst of results collapses
     * into one pending refresh of each kind.
     */
    private void sendMessage(int what, Object obj) {
        handler.removeMessages(what);
        Message message = handler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    /**
     * 同一个list的标准
     *
     * @param facePersonModelList  list1
     * @param facePersonModelList2 list2
     * @return 是否一样
     */
    private boolean isSameList(ArrayList<FacePersonModel> facePersonModelList, ArrayList<FacePersonModel> facePersonModelList2) {
        int hash1 = 0;
        int hash2 = 0;
        if (facePersonModelList != null) {
            hash1 = facePersonModelList.hashCode();
        }

        if (facePersonModelList2 != null) {
            hash2 = facePersonModelList2.hashCode();
        }
        return hash1 == hash2;
    }

    /**
     * Sends one check-in asynchronously. The placeholder entry is put before the call so the
     * student counts as already uploading, and photo and similarity are added only when the bitmap
     * was saved to disk.
     */
    private void uploadStudentSign(FacePersonModel facePersonModel) {
        final MultipartBody.Builder multiBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        Bitmap bitmap = facePersonModel.getBitmap();
        String similarity = facePersonModel.getSimilarity() + "";
        String studentId = facePersonModel.getStudentId();
        final String saveFilePath = saveFile(bitmap, studentId);
        // Placeholder text shown as the sign result until the server answers.
        syncPutNoUpLoadSignMap(studentId, "网络请求失败");
        if (!TextUtils.isEmpty(saveFilePath)) {
            File file = new File(saveFilePath);
            if (file.exists()) {
                multiBody.addFormDataPart(
                        "photo",
                        file.getName(),
                        RequestBody.create(MediaType.parse("image/jpg"), file)
                );
                multiBody.addFormDataPart("similarity", similarity);
            }
        }
        multiBody.addFormDataPart("responderid", "classplayerresponder");
        multiBody.addFormDataPart("action", "checkcard");
        multiBody.addFormDataPart("deviceId", mDeviceId);//设备id
        multiBody.addFormDataPart("cardid", studentId);//学号
        multiBody.addFormDataPart("attendType", attendType);//考勤类型
        multiBody.addFormDataPart("checktime", System.currentTimeMillis() + "");//签到时间
        multiBody.addFormDataPart("timestamp", System.currentTimeMillis() + "");

        RequestBody requestBody = multiBody.build();
        request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        call = mOkHttpClient.newCall(request);

        // Both callbacks run on OkHttp's threads, so they touch the map only through the
        // synchronized helpers and reach the view only through handler messages; each deletes the
        // temporary photo first.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!TextUtils.isEmpty(saveFilePath)) {
                    File file = new File(saveFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                ComponentLogWriter.getLogWriter().log(e);
                e.printStackTrace();
                sendMessage(RESULT_ERROR, e.getMessage());
                // With the entry gone, the next update that still contains this student uploads
                // again.
                syncRemoveNoUpLoadSignMap(studentId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!TextUtils.isEmpty(saveFilePath)) {
                    File file = new File(saveFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                // An empty body, a body that fails to parse or a null model removes the entry, so
                // a later update can upload again.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    syncRemoveNoUpLoadSignMap(studentId);
                } else {
                    StudentSignResultModel studentSignResultModel;
                    try {
                        studentSignResultModel = GSONHelper.getInstance().fromJson(result,
                                StudentSignResultModel.class);
                    } catch (Exception e) {
                        syncRemoveNoUpLoadSignMap(studentId);
                        return;
                    }
                    if (studentSignResultModel == null) {
                        syncRemoveNoUpLoadSignMap(studentId);
                    } else {

                        // Either way the fourth field is stored as the sign-result text; isFirst
                        // only decides which message kind is sent, and both kinds refresh the
                        // display.
                        if (studentSignResultModel.isFirst()) {
                            syncPutNoUpLoadSignMap(studentId, studentSignResultModel.getFourth());
                            sendMessage(RESULT_SUCCESS, null);
                        } else {
                            syncPutNoUpLoadSignMap(studentId, studentSignResultModel.getFourth());
                            sendMessage(RESULT_ERROR, studentSignResultModel.getFourth());
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the same form as uploadStudentSign but executes it on the calling thread and returns
     * null on IOException; the placeholder map entry is left as it is.
     */
    private Response uploadStudentSign2(FacePersonModel facePersonModel) {
        final MultipartBody.Builder multiBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        Bitmap bitmap = facePersonModel.getBitmap();
        String similarity = facePersonModel.getSimilarity() + "";
        String studentId = facePersonModel.getStudentId();
        final String saveFilePath = saveFile(bitmap, studentId);
        syncPutNoUpLoadSignMap(studentId, "网络请求失败");
        if (!TextUtils.isEmpty(saveFilePath)) {
            File file = new File(saveFilePath);
            if (file.exists()) {
                multiBody.addFormDataPart(
                        "photo",
                        file.getName(),
                        RequestBody.create(MediaType.parse("image/jpg"), file)
                );
                multiBody.addFormDataPart("similarity", similarity);
            }
        }
        multiBody.addFormDataPart("responderid", "classplayerresponder");
        multiBody.addFormDataPart("action", "checkcard");
        multiBody.addFormDataPart("deviceId", mDeviceId);//设备id
        multiBody.addFormDataPart("cardid", studentId);//学号
        multiBody.addFormDataPart("attendType", attendType);//考勤类型
        multiBody.addFormDataPart("checktime", System.currentTimeMillis() + "");//签到时间
        multiBody.addFormDataPart("timestamp", System.currentTimeMillis() + "");

        RequestBody requestBody = multiBody.build();
        request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        call = mOkHttpClient.newCall(request);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }
        return response;

    }

    /**
     * Writes the bitmap as JPEG at quality 20 to the work directory's bitmap folder as the given
     * name plus ".jpg", overwriting an earlier file for the same student id; mkdir creates only
     * that last folder. Returns null on any exception, such as a null bitmap, and the lint
     * suppression silences thread checks on the compress call.
     */
    @SuppressLint("WrongThread")
    public String saveFile(Bitmap bm, String fileName) {

        String path = element.getDataProvider().getWorkDirectory() + "/bitmap/";

        File dirFile = new File(path);  //目录转化成文件夹
        if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
            dirFile.mkdir();
        }                           //文件夹有啦，就可以保存图片啦

        String filePath;

        try {
            filePath = path + fileName + ".jpg";
            File myCaptureFile = new File(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            Bitmap compressImage = bm;
            compressImage.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }

        return filePath;
    }

}
