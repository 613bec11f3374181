/*
 * Shows exam-room or teacher details over the player by polling a server and pushing each reply
 * into child item views. setElement reads the element's settings and starts a background thread.
 * While the state is PLAYING, that thread posts a form request each cycle, and OkHttp's callback
 * parses the JSON reply and hands the model, or an error, to a Handler. The Handler fills the
 * children's ExaminationRInformationInfoItem views, falling back to values restored from storage
 * in the constructor when fields are empty or the request fails. doDraw copies the view's drawing
 * cache onto a supplied canvas, and release stops the thread and saves the fallback beans.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.model.ExaminationRInformationInfoModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExaminationRInformationInfo extends BaseElementView {
    /**
     * The constructor overwrites this with Utils.getDownloadServerWebUri, so the initializer value
     * only lasts until the constructor body runs.
     */
    private String url = "http://192.168.0.125:6101/sw.aspx";
    private RequestThread requestThread;
    /**
     * Poll period in milliseconds; parseElementData replaces it with allTimeLength seconds times
     * 1000 and raises anything below 7000 to 7000, which keeps the loop's second sleep of time -
     * 1000 positive.
     */
    private int time = 30000;
    private ImageView mBackground;
    /**
     * Section of the most recent reply whose isFirst() was true; release passes it to
     * lastSecond.save so it can serve as the fallback later.
     */
    private ExaminationRInformationInfoModel.ThirdBean third;
    private String mDeviceId;
    /**
     * Holds the drawing cache captured in doDraw; release recycles it and clears the field.
     */
    private Bitmap bitmap = null;
    /**
     * Raw examType setting; on SUCCESS the Handler only fills items when this is non-empty.
     */
    private String type;
    /**
     * Fallback values loaded from storage by take in the constructor, used for empty fields on
     * SUCCESS and for everything on ERROR.
     */
    private ExaminationRInformationInfoModel.ThirdBean lastSecond;
    private ExaminationRInformationInfoModel.ThirdBean.TeachersBean lastTeachersBean;

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        parseElementData();
        requestThread = new RequestThread();
        requestThread.live = true;
        requestThread.start();
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void play() {
        // The background setup below runs only on the transition into PLAYING, so repeated play
        // calls do not reload the image.
        setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);

        if (state != cn.renleno.www.playercomponents.components.util.State.PLAYING) {
            setTellerBackground();
            mBackground.setVisibility(View.VISIBLE);
        }
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
    }

    @Override
    public void pause() {
        // Only the state changes; the poll thread keeps looping but skips requests while not
        // PLAYING.
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void release() {
        // All steps share one try, so an exception from any step skips the steps after it and is
        // only logged.
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            // State goes to STOPED before live is cleared, so a poll thread waking from its first
            // sleep skips the request; it leaves the loop at its next live check, up to time
            // milliseconds later.
            state = cn.renleno.www.playercomponents.components.util.State.STOPED;
            requestThread.live = false;
            removeAllViews();
            // Persists the latest reply section and the teacher bean so the next constructor can
            // restore them through take.
            lastSecond.save(getContext(), third);
            lastTeachersBean.save(getContext(), lastTeachersBean);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {
            if (state != cn.renleno.www.playercomponents.components.util.State.STOPED) {
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int location[] = new int[2];
                    getLocationInWindow(location);
                    // Destination is the window position plus the layout size; for example
                    // location (100, 50) with params 400x200 gives the rectangle (100, 50)-(500,
                    // 250).
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    canvas.drawBitmap(bitmap, srcRect, destRect, new android.graphics.Paint());
                    // The cache is switched off again only when a bitmap was obtained, so the next
                    // frame rebuilds it from the current content.
                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    // Polls the server for room info while playing, once per configured interval
    private class RequestThread extends Thread {
        /**
         * volatile so that clearing the flag from another thread, as release does, is seen by the
         * loop.
         */
        public volatile boolean live = false;

        @Override
        public void run() {
            while (live) {
                try {
                    // One cycle is a 1000 ms sleep, an optional request, then time - 1000 ms; with
                    // time 30000 a request goes out about every 30 s, and at the 7000 minimum it
                    // is 1 s plus 6 s.
                    Thread.sleep(1000);
                    if (state == cn.renleno.www.playercomponents.components.util.State.PLAYING) {
                        requestInfo(url);
                    }
                    Thread.sleep(time - 1000);
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, is printed and the loop
                    // carries on while live is true.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts as NONE, so the first play call counts as a transition and sets up the background.
     */
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

    private OkHttpClient mOkHttpClient;
    private Context mContext;
    /**
     * Message codes the Handler switches on; ERROR messages carry CONNECTION_TIMED_OUT as obj,
     * which the Handler does not read.
     */
    private final int SUCCESS = 4;
    private final int ERROR = 5;
    private final String CONNECTION_TIMED_OUT = "连接超时";

    public ExaminationRInformationInfo(Context context) {
        // Builds an OkHttp client with a 10 second connect timeout, reads the device id and server
        // URI, adds the background view, then loads both fallback beans from storage.
        super(context);
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        mContext = context;
        mDeviceId = Utils.getDeviceId(mContext);
        url = Utils.getDownloadServerWebUri(context);
        initView(context);
        // These fields have no initializer, so the checks always pass here and both beans are
        // always replaced with what take returns.
        if (lastSecond == null) {
            lastSecond = new ExaminationRInformationInfoModel.ThirdBean();
            lastSecond = lastSecond.take(context);
        }
        if (lastTeachersBean == null) {
            lastTeachersBean = new ExaminationRInformationInfoModel.ThirdBean.TeachersBean();
            lastTeachersBean = lastTeachersBean.take(context);
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view;
     * replies from OkHttp's threads are handled there before item views are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ExaminationRInformationInfoModel model = (ExaminationRInformationInfoModel) msg.obj;
                    // Replies whose isFirst() is false are ignored, leaving the items as they
                    // were.
                    if (model.isFirst()) {
                        third = model.getThird();

                        if (!TextUtils.isEmpty(type)) {
                            if (mIsExamInformation) {
                                String displayCustomFields1 = third.getDisplayCustomFields1();
                                String sectionTime = third.getSectionTime();
                                String examroomName = third.getExamroomName();
                                String examName = third.getExamName();

                                // Empty fields fall back to the last saved values
                                if (displayCustomFields1.equals("")) {
                                    displayCustomFields1 = lastSecond.getDisplayCustomFields1();
                                }
                                if (sectionTime.equals("")) {
                                    sectionTime = lastSecond.getSectionTime();
                                }
                                if (examroomName.equals("")) {
                                    examroomName = lastSecond.getExamroomName();
                                }
                                if (examName.equals("")) {
                                    examName = lastSecond.getExamName();
                                }
                                // In exam mode items are matched by their bindcontent; in the
                                // other modes the teacher list is matched to children by position.
                                setItemContent(mIsExamInformation, displayCustomFields1, sectionTime, examroomName, examName);
                            } else {
                                List<ExaminationRInformationInfoModel.ThirdBean.TeachersBean> teachers = third.getTeachers();
                                setItemContent(mIsExamInformation, teachers);
                            }
                        }
                    }
                    break;
                case ERROR:
                    // Needs both fallback beans; exceptions while applying them are swallowed so a
                    // failed request never interrupts the message loop.
                    if (lastSecond != null&&lastTeachersBean!=null) {
                        if (mIsExamInformation) {
                            try {
                                String displayCustomFields1 = lastSecond.getDisplayCustomFields1();
                                setItemContent(mIsExamInformation, displayCustomFields1, lastSecond.getSectionTime(), lastSecond.getExamroomName(), lastSecond.getExamName());
                            } catch (Exception e) {

                            }

                        } else {
                            try {
                                // Teacher mode on error reads the teacher list from lastSecond,
                                // the restored reply section.
                                List<ExaminationRInformationInfoModel.ThirdBean.TeachersBean> teachers = lastSecond.getTeachers();
                                setItemContent(mIsExamInformation, teachers);
                            } catch (Exception e) {

                            }
                        }
                    }
                    break;
            }
        }
    };

    private void initView(Context context) {
        // A full-size, transparent ImageView added as the first child; setTellerBackground later
        // supplies its color and image.
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        setBackgroundColor(Color.TRANSPARENT);
    }


    public void requestInfo(String url) {

        RequestBody body = new FormBody.Builder().
                add("responderid", "ClassPlayerResponder").
                add("action", "getexamroominfo").add("deviceid", mDeviceId).build();
        Request request = new Request.Builder().
                post(body).url(url).
                build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // CRLF pairs are removed before parsing; an empty body sends no message at all, so
                // the display stays unchanged.
                String result = response.body().string().replaceAll("\r\n", "");
                if (!TextUtils.isEmpty(result)) {
                    ExaminationRInformationInfoModel model = null;
                    try {
                         // A parse exception posts ERROR, and the null model then also takes the
                         // else branch below.
                         model = GSONHelper.getInstance().fromJson(result,ExaminationRInformationInfoModel.class);
                    } catch (Exception e) {
                        Message message = mHandler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                    if (model != null) {
                        Message msg = new Message();
                        msg.obj = model;
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    } else {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }


                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures go through the same ERROR path as bad replies, so the items
                // fall back to the stored values.
                Message message = mHandler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    private void setItemContent(boolean mIsExamInformation, List<ExaminationRInformationInfoModel.ThirdBean.TeachersBean> teachers) {
        // Pairs child index i with teachers.get(i), so teacher order must follow child order; an
        // index past the list end or a null list throws inside the try and leaves that item
        // unchanged.
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children != null && children.size() != 0) {
                for (int i = 0; i < children.size(); i++) {
                    View view = children.get(i).getView();
                    if (view instanceof IElementView) {
                        if (view instanceof ExaminationRInformationInfoItem) {
                            ExaminationRInformationInfoItem examinationRInformationInfoItem = (ExaminationRInformationInfoItem) view;

                            // Only children whose examInfoType setting is non-empty are filled.
                            if (!TextUtils.isEmpty(children.get(i).getElementData().get("examInfoType"))) {
                                try {
                                    examinationRInformationInfoItem.setItemContent(false, teachers.get(i).getName(), false, 0, false);
                                } catch (Exception e) {
                                }

                            }
                        }
                    }

                }
            }
        }
    }

    private void setItemContent(boolean mIsExamInformation, String name, String time, String examroomName, String examName) {
        // Each child's bindcontent picks the value: examineeGrade takes name, time takes time,
        // examroomName and examName take their fields; any other or missing value leaves the item
        // alone.
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children != null && children.size() != 0) {
                for (Element child : children) {
                    View view = child.getView();
                    if (view instanceof IElementView) {
                        if (view instanceof ExaminationRInformationInfoItem) {
                            ExaminationRInformationInfoItem examinationRInformationInfoItem = (ExaminationRInformationInfoItem) view;

                            if (!TextUtils.isEmpty(child.getElementData().get("examInfoType"))) {
                                String type = child.getElementData().get("bindcontent");
                                if (type != null) {
                                    if (type.equals("examineeGrade")) {
                                        examinationRInformationInfoItem.setItemContent(false, name, false, 0, false);
                                    } else if (type.equals("time")) {
                                        examinationRInformationInfoItem.setItemContent(false, time, false, 0, false);
                                    } else if (type.equals("examroomName")) {
                                        examinationRInformationInfoItem.setItemContent(false, examroomName, false, 0, false);
                                    } else if (type.equals("examName")) {
                                        examinationRInformationInfoItem.setItemContent(false, examName, false, 0, false);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Stays true when examType is missing or unrecognised.
     */
    private boolean mIsExamInformation = true;

    private void setTellerBackground() {
        // Reads the background settings on each transition into PLAYING.
        String src = element.getElementData().get("background");

        try {
            // Color.parseColor accepts forms like #RRGGBB or a known color name; a missing or
            // invalid value throws and leaves the current color.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(src)) {
            // The data provider's file prefix is joined directly with the src setting, and the
            // image is loaded only if that file exists.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    private void parseElementData() {
        try {
            // allTimeLength is in seconds, so "20" gives 20000; a missing or non-numeric value
            // keeps 30000.
            time = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;
        } catch (Exception e) {
        }

        try {
            // A missing examType makes type null, so equals throws inside the try and the default
            // exam mode stays.
            type = element.getElementData().get("examType");
            if (type.equals("examInformation")) {
                mIsExamInformation = true;
            } else if (type.equals("teacherInformation")) {
                mIsExamInformation = false;
            } else if (type.equals("examroomInformation")) {
                mIsExamInformation = false;
            }
        } catch (Exception e) {

        }

        // For example allTimeLength "5" gives 5000, which is raised to 7000.
        if (time < 7000) {
            time = 7000;
        }
    }
}
