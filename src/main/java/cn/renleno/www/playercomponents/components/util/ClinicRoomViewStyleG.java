/*
 * Renders a clinic room panel with a fixed-width left column for the doctor's photo, name and
 * title, and a right area for the room name, the patient being called and two waiting lines.
 * setElement must run first. It inflates a green or blue layout from the element's skincolor,
 * binds the views, sizes the columns and fonts from the element's size, and may load and show
 * initial queue data. Each RoomQueueModel passed to speakBefore is applied on the main thread
 * through mHandler, filling or clearing views by the model's status. speakDone relabels the called
 * line and notifies the data provider, and release drops pending posts.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 诊室显示控件-风格G
 */
public class ClinicRoomViewStyleG extends ClinicRoomView {
    /**
     * Lifecycle state written by play, pause and stop; it starts at NONE and is not read by the
     * code shown here.
     */
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
    private String skinColor;
    /**
     * Height derived in setElement from element.height; it only feeds the width_1 calculation.
     */
    private int height_1;
    /**
     * Width of the left doctor column. The 100 default is replaced in setElement, and the clearing
     * branch of speakBefore also uses it as the fallback size of the doctor image.
     */
    private int width_1 = 100;
    private int width_2 = 250;
    private android.widget.TextView doctorname_label;
    private android.widget.TextView doctortitle_label;
    private android.widget.TextView doctortitle;
    private android.widget.ImageView doctorimage;
    private android.widget.TextView clinicroomname;
    private android.widget.TextView zhengzaijiuzhen_label;
    private android.widget.TextView zhengzaijiuzhen_name;
    private android.widget.TextView chuzhendenghou_label;
    private android.widget.TextView chuzhendenghou_name;
    private android.widget.TextView fuzhendenghou_label;
    private android.widget.TextView fuzhendenghou_name;
    private Element element;
    private Context mContext;
    /**
     * Main-thread handler that carries every view update from speakBefore and speakDone. release
     * sets it to null, after which those methods post no UI work.
     */
    private Handler mHandler;

    private LinearLayout ll_left;
    private LinearLayout ll_left_top;
    private LinearLayout ll_left_bottom;

    public ClinicRoomViewStyleG(Context context, String style) {
        super(context, style);
        this.mContext = context;
        // Bound to the main looper so updates posted from any calling thread touch the views on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setElement(Element element) {
        // Any exception in setup is logged and swallowed. Because addView is the last step, a
        // failure before it leaves this view with no content.
        try {
            super.setElement(element);
            this.element = element;
            ElementData elementData = element.getElementData();
            try {
                // skinColor stays null if the key is missing or the lookup throws, and null falls
                // through to the green layout below.
                skinColor = elementData.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View doctorroomview;
            // Only "blue", in any letter case, selects the blue layout; every other value,
            // including null, gets green.
            if ("green".equalsIgnoreCase(skinColor)) {
                // Inflated with a null root, so the XML layout params of the root view are
                // dropped; they are set explicitly before addView.
                doctorroomview = li.inflate(R.layout.clinicroomview_style_g_green, null);
            } else if ("blue".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_g_blue, null);
            } else {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_g_green, null);
            }
            doctorname_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname_label);
            // doctorname is an inherited field, not one declared in this class.
            doctorname = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname);
            doctortitle_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle_label);
            doctortitle = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle);
            doctorimage = (android.widget.ImageView) doctorroomview.findViewById(R.id.doctorimage);
            clinicroomname = (android.widget.TextView) doctorroomview.findViewById(R.id.clinicroomname);
            zhengzaijiuzhen_label = (android.widget.TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
            zhengzaijiuzhen_name = (android.widget.TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);
            chuzhendenghou_label = (android.widget.TextView) doctorroomview.findViewById(R.id.chuzhendenghou_label);
            chuzhendenghou_name = (android.widget.TextView) doctorroomview.findViewById(R.id.chuzhendenghou_name);
            fuzhendenghou_label = (android.widget.TextView) doctorroomview.findViewById(R.id.fuzhendenghou_label);
            fuzhendenghou_name = (android.widget.TextView) doctorroomview.findViewById(R.id.fuzhendenghou_name);

            ll_left = (LinearLayout) doctorroomview.findViewById(R.id.ll_left);
            ll_left_top = (LinearLayout) doctorroomview.findViewById(R.id.ll_left_top);
            ll_left_bottom = (LinearLayout) doctorroomview.findViewById(R.id.ll_left_bottom);

            // These casts require each container's parent to be a LinearLayout in both the green
            // and the blue layout.
            LinearLayout.LayoutParams ll_left_lp = (LinearLayout.LayoutParams) ll_left.getLayoutParams();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_left_top.getLayoutParams();
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ll_left_bottom.getLayoutParams();

            // Example: an element 220 high gives height_1 = (int)(220 * 1.2 / 2.2) = 120, so
            // width_1 = 120 * 5 / 6 = 100. On an element 600 wide, width_2 is then 500.
            height_1 = (int) (element.height * 1.2f / 2.2f);
            width_1 = height_1 * 5 / 6;
            width_2 = element.width - width_1;

            // The left column gets a fixed pixel width, and the right area takes whatever is left
            // of element.width.
            ll_left_lp.width = width_1;
            ll_left_lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ll_left.setLayoutParams(ll_left_lp);

            // A base size is taken from fitting a six-character sample into width_2 with factor
            // 0.3. The right-side labels use 0.7 of it, the called name 1.1 and the two waiting
            // names 0.8, so the called patient stands out.
            float textsize = Utils.autoSetTextSize(
                    clinicroomname, "我我我我我我", width_2, 0.3f);
            zhengzaijiuzhen_label.setTextSize(0.7f * textsize);
            chuzhendenghou_label.setTextSize(0.7f * textsize);
            fuzhendenghou_label.setTextSize(0.7f * textsize);
            zhengzaijiuzhen_name.setTextSize(1.1f * textsize);
            chuzhendenghou_name.setTextSize(0.8f * textsize);
            fuzhendenghou_name.setTextSize(0.8f * textsize);

            // The doctor texts share one size, fitted to the narrower left column with factor 0.7.
            float doctor_textsize = Utils.autoSetTextSize(
                    doctorname, "我我我我我我", width_1, 0.7f);
            doctorname_label.setTextSize(doctor_textsize);
            doctorname.setTextSize(doctor_textsize);
            doctortitle_label.setTextSize(doctor_textsize);
            doctortitle.setTextSize(doctor_textsize);

            // The label text from the layout is kept unless a non-empty doctorLabel is set.
            if (doctorname_label != null && !TextUtils.isEmpty(doctorLabel)) {
                doctorname_label.setText(doctorLabel);
            }

            //这里的宽度需要等待组件绘制完后才能拿到,监听只执行一次,执行后即移除
            this.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed before doing anything else so the width copy happens once,
                            // even though global layout fires on every layout pass.
                            ClinicRoomViewStyleG.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            LinearLayout.LayoutParams lp_zhengzai_label = (LinearLayout.LayoutParams) zhengzaijiuzhen_label.getLayoutParams();
                            // Gives the called label the measured width of the first waiting label
                            // so the label column lines up. The widths are only known after the
                            // first layout, hence the listener.
                            lp_zhengzai_label.width = chuzhendenghou_label.getWidth();
                            zhengzaijiuzhen_label.setLayoutParams(lp_zhengzai_label);
                        }
                    });

            // The view is not yet added at this point, but speakBefore only posts its work, so the
            // text is filled after setElement has returned and addView has run.
            if (isInitRoomDocInfo()) {
                //初始化的时候,拿一次数据,并显示
                RoomQueueModel model = loadClinicRoomInfo(getContext());
                // A null model is ignored by speakBefore, so a failed initial load just leaves the
                // panel empty.
                speakBefore(model);
            }

            // Replaces the params lost by inflating with a null root, so the layout fills this
            // view.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            doctorroomview.setLayoutParams(lparams);
            this.addView(doctorroomview);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Intentionally empty for this style; waiting patients come from the lists in the
     * RoomQueueModel handled by speakBefore.
     */
    @Override
    protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {

    }

    @Override
    public void speakBefore(final RoomQueueModel model) {
        // A null model changes nothing, not even the status field.
        if (model != null) {
            // status is stored at once on the calling thread, while the views update later when
            // the posted runnable runs.
            status = model.getStatus();
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 is a full refresh. Status 2 shows a stop message, and statuses
                        // 4 and 5 clear the panel, as does 7 when cleanRoomInfoByForceQuit is 1.
                        // Any other status leaves the views as they are.
                        if (model.getStatus() == 1) {
                            int hideName = model.getHideName();
                            RoomModel room = model.getRoom();
                            PatientModel callPatient = model.getCallPatient();
                            List<PatientModel> firstWaitPati = model.getFirstWaitPati();
                            List<PatientModel> secondWaitPati = model.getSecondWaitPati();
                            DoctorModel doctor = model.getDoctor();
                            if (room != null) {
                                clinicroomname.setText(room.getRoomName());
                            } else {
                                clinicroomname.setText("");
                            }
                            //正在呼叫的患者
                            if (model.getCallType() == 0) {
                                // The called line is only touched when callType is 0; other call
                                // types keep whatever was shown before.
                                if (callPatient != null) {
                                    String str = Utils.hidePartName(callPatient.getPatientName(), hideName, isHideNameDesc());
                                    String patiId = callPatient.getPatientId();
                                    // The id is added in brackets only when queue numbers are
                                    // shown and the id is neither empty nor the literal text
                                    // "null". For example, id A012 gives the masked name followed
                                    // by "(A012)".
                                    if (!isHideQueueNo() && !TextUtils.isEmpty(patiId) && !"null".equalsIgnoreCase(patiId)) {
                                        str = str + "(" + callPatient.getPatientId() + ")";
                                    }
                                    zhengzaijiuzhen_name.setText(str);
                                    // The label and the animation change only when the raw name is
                                    // non-empty. A patient with an empty name still overwrites the
                                    // called line with the masked text.
                                    if (!TextUtils.isEmpty(callPatient.getPatientName())) {
                                        // Two-line "now calling" label; speakDone later switches
                                        // it to "now consulting".
                                        zhengzaijiuzhen_label.setText("正在\n呼叫");
                                        // Slides the name in from half its own width to the right
                                        // back to its normal place, with no vertical movement.
                                        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                        //设置动画持续时长
                                        translate.setDuration(2000);
                                        zhengzaijiuzhen_name.startAnimation(translate);
                                    }
                                } else {
                                    // Without a called patient only the name is cleared; the label
                                    // keeps its last text.
                                    zhengzaijiuzhen_name.setText("");
                                }
                            }

                            //获取医生信息
                            if (doctor != null) {
                                doctorname.setText(doctor.getDoctorName());
                                doctortitle.setText(doctor.getDoctorTitle());
                                final String imagepath = doctor.getDoctorImage();
                                // Before the first layout the ImageView size is 0, so sizes of 10
                                // or less fall back to 300 by 400 for the Picasso resize.
                                int image_width = doctorimage.getWidth();
                                if (image_width > 10) {
                                } else {
                                    image_width = 300;
                                }
                                int image_height = doctorimage.getHeight();
                                if (image_height > 10) {
                                } else {
                                    image_height = 400;
                                }
                                if (!TextUtils.isEmpty(imagepath)) {
                                    // The bundled head image is shown while loading and also if
                                    // the URL fails to load.
                                    Picasso.get().load(imagepath).placeholder(R.drawable.headimage).error(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                                } else {
                                    Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                                }
                            } else {
                                // With no doctor only the texts are cleared; the previous photo
                                // stays.
                                doctorname.setText("");
                                doctortitle.setText("");
                            }

                            //获取候诊患者信息
                            if (firstWaitPati == null || firstWaitPati.isEmpty()) {
                                chuzhendenghou_name.setText("");
                            } else {
                                // At most the first two patients are shown, separated by two
                                // spaces, and each gets the same id rule as the called patient.
                                // Any further entries are ignored.
                                PatientModel patient = firstWaitPati.get(0);
                                String str = Utils.hidePartName(patient.getPatientName(), hideName, isHideNameDesc());
                                String patiId = patient.getPatientId();
                                if (!isHideQueueNo() && !TextUtils.isEmpty(patiId) && !"null".equalsIgnoreCase(patiId)) {
                                    str = str + "(" + patient.getPatientId() + ")";
                                }
                                if (firstWaitPati.size() > 1) {
                                    PatientModel patient1 = firstWaitPati.get(1);
                                    str = str + "  " + Utils.hidePartName(patient1.getPatientName(), hideName, isHideNameDesc());
                                    String patiId1 = patient1.getPatientId();
                                    if (!isHideQueueNo() && !TextUtils.isEmpty(patiId1) && !"null".equalsIgnoreCase(patiId1)) {
                                        str = str + "(" + patient1.getPatientId() + ")";
                                    }
                                }
                                chuzhendenghou_name.setText(str);
                            }

                            // The second waiting list follows the same two-patient rule.
                            if (secondWaitPati == null || secondWaitPati.isEmpty()) {
                                fuzhendenghou_name.setText("");
                            } else {
                                PatientModel patient2 = secondWaitPati.get(0);
                                String str = Utils.hidePartName(patient2.getPatientName(), hideName, isHideNameDesc());
                                String patiId = patient2.getPatientId();
                                if (!isHideQueueNo() && !TextUtils.isEmpty(patiId) && !"null".equalsIgnoreCase(patiId)) {
                                    str = str + "(" + patient2.getPatientId() + ")";
                                }
                                if (secondWaitPati.size() > 1) {
                                    PatientModel patient3 = secondWaitPati.get(1);
                                    str = str + "  " + Utils.hidePartName(patient3.getPatientName(), hideName, isHideNameDesc());
                                    String patiId1 = patient3.getPatientId();
                                    if (!isHideQueueNo() && !TextUtils.isEmpty(patiId1) && !"null".equalsIgnoreCase(patiId1)) {
                                        str = str + "(" + patient3.getPatientId() + ")";
                                    }
                                }
                                fuzhendenghou_name.setText(str);
                            }
                        } else if (model.getStatus() == 2) {
                            // Status 2 shows the model's stop tip, or "停诊" when the tip is empty.
                            // Doctor, photo and room name are left unchanged.
                            if (TextUtils.isEmpty(model.getStopTips())) {
                                zhengzaijiuzhen_name.setText("停诊");
                            } else {
                                zhengzaijiuzhen_name.setText("" + model.getStopTips());
                            }
                            chuzhendenghou_name.setText("");
                            fuzhendenghou_name.setText("");
                        } else if ((model.getStatus() == 4 || model.getStatus() == 5) || (model.getStatus() == 7 && cleanRoomInfoByForceQuit == 1)) {
                            zhengzaijiuzhen_name.setText("");
                            doctorname.setText("");
                            // The tag is cleared along with the name, so code that reads the name
                            // view's tag sees no doctor.
                            doctorname.setTag(null);
                            doctortitle.setText("");
                            if (clinicroomname != null) {
                                clinicroomname.setText("");
                            }
                            // Fallbacks here use width_1 for both sides, so an unmeasured image is
                            // resized to a square the width of the left column.
                            int image_width = doctorimage.getWidth();
                            if (image_width > 3) {
                            } else {
                                image_width = width_1;
                            }
                            int image_height = doctorimage.getHeight();
                            if (image_height > 4) {
                            } else {
                                image_height = width_1;
                            }
                            Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                            chuzhendenghou_name.setText("");
                            fuzhendenghou_name.setText("");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void play() {
        // play, pause and stop only record the state; they do not start or stop any updates.
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
    }

    @Override
    public void stop() {
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void release() {
        // Dropping queued runnables and nulling the handler stops pending speakBefore and
        // speakDone updates from reaching the views after release.
        if (mHandler != null) {
            //把消息队列里还未处理的消息全部移除
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.release();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the current view tree into the given canvas, for example to capture a
        // screenshot.
        draw(tempC);
    }

    @Override
    public void speakDone() {
        // The label change is posted to the UI thread, while the observer notice below runs at
        // once on the calling thread. The notice can therefore happen before the label changes.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (zhengzaijiuzhen_label != null) {
                        zhengzaijiuzhen_label.setText("正在\n就诊");
                    }
                }
            });
        }
        if (iDataProvider != null) {
            // Runs even after release, because only the UI update depends on mHandler.
            iDataProvider.noticeOverNumObservers();
        }
    }

}
