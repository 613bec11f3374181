/*
 * Shows a clinic room's doctor, the patient now being seen and a fixed-size grid of waiting
 * patients, styled brown or green from the element's settings. setElement reads the skin colour,
 * the row and column counts and the font scale, inflates the layout and seeds the grid with blank
 * cells. Queue pushes then reach speakBefore, which records the status and posts the screen
 * changes to the main thread. setWaitPatient refreshes only the grid. play, pause and stop set the
 * shared state field, and grid updates from setWaitPatient, and from status 1 in speakBefore,
 * apply only while it is PLAYING.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊室候诊界面视图
 * 显示医生信息、正在就诊的病人以及候诊病人队列
 */
public class ClinicRoomViewStyleJ extends ClinicRoomView {
    /**
     * Playback state set by play, pause and stop; it stays NONE until play runs, so grid updates
     * that need PLAYING are dropped before then.
     */
    State state = State.NONE;
    private android.widget.TextView doctortitle_label; // 职称label
    private android.widget.TextView doctortitle; // 职称
    private android.widget.ImageView doctorimage; // 医生头像
    private TextView zhengzaijiuzhen_label; // 正在就诊
    private TextView denghoujiuzhen_label; // 等候就诊
    private TextView zhengzaijiuzhen_name; // 正在就诊的病人
    private AutoScrollWebview doctorinfo; // 医生简介
    private TextView doctorinfo_label; // 医生简介label
    private TextView doctorname_label; // 医生姓名label
    /**
     * Fallback size in pixels for the doctor image when it is reloaded before layout has given it
     * a real size (statuses 3, 4, 5 and 7).
     */
    private int width_1 = 100; // 头像自定义宽度
    private int width_2 = 250;
    int fontSize = 30;// 字体的大小
    private int waitRow = 2; // 候诊排队默认为2行
    private int waitCol = 2; // 候诊排队默认为2列
    /**
     * Grid capacity, waitCol times waitRow, fixed in setElement; dealSubList pads or cuts every
     * list to this count.
     */
    private int numCell = 0; // 候选病人总的显示条数
    private String skinColor; // 皮肤颜色
    private Element element;
    private Context mContext;
    /**
     * Bound to the main looper, so speakBefore's runnable always touches the views on the UI
     * thread. It is set to null in release, after which speakBefore changes nothing on screen.
     */
    private Handler mHandler;
    private GridViewEx<PatientModel> mGridViewEx; // 候诊病人列表

    public ClinicRoomViewStyleJ(Context context, String style) {
        super(context, style);
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run before play or speakBefore, because it creates every view they use. Any exception
     * is logged and the rest is skipped, so the layout may never be added to this view.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            this.element = element;
            final ElementData elementData = element.getElementData();
            try {
                // 皮肤颜色
                skinColor = elementData.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // 候诊排队行数
                waitRow = Integer.parseInt(elementData.get("waitRow"));
                // A missing or unparsable value leaves the default of 2 (caught below); zero or a
                // negative number also falls back to 2.
                if (waitRow <= 0) {
                    waitRow = 2;
                }
            } catch (Exception e) {
            }
            try {
                // 候诊排队列数
                waitCol = Integer.parseInt(elementData.get("waitCol"));
                // Values of 1 or less become 1; a parse failure keeps the default of 2.
                if (waitCol <= 1) {
                    waitCol = 1;
                }
            } catch (Exception e) {
            }
            // Example: waitRow 3 and waitCol 2 give 6 cells, and every list shown in the grid is
            // padded or cut to 6.
            numCell = waitCol * waitRow;
            // 加载布局
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View doctorroomview;
            // Only "brown" (any case) picks the brown layout; a null, empty or other colour gets
            // the green one.
            if ("brown".equalsIgnoreCase(skinColor)) {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_j_brown, null);
            } else {
                doctorroomview = li.inflate(R.layout.clinicroomview_style_j_green, null);
            }
            doctorname_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname_label);
            doctorname = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname);
            doctortitle_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle_label);
            doctortitle = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle);
            doctorimage = (android.widget.ImageView) doctorroomview.findViewById(R.id.doctorimage);
            zhengzaijiuzhen_label = (android.widget.TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
            denghoujiuzhen_label = (android.widget.TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_label);
            zhengzaijiuzhen_name = (android.widget.TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);
            doctorinfo = (AutoScrollWebview) doctorroomview.findViewById(R.id.doctorinfo);
            doctorinfo_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorinfo_label);
            // 设置字体的大小
            fontSize = element.width / 22;
            doctorinfo_label.setTextSize(fontSize);
            zhengzaijiuzhen_label.setTextSize(fontSize);
            denghoujiuzhen_label.setTextSize(fontSize);
            doctorname_label.setTextSize(fontSize);
            doctortitle_label.setTextSize(fontSize);
            // 设置医生姓名label的值
            if (doctorname_label != null) {
                // The layout's own label text stays unless the inherited doctorLabel is non-empty.
                if (!TextUtils.isEmpty(doctorLabel)) {
                    doctorname_label.setText(doctorLabel);
                }
            }
            doctorname.setTextSize(fontSize * 1.2f);
            doctortitle.setTextSize(fontSize * 1.2f);
            zhengzaijiuzhen_name.setTextSize(fontSize * 1.7f);
            doctorinfo.setDefaultFontSize((int) (fontSize * 0.7f));
            // Only the brown skin gets this wrapper, which colours the intro text brown; green
            // keeps whatever format the web view already has.
            if ("brown".equalsIgnoreCase(skinColor)) {
                // 网页样式
                String webViewFomat = "<div style=\"text-align: justify; color:#945508;\">%s<span></span></div>";
                doctorinfo.setFormat(webViewFomat);
            }
            // 设置医生详细信息label的值
            if (doctorinfo_label != null) {
                if (!TextUtils.isEmpty(doctorInfoLabel)) {
                    doctorinfo_label.setText(doctorInfoLabel);
                }
            }
            // 设置候诊列表的回调
            mGridViewEx = (GridViewEx) doctorroomview.findViewById(R.id.gvex_patients);
            // Paging is turned off, and the fixed cell count from dealSubList sets how many
            // patients show.
            mGridViewEx.setIsTurnPage(false);
            mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
                @Override
                public void onInitGridViewExParmas(GridViewEx view) {
                    // Runs when the grid sets itself up; the column and row counts read here are
                    // the ones parsed above.
                    view.setVerticalSpacing(7);
                    view.setHorizontalSpacing(2);
                    view.setNumColRow(waitCol, waitRow);
                }

                @Override
                public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
                    // Reuses a recycled cell when one is given and inflates the item layout only
                    // for a new cell.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_a_item_green, null);
                    }
                    TextView tv_waitpati = (TextView) convertView.findViewById(R.id.tv_waitpati);
                    tv_waitpati.setTextSize(fontSize);
                    // Brown and green set their own text colour; any other skin value keeps the
                    // item layout's default colour.
                    if ("brown".equalsIgnoreCase(skinColor)) {
                        tv_waitpati.setTextColor(Color.parseColor("#945508"));
                    } else if ("green".equalsIgnoreCase(skinColor)) {
                        tv_waitpati.setTextColor(Color.parseColor("#E79B2D"));
                    }
                    PatientModel patient = (PatientModel) mGridViewEx.getAdapter().getItem(position);
                    if (patient != null) {
                        String patientName = patient.getPatientName();
                        String queueNo = "";
                        // Adds the queue number in brackets only when numbers are not hidden and
                        // the id is not blank after trimming.
                        if (!isHideQueueNo() && patient.getPatientId() != null && !TextUtils.isEmpty(patient.getPatientId().trim())) {
                            queueNo = "(" + patient.getPatientId() + ")";
                        }
                        // The name is masked by Utils.hidePartName using the inherited hideName
                        // setting. Example: masked name M, id "5", status "复诊" give "M(5)(复诊)";
                        // status "普通" or an empty status adds nothing.
                        patientName = Utils.hidePartName(patientName, hideName, isHideNameDesc()) + queueNo;
                        String status = "";
                        if (patient.getStatus() != null && !TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus())) {
                            status = "(" + patient.getStatus() + ")";
                        }
                        patientName = patientName + status;
                        tv_waitpati.setText(patientName);
                        // Padding entries from dealSubList are non-null, so they come out as
                        // visible blank cells. A null item makes the cell INVISIBLE, which keeps
                        // its space in the grid.
                        convertView.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setVisibility(View.INVISIBLE);
                    }
                    return convertView;
                }
            });
            // Sizes the doctor image once its height is known after the first layout. The cast
            // requires the image's parent to hand out LinearLayout params.
            doctorimage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    doctorimage.getWidth();
                    int height = doctorimage.getHeight();
                    // 图像宽度，高度
                    int tmp_width = height * 5 / 6;
                    int tmp_height;
                    if (tmp_width > height * 5 / 6) {
                        tmp_width = height * 5 / 6;
                        tmp_height = height;
                    } else {
                        tmp_height = tmp_width * 6 / 5;
                    }
                    // 设置图像大小
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) doctorimage.getLayoutParams();
                    layoutParams.width = tmp_width;
                    layoutParams.height = tmp_height;
                    doctorimage.setLayoutParams(layoutParams);
                    // Removing the listener keeps the new layout params from setting off this
                    // resize again on every later layout pass.
                    doctorimage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            if (mGridViewEx != null) {

                // Starts the grid with numCell blank cells, so its height is fixed before any
                // queue data arrives.
                List<PatientModel> myListObj = dealSubList(new ArrayList<PatientModel>());
                mGridViewEx.setData(myListObj, true);
            }

            // 加载诊疗室初始化信息
            if (isInitRoomDocInfo()) {
                RoomQueueModel model = loadClinicRoomInfo(getContext());
                speakBefore(model);
            }
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,// 宽
                    LinearLayout.LayoutParams.MATCH_PARENT);// 高
            doctorroomview.setLayoutParams(lparams);
            addView(doctorroomview);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    // 只更新候诊病人数据
    @Override
    protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {
        if (clinicViewWaitsModel != null) {
            try {
                List<PatientModel> waitPatient = dealSubList(clinicViewWaitsModel.getWaitPatients());
                if (waitPatient != null) {
                    if (mGridViewEx != null && state == State.PLAYING) {
                        mGridViewEx.setData(waitPatient, false);
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    @Override
    public void speakBefore(final RoomQueueModel model) {
        // The status is stored at once on the caller's thread, and the screen changes run later on
        // the main thread. A null model or a released handler leaves everything as it was.
        if (model != null) {
            this.status = model.getStatus();
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int hideType = model.getHideName();
                        // Status 1 is a call in progress, 2 stopped clinic, 3 a doctor change, 4
                        // and 5 a full clear, and 7 a clear only when cleanRoomInfoByForceQuit is
                        // 1. Any other status changes nothing on screen.
                        if (model.getStatus() == 1) {
                            // 开始就诊
                            model.getRoom();
                            final PatientModel callPatient = model.getCallPatient();
                            final List<PatientModel> waitPatient = model.getWaitPatient();
                            DoctorModel doctor = model.getDoctor();
                            // 只有 CallType 为 0 时更新正在就诊的病人
                            if (model.getCallType() == 0) {
                                // 设置正在就诊的病人
                                if (callPatient != null) {
                                    String str = Utils.hidePartName(callPatient.getPatientName(), hideType, isHideNameDesc());
                                    String patiId = callPatient.getPatientId();
                                    // A literal "null" id counts as empty, so no "(null)" suffix
                                    // is shown.
                                    if (!isHideQueueNo() && !TextUtils.isEmpty(patiId) && !"null".equalsIgnoreCase(patiId)) {
                                        str += "(" + callPatient.getPatientId() + ")";
                                    }
                                    if (!TextUtils.isEmpty(str)) {
                                        str = str + (TextUtils.isEmpty(callPatient.getStatus())
                                                ? "" : ("普通".equalsIgnoreCase(callPatient.getStatus()) ? "" : ("(" + callPatient.getStatus() + ")")));
                                    }
                                    // Catches a name that is the text "null" with no suffix added,
                                    // so it shows as blank.
                                    if ("null".equalsIgnoreCase(str)) {
                                        str = "";
                                    }
                                    zhengzaijiuzhen_name.setText(str);
                                    // 设置平移动画
                                    if (!TextUtils.isEmpty(callPatient.getPatientName())) {
                                        // Slides the called name in from half its own width to the
                                        // right back to its place, over 2000 ms; an empty name
                                        // gets no animation.
                                        TranslateAnimation translate = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF,
                                                0.5f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.0f);
                                        translate.setDuration(2000);
                                        zhengzaijiuzhen_name.startAnimation(translate);
                                    }
                                } else {
                                    zhengzaijiuzhen_name.setText("");
                                }
                            }
                            // 设置医生信息
                            if (doctor != null) {
                                doctorname.setText(doctor.getDoctorName());
                                doctortitle.setText(doctor.getDoctorTitle());
                                String imagepath = doctor.getDoctorImage();
                                int image_width = doctorimage.getWidth();
                                // Before layout the image reports 0 or a tiny size, so Picasso
                                // gets a 300 by 400 target instead of an unusable one.
                                if (image_width <= 10) {
                                    image_width = 300;
                                }
                                int image_height = doctorimage.getHeight();
                                if (image_height <= 10) {
                                    image_height = 400;
                                }
                                // The default head image is shown while a URL loads and if it
                                // fails; with no path it is loaded straight away.
                                if (!TextUtils.isEmpty(imagepath)) {
                                    Picasso.get().load(imagepath).placeholder(R.drawable.headimage).error(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                                } else {
                                    Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                                }
                                doctorinfo.setText(doctor.getDoctorInfo());
                            } else {
                                doctorname.setText("");
                                doctortitle.setText("");
                                doctorinfo.setText("");
                            }
                            // 候诊病人队列从推送中获取
                            if (waitPatient != null) {
                                // The pushed waiting list replaces the grid only when the update
                                // mode is "both" or "callUpdate" and playback is on; otherwise the
                                // grid keeps its data.
                                if (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {
                                    if (mGridViewEx != null && state == State.PLAYING) {
                                        List<PatientModel> myListObj = dealSubList(waitPatient);
                                        mGridViewEx.setData(myListObj, true);
                                    }
                                }
                            }
                        } else if (model.getStatus() == 2) {
                            // 停诊
                            if (TextUtils.isEmpty(model.getStopTips())) {
                                zhengzaijiuzhen_name.setText("停诊");
                            } else {
                                zhengzaijiuzhen_name.setText("停诊(" + model.getStopTips() + ")");
                            }
                            if (mGridViewEx != null) {
                                mGridViewEx.setData(dealSubList(new ArrayList<PatientModel>()), true);
                            }
                        } else if (model.getStatus() == 3) {
                            // 更换医生信息
                            model.getRoom();
                            final List<PatientModel> waitPatient = model.getWaitPatient();
                            String originDocId = null;
                            // The doctor id stored in the name view's tag by an earlier status 3
                            // is kept so the new doctor can be compared with it; status 1 does not
                            // set this tag.
                            if (doctorname.getTag() != null) {
                                originDocId = doctorname.getTag().toString();
                            }
                            DoctorModel doctor = model.getDoctor();
                            if (doctor != null) {
                                // 设置医生信息
                                doctorname.setText(doctor.getDoctorName());
                                doctorname.setTag(doctor.getDoctorId());
                                doctortitle.setText(doctor.getDoctorTitle());
                                String imagepath = doctor.getDoctorImage();
                                int image_width = doctorimage.getWidth();
                                // Width of 3 or less, or height of 4 or less, means not yet laid
                                // out, so both fall back to width_1 (100 pixels).
                                if (image_width <= 3) {
                                    image_width = width_1;
                                }
                                int image_height = doctorimage.getHeight();
                                if (image_height <= 4) {
                                    image_height = width_1;
                                }
                                if (!TextUtils.isEmpty(imagepath)) {
                                    Picasso.get().load(imagepath).placeholder(R.drawable.headimage).error(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                                } else {
                                    Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                                }
                                doctorinfo.setText(doctor.getDoctorInfo());
                            } else {
                                doctorname.setText("");
                                doctortitle.setText("");
                                doctorname.setTag(null);
                                doctorinfo.setText("");
                                zhengzaijiuzhen_name.setText("");
                                int image_width = doctorimage.getWidth();
                                if (image_width <= 3) {
                                    image_width = width_1;
                                }
                                int image_height = doctorimage.getHeight();
                                if (image_height <= 4) {
                                    image_height = width_1;
                                }
                                Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                            }
                            // 医生更换时清空正在就诊的病人
                            if (doctor != null && (doctor.getDoctorId() == null || !doctor.getDoctorId().equalsIgnoreCase(originDocId))) {
                                zhengzaijiuzhen_name.setText("");
                            }
                            // 候诊病人队列从推送中获取
                            if (waitPatient != null) {
                                if (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {
                                    if (mGridViewEx != null) {
                                        List<PatientModel> myListObj = dealSubList(waitPatient);
                                        mGridViewEx.setData(myListObj, true);
                                    }
                                }
                            } else {
                                if (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {
                                    //实例化空
                                    List<PatientModel> waitPatient_1 = new ArrayList<>();
                                    List<PatientModel> myListObj = dealSubList(waitPatient_1);
                                    mGridViewEx.setData(myListObj, true);
                                }
                            }
                        } else if (model.getStatus() == 4 || model.getStatus() == 5 || (model.getStatus() == 7 && cleanRoomInfoByForceQuit == 1)) {
                            // 清空界面
                            zhengzaijiuzhen_name.setText("");
                            List<PatientModel> waitPatient = new ArrayList<>();
                            List<PatientModel> myListObj = dealSubList(waitPatient);
                            mGridViewEx.setData(myListObj, true);
                            // 清空医生信息
                            doctorname.setText("");
                            doctorname.setTag(null);
                            doctortitle.setText("");
                            doctorinfo.setText("");
                            int image_width = doctorimage.getWidth();
                            if (image_width <= 3) {
                                image_width = width_1;
                            }
                            int image_height = doctorimage.getHeight();
                            if (image_height <= 4) {
                                image_height = width_1;
                            }
                            Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
                        }
                    }
                });
            }
        }
    }

    /**
     * 处理每个队列最多多少人
     */
    @SuppressWarnings("rawtypes")
    private List dealSubList(List list) {
        if (list != null) {
            if (list.size() < numCell) {
                // 补充数据为了使得高度不变
                int length = numCell - list.size();
                for (int i = 0; i < length; i++) {
                    list.add(new PatientModel("  ", "  ", ""));
                }
            }
        }
        return Utils.subList(list, numCell);
    }

    @Override
    public void play() {
        // From now on the grid accepts updates from setWaitPatient and from status 1 pushes.
        state = State.PLAYING;
        // 开始滚动医生简介
		doctorinfo.startScroll();
    }

    @Override
    public void stop() {
        // Stopping also makes the grid ignore those updates until play runs again.
        state = State.STOPED;
		doctorinfo.stopScroll();
    }

    @Override
    public void pause() {
        state = State.PAUSED;
		doctorinfo.stopScroll();
    }

    @Override
    public void release() {
        if (mHandler != null) {
            // Drops any speakBefore updates still waiting, so none run after release; with the
            // handler now null, later pushes change nothing on screen.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.release();
		doctorinfo.stopScroll();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Draws this view and its children into the given canvas.
        draw(tempC);
    }

    @Override
    public void speakDone() {
        // When a data provider is set, its observers are told once speaking is done; otherwise
        // nothing happens.
        if (iDataProvider != null) {
            iDataProvider.noticeOverNumObservers();
        }
    }
}
