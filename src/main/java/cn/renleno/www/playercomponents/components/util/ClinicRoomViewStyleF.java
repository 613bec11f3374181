/*
 * Shows one clinic room's doctor, the patient being called and the next two waiting patients, with
 * the layout chosen by the element's skin colour. setElement inflates the skin layout, binds its
 * text views and may render saved room info at once. Each queue message goes through speakBefore,
 * which posts a main-thread update chosen by the model's status. speakDone resets the label text
 * and notifies the data provider. When no known skin is set, controlState is 0 and every view
 * update is skipped.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.List;

/**
 * 1个医生 + 正在呼叫的患者 + 2个候诊人
 */
public class ClinicRoomViewStyleF extends ClinicRoomView {

    private android.widget.TextView doctor_lable;
    private android.widget.TextView doctortitle;

    /**
     * denghoujiuzhen_name1 holds the called patient or the stop notice, and name2 and name3 hold
     * the first two waiting patients in list order.
     */
    private android.widget.TextView denghoujiuzhen_label;
    private android.widget.TextView denghoujiuzhen_name1;
    private android.widget.TextView denghoujiuzhen_name2;
    private android.widget.TextView denghoujiuzhen_name3;
    private LinearLayout linearlayout_left;
    private LinearLayout linearlayout_1;
    private LinearLayout linearlayout_right;
    private Element element;
    private String skinColor;
    private Context mContext;
    /**
     * Records the last play, stop or pause call.
     */
    State state = State.NONE;


    private int width_1 = 100;
    private int width_2 = 250;
    /**
     * Bound to the main looper so posted updates run on the UI thread; release sets it to null,
     * after which speakBefore and speakDone post nothing.
     */
    private Handler mHandler;
    /**
     * 1 when a skin layout was inflated and its views bound, 0 for the plain layout; both update
     * methods check it before touching any text view.
     */
    private int controlState = 1;

    /**
     * Makes the font sizing run once, because the layout listener stays registered and fires on
     * every later layout pass.
     */
    private boolean isFirst = true;

    public ClinicRoomViewStyleF(Context context, String componentType) {
        super(context, componentType);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {

    }

    /**
     * Builds the view tree for this element; every failure is logged instead of thrown, so a bad
     * element leaves the component partly or wholly empty.
     */
    @Override
    public void setElement(Element element) {

        try {
            super.setElement(element);
            this.element = element;

            try {
                // If the element data cannot be read, the error is logged, skinColor stays null
                // and the plain layout is used below.
                skinColor = element.getElementData().get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            View doctorroomview;
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Matching ignores case, so "Orange" and "BLUE" also pick a skin; null or any other
            // value falls to the else branch.
            if ("orange".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_f_orange, null);
            } else if ("blue".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_f_blue, null);
            } else {
                doctorroomview = li.inflate(R.layout.no_style, null);
                // With controlState at 0 no views are looked up, so the text view fields stay null
                // and later updates must not reach them.
                controlState = 0;
            }
            if (controlState > 0) {
                doctor_lable = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorlabel);
                doctorname = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname);
                doctortitle = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle);

                denghoujiuzhen_label = (android.widget.TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_label);
                denghoujiuzhen_name1 = (android.widget.TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_name1);
                denghoujiuzhen_name2 = (android.widget.TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_name2);
                denghoujiuzhen_name3 = (android.widget.TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_name3);

                linearlayout_left = (LinearLayout) doctorroomview.findViewById(R.id.linearlayout_left);
                linearlayout_1 = (LinearLayout) doctorroomview.findViewById(R.id.ll_1);
                linearlayout_right = (LinearLayout) doctorroomview.findViewById(R.id.linearlayout_right);

                // Sizes are set in a global layout callback because the views only have their
                // laid-out size after the first layout pass.
                denghoujiuzhen_label.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                            // 首次布局完成后按控件尺寸计算字号
                            if(isFirst){
                                isFirst = false;
                                // The size fitted for a sample title-length string on the doctor
                                // name is scaled to 70% for the title, e.g. 40 gives 28.
                                float textsize = Utils.autoSetTextSize(doctorname, "副主任我", 0.80f);
                                doctortitle.setTextSize(textsize * 0.7f);

                                // One size, fitted for a sample name plus a four-digit queue
                                // number, is shared by all three patient rows so they match; the
                                // two labels get 80%, e.g. 30 gives 24.
                                textsize = Utils.autoSetTextSize(denghoujiuzhen_name1, "我我我我(8888)", 0.92f);
                                denghoujiuzhen_name1.setTextSize(textsize);
                                denghoujiuzhen_name2.setTextSize(textsize);
                                denghoujiuzhen_name3.setTextSize(textsize);
                                denghoujiuzhen_label.setTextSize(textsize * 0.8f);
                                doctor_lable.setTextSize(textsize * 0.8f);
                            }

                            }
                        });
            }

            // Makes the inflated layout fill this container.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            doctorroomview.setLayoutParams(lparams);
            addView(doctorroomview);

            // When enabled, saved room info is rendered through the same path as a live message,
            // so the screen is filled before the first update arrives.
            if (isInitRoomDocInfo()) {
                RoomQueueModel model = loadClinicRoomInfo(getContext());
                speakBefore(model);
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * A null model is ignored. The status field is set at once on the calling thread, while the
     * views change later on the main thread.
     */
    @Override
    public void speakBefore(final RoomQueueModel model) {
        if (model == null) {
            return;
        }

        if (controlState > 0) {
            status = model.getStatus();

            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This local status shadows the field and is read again from the model
                        // when the runnable runs.
                        int hideName, status;
                        PatientModel callPatient;
                        List<PatientModel> waitPatient;
                        DoctorModel doctor;
                        status = model.getStatus();
                        // Status 1 refreshes the called patient, the doctor and both waiting rows.
                        if (status == 1) {// 诊断中
                            hideName = model.getHideName();
                            callPatient = model.getCallPatient();
                            waitPatient = model.getWaitPatient();
                            doctor = model.getDoctor();

                            // 接收呼叫信息
                            if (model.getCallType() == 0) {
                                if (callPatient != null) {
                                    // 设置被叫号的患者姓名
                                    String patientName = callPatient.getPatientName();
                                    // The name is partly masked, then the queue number is appended
                                    // in brackets unless hidden, e.g. a masked name followed by
                                    // "(12)".
                                    patientName = Utils.hidePartName(patientName, hideName, isHideNameDesc());
                                    if (!isHideQueueNo())
                                        patientName += ("(" + callPatient.getPatientId() + ")");
                                    denghoujiuzhen_name1.setText(patientName);
                                    // For a non-empty name the label switches to the calling text,
                                    // and the row slides in from one full width to the right to
                                    // its place over 2000 ms.
                                    if (!TextUtils.isEmpty(patientName)) {
                                        // 设置被呼叫患者now状态及动画
                                        denghoujiuzhen_label.setText("正在呼叫");
                                        TranslateAnimation translate = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                                        translate.setDuration(2000);
                                        denghoujiuzhen_name1.startAnimation(translate);
                                    }
                                } else {
                                    denghoujiuzhen_name1.setText("");
                                }
                            }
                            // The doctor id is kept as the name view's tag so a later status 3
                            // message can tell whether the doctor changed.
                            if (doctor != null) {
                                // 更新医生信息
                                doctorname.setText(doctor.getDoctorName());
                                doctorname.setTag(doctor.getDoctorId());
                                doctortitle.setText(doctor.getDoctorTitle());
                            } else {
                                doctorname.setText("");
                                doctortitle.setText("");
                                doctorname.setTag(null);
                            }
                            // Both waiting rows are cleared first so a one-patient list does not
                            // leave an old name in the third row.
                            if (waitPatient != null && !waitPatient.isEmpty()) {
                                denghoujiuzhen_name2.setText("");
                                denghoujiuzhen_name3.setText("");
                                if (waitPatient.size() > 0) {
                                    PatientModel patientModel2 = waitPatient.get(0);
                                    String patientName2 = patientModel2.getPatientName();
                                    patientName2 = Utils.hidePartName(patientName2, hideName, isHideNameDesc());
                                    if (!isHideQueueNo()) {
                                        patientName2 += ("(" + patientModel2.getPatientId() + ")");
                                    }
                                    denghoujiuzhen_name2.setText(patientName2);
                                }

                                if (waitPatient.size() > 1) {
                                    PatientModel patientModel3 = waitPatient.get(1);
                                    String patientName3 = patientModel3.getPatientName();
                                    patientName3 = Utils.hidePartName(patientName3, hideName, isHideNameDesc());
                                    if (!isHideQueueNo()) {
                                        patientName3 += ("(" + patientModel3.getPatientId() + ")");
                                    }
                                    denghoujiuzhen_name3.setText(patientName3);
                                }
                            } else {
                                denghoujiuzhen_name2.setText("");
                                denghoujiuzhen_name3.setText("");
                            }
                        } else if (status == 2) {// 停诊
                            if (TextUtils.isEmpty(model.getStopTips())) {
                                denghoujiuzhen_name1.setText("停诊");
                            } else {
                                denghoujiuzhen_name1.setText("" + model.getStopTips());
                            }
                            denghoujiuzhen_name2.setText("");
                            denghoujiuzhen_name3.setText("");
                        } else if (status == 3) { // 患者队列信息更新，更新患者信息、医生信息
                            hideName = model.getHideName();
                            waitPatient = model.getWaitPatient();
                            // The previous doctor id must be read before the tag is overwritten
                            // below, or the change check would compare the new id with itself.
                            String originDocId = null;
                            if (doctorname.getTag() != null) {
                                originDocId = doctorname.getTag().toString();
                            }
                            doctor = model.getDoctor();
                            if (doctor != null) {
                                // 更新医生信息
                                doctorname.setText(doctor.getDoctorName());
                                doctorname.setTag(doctor.getDoctorId());
                                doctortitle.setText(doctor.getDoctorTitle());
                            } else {
                                doctorname.setText("");
                                doctortitle.setText("");
                                doctorname.setTag(null);
                            }

                            // 医生变更时清除正在呼叫的患者
                            if (doctor == null || doctor.getDoctorId() == null || !doctor.getDoctorId().equalsIgnoreCase(originDocId)) {
                                denghoujiuzhen_name1.setText("");
                            }

                            if (waitPatient != null && !waitPatient.isEmpty()) {
                                denghoujiuzhen_name2.setText("");
                                denghoujiuzhen_name3.setText("");
                                if (waitPatient.size() > 0) {
                                    PatientModel patientModel2 = waitPatient.get(0);
                                    String patientName2 = patientModel2.getPatientName();
                                    patientName2 = Utils.hidePartName(patientName2, hideName, isHideNameDesc());
                                    if (!isHideQueueNo()) {
                                        patientName2 += ("(" + patientModel2.getPatientId() + ")");
                                    }
                                    denghoujiuzhen_name2.setText(patientName2);
                                }

                                if (waitPatient.size() > 1) {
                                    PatientModel patientModel3 = waitPatient.get(1);
                                    String patientName3 = patientModel3.getPatientName();
                                    patientName3 = Utils.hidePartName(patientName3, hideName, isHideNameDesc());
                                    if (!isHideQueueNo()) {
                                        patientName3 += ("(" + patientModel3.getPatientId() + ")");
                                    }
                                    denghoujiuzhen_name3.setText(patientName3);
                                }
                            } else {
                                denghoujiuzhen_name2.setText("");
                                denghoujiuzhen_name3.setText("");
                            }
                        } else if (status == 4
                                || status == 5
                                || (status == 7 && cleanRoomInfoByForceQuit == 1)) {//停播并清除
                            doctorname.setText("");
                            doctorname.setTag(null);
                            doctortitle.setText("");
                            denghoujiuzhen_name1.setText("");
                            denghoujiuzhen_name2.setText("");
                            denghoujiuzhen_name3.setText("");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * Pending updates are removed before the handler is dropped so no queued runnable touches the
     * views after release.
     */
    @Override
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.release();
    }

    /**
     * Renders the current view into the canvas it is given.
     */
    @Override
    public void doScreenPrt(Canvas tempC) {
        draw(tempC);
    }

    /**
     * Sets the label back to the queue-order text, which replaces the calling text set in
     * speakBefore. The data provider is notified even when the handler is gone or no skin is set.
     */
    @Override
    public void speakDone() {
        if (mHandler != null) {
            if (controlState > 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (denghoujiuzhen_label != null) {
                            denghoujiuzhen_label.setText("候诊顺序");
                        }
                    }
                });
            }
        }
        if (iDataProvider != null) {
            iDataProvider.noticeOverNumObservers();
        }
    }



}
