/*
 * Shows thermometer readings and, for readings that pass, asks the server whether the card may
 * open the door. It then asks the data provider to open the door and reports the result back to
 * the server. Lifecycle calls are forwarded to a child ThermometerInfoView, which does the
 * drawing. changeData feeds an RxJava chain: the model is filtered, then a blocking permission
 * POST runs on the io scheduler. After that openDoor is issued, and the chain waits on
 * taskSemphore until updateOpenState supplies the student id and open state, or until 2000 ms
 * pass. mStudentId, mOpenTime and taskSemphore are shared between that waiting step and the
 * updateOpenState callback.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.opendoor.OpenDoorModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.ThermometerInfoView;
import cn.renleno.www.playercomponents.components.util.model.ThermometerInfoModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ThermometerGateInfo extends BaseElementView {
    ThermometerInfoView thermometerInfoView;

    private IDataProvider dataProvider;

    /**
     * Starts with zero permits. Each updateOpenState call adds one, and the open-door step drains
     * it before each attempt and then waits for a fresh permit.
     */
    private Semaphore taskSemphore = new Semaphore(0);

    State state = State.NONE;

    /**
     * Server address from Utils, set once in the constructor; both POST helpers send to it.
     */
    private String url = "";
    private String mDeviceId = "";

    /**
     * Passed unchanged as the last argument of initOpenDoor on every open request.
     */
    private int openTime = 10;

    /**
     * Connect, write and read are each limited to 3 seconds, so a permission check or report
     * blocks its thread for a bounded time before failing with IOException.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();

    /**
     * Written by updateOpenState and read by the open-door step and the success handler. Reset to
     * empty and 0 before each door request, so no reply within the wait counts as failure.
     */
    private String mStudentId = "";
    private int mOpenTime;

    public ThermometerGateInfo(Context context) {
        super(context);
        // Device id and server URL are read here, before setElement, so they are set by the time
        // any request is built.
        initData(context);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Errors from getDataProvider are only printed, so the child view is still created, sized to
     * fill this element, and given the same element.
     */
    private void initView(Element element) {

        try {
            dataProvider = element.getDataProvider();
        } catch (Exception e) {
            e.printStackTrace();
        }

        thermometerInfoView = new ThermometerInfoView(this.getContext());
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        thermometerInfoView.setLayoutParams(lparams);
        this.addView(thermometerInfoView);
        thermometerInfoView.setElement(element);
    }

    private void initData(Context context) {
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }


    @Override
    public void play() {

        this.state = State.PLAYING;

        setVisibility(VISIBLE);

        thermometerInfoView.play();
        thermometerInfoView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {

        this.state = State.PAUSED;

        thermometerInfoView.pause();
    }

    /**
     * Hides both this element and the child; play undoes it by setting both visible.
     */
    @Override
    public void stop() {
        this.state = State.STOPED;

        setVisibility(GONE);

        thermometerInfoView.stop();
        thermometerInfoView.setVisibility(GONE);
    }


    /**
     * Only the child is released and removed; state is left unchanged and exceptions are logged.
     */
    @Override
    public void release() {

        try {
            thermometerInfoView.setVisibility(GONE);

            thermometerInfoView.release();

            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Draws the child into an off-screen bitmap sized from this view's layout params, then copies
     * it to this view's window position on the given canvas. Width and height must be explicit
     * positive sizes: a MATCH_PARENT value (-1) makes createBitmap throw, the catch only prints,
     * and nothing is drawn.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);

            Canvas tempC = new Canvas(bmp);

            thermometerInfoView.doDraw(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Any Throwable from dealData is swallowed without logging, so bad input has no visible
     * effect.
     */
    public void changeData(Object data) {
        try {
            dealData(data);
        } catch (Throwable e) {
        }
    }

    @SuppressLint("CheckResult")
    private void dealData(Object datas) {

        // Inputs that are not a ThermometerInfoModel are ignored.
        if (datas instanceof ThermometerInfoModel) {
            ThermometerInfoModel thermometerInfoModel = (ThermometerInfoModel) datas;

            Observable.create(new ObservableOnSubscribe<ThermometerInfoModel>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ThermometerInfoModel> e) throws Exception {

                    // 进行结果过滤，直接显示提示的
                    if (thermometerInfoModel.isTips()) {
                        // Tip models go straight to the view on the calling thread. The emitter
                        // gets neither onNext nor onComplete, so no request is made and neither
                        // handler runs.
                        if (thermometerInfoView != null) {
                            thermometerInfoView.changeData(thermometerInfoModel);
                        }
                    } else {
                        // Status 0 goes on to the permission check. Any other status fails with
                        // the model's prompt as the message, which the error handler writes back
                        // into the same model.
                        if (thermometerInfoModel.getStatus() == 0) {
                            e.onNext(thermometerInfoModel);
                        } else {
                            Throwable throwable = new Throwable("" + thermometerInfoModel.getPrompt());
                            e.onError(throwable);
                            return;
                        }
                    }
                }
            }).observeOn(Schedulers.io())
                    .flatMap(new Function<ThermometerInfoModel, ObservableSource<ThermometerInfoModel>>() {
                        @Override
                        public ObservableSource<ThermometerInfoModel> apply(ThermometerInfoModel thermometerModel1) throws Exception {

                            // Because of observeOn, this blocking network call, the later wait and
                            // both handlers run on an io scheduler thread, not the caller's.
                            String id = thermometerModel1.getId();
                            // 判断是否可以开门
                            Response response =  isCanOpendDoor(id);

                            // Null means the POST threw IOException, for example on a timeout.
                            if (response == null) {
                                throw new Exception("网络请求失败");
                            }

                            // Both flags of the parsed reply must be true. An unreadable body, a
                            // parse failure or either flag being false all end in the same
                            // no-permission exception, because the catch also rethrows the one
                            // thrown inside the try.
                            try {

                                String result = response.body().string();

                                OpenDoorModel openDoorModel = GSONHelper.getInstance().fromJson(result, OpenDoorModel.class);

                                if (openDoorModel.isFirst() && openDoorModel.isSecond()) {

                                } else {
                                    throw new Exception("没有开门权限");
                                }
                            } catch (Exception e) {
                                throw new Exception("没有开门权限");
                            }

                            // Wraps the single model so exactly one item flows on.
                            List<ThermometerInfoModel> list = new ArrayList<>();
                            list.add(thermometerModel1);
                            return Observable.fromIterable(list);
                        }
                    })
                    .map(new Function<ThermometerInfoModel, ThermometerInfoModel>() {
                        @Override
                        public ThermometerInfoModel apply(ThermometerInfoModel thermometerInfoModel1) throws Exception {

                            // Values and leftover permits are cleared first, so only an
                            // updateOpenState call made after this point can satisfy the wait
                            // below.
                            mStudentId = "";

                            mOpenTime = 0;
                            taskSemphore.drainPermits();

                            openDoor(thermometerInfoModel1.getId());

                            long cTime = System.currentTimeMillis();

                            // 开门动作后需要等开门完成
                            boolean acquireResult = taskSemphore.tryAcquire(2000, TimeUnit.MILLISECONDS);

                            Log.d("fchtime" , "1__" + (System.currentTimeMillis() - cTime) + "_"+mStudentId + mOpenTime);


                            // Example: updateOpenState("S1", 1) arrives after 300 ms, so the
                            // permit is taken, the id is non-empty and the state is 1; the model
                            // is returned and the success handler reports openState 1. No call
                            // within 2000 ms, an empty id, or state 0 fails. State 2 is reported
                            // to the server first and then fails.
                            if (!acquireResult) {
                                throw new Exception("开门失败");
                            }

                            if (TextUtils.isEmpty(mStudentId) || mOpenTime == 0) {
                                throw new Exception("开门失败");
                            } else if (mOpenTime == 2) {
                                updateOpenInfo(mStudentId, mOpenTime);

                                throw new Exception("开门失败");
                            }

                            return thermometerInfoModel1;
                        }
                    })
                    .subscribe(new Consumer<ThermometerInfoModel>() {
                        @Override
                        public void accept(ThermometerInfoModel thermometerInfoModel) throws Exception {
                            if (thermometerInfoView != null) {
                                thermometerInfoView.changeData(thermometerInfoModel);
                            }

                            // Any state other than 0 and 2 reaches here, but updateOpenInfo only
                            // sends a report for state 1.
                            updateOpenInfo(mStudentId, mOpenTime);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Every failure, including the network and permission ones, sets the
                            // original input model to status 1. It puts the error message in both
                            // prompt and voice, then shows the model.
                            thermometerInfoModel.setStatus(1);
                            thermometerInfoModel.setPrompt(throwable.getMessage());
                            thermometerInfoModel.setVoice(throwable.getMessage());

                            if (thermometerInfoView != null) {
                                thermometerInfoView.changeData(thermometerInfoModel);
                            }
                        }
                    });
        }
    }


    /**
     * Synchronous form POST asking whether the card id may open the door. Returns null if the call
     * throws IOException, otherwise the response whatever its HTTP status. It blocks, so it must
     * run off the Android main thread.
     */
    private Response isCanOpendDoor (String id) {
        MultipartBody.Builder multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multiBody.addFormDataPart("responderid", "classplayerresponder");
        multiBody.addFormDataPart("action", "iscanopenddoor");
        multiBody.addFormDataPart("deviceId", mDeviceId);
        multiBody.addFormDataPart("cardid", id);

        RequestBody requestBody = multiBody.build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();

        Call call  = mOkHttpClient.newCall(request);

        Response response = null;
        try {
            response = call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * Posts the card id and open state only when the id is non-empty and the state is 1 or 2.
     * Otherwise, or on IOException, it returns null; both callers ignore the result.
     */
    private Response updateOpenInfo(String id, int openTime) {
        Response response = null;
        if (TextUtils.isEmpty(id) || !(openTime == 1 || openTime == 2)) {

        } else {
            MultipartBody.Builder multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            multiBody.addFormDataPart("responderid", "classplayerresponder");
            multiBody.addFormDataPart("action", "adddooropendetails");
            multiBody.addFormDataPart("deviceId", mDeviceId);
            multiBody.addFormDataPart("cardid", id);
            multiBody.addFormDataPart("openState", ""+openTime);

            RequestBody requestBody = multiBody.build();
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            try {
                response = call.execute();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response;

    }


    /**
     * Starts the open through the element's data provider; the map step then waits for the outcome
     * to arrive through updateOpenState.
     */
    private void openDoor (String id) {
        element.getDataProvider().initOpenDoor(id, "", "", "", openTime);
    }

    /**
     * Stores the result, then releases one permit so the waiting open-door step wakes. The fields
     * are written before release, so the waiter sees the new values. A call with no attempt
     * waiting leaves a permit that the next attempt drains.
     */
    public void updateOpenState(String studentId, int openTime) {

        mStudentId = studentId;

        mOpenTime = openTime;

        taskSemphore.release();

        Log.d("fchtime" , "2__");


    }
}
