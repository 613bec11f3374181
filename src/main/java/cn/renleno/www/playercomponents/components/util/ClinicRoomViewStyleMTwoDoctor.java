/*
 * A LinearLayout that shows two doctor panels, each with department, doctor photo, name, title, a
 * scrolling introduction, the patient being called and a paged grid of waiting patients.
 * updateCallInfo picks a panel for an incoming RoomQueueModel by comparing doctor ids with the
 * models already stored, then setRoomInfo fills that panel, stores the model and records which
 * panel was written last. updateWaitQueue sends a waiting list to every panel whose stored doctor
 * id matches, skipping lists whose MD5 matches the last one applied there. clearDate frees one or
 * both panels. The grid callbacks read mTurnPageTime and mHideNameDesc when they run, so those
 * setters affect grids and rows set up afterwards.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel belongs to whichever doctor id its stored RoomQueueModel carries; a null model means the
 * panel is free for the next doctor.
 */
public class ClinicRoomViewStyleMTwoDoctor extends LinearLayout {

    private TextView mTvDeptNameOne;
    private ImageView mIvDoctorHeadImageOne;
    private TextView mTvDoctorNameOne;
    private TextView mTvDoctorTitleOne;
    private AutoScrollWebview mAswDoctorInfoOne;
    private TextView mTvPatientNameOne;
    /**
     * Waiting-patient grid of panel one; its layout and paging are set by the callback registered
     * in initView.
     */
    private GridViewEx<PatientModel> mGveWaitPatientsOne;

    private TextView mTvDeptNameTwo;
    private ImageView mIvDoctorHeadImageTwo;
    private TextView mTvDoctorNameTwo;
    private TextView mTvDoctorTitleTwo;
    private AutoScrollWebview mAswDoctorInfoTwo;
    private TextView mTvPatientNameTwo;
    private GridViewEx<PatientModel> mGveWaitPatientsTwo;

    /**
     * Last model placed in panel one; updateCallInfo, updateWaitQueue and clearDate all compare
     * against its doctor id.
     */
    private RoomQueueModel mRoomQueueModelOne;
    /**
     * Last waiting list accepted for panel one, kept only so getWaitPatients can return it.
     */
    private ClinicViewWaitsModel mWaitPatientsOne;
    private RoomQueueModel mRoomQueueModelTwo;
    private ClinicViewWaitsModel mWaitPatientsTwo;

    /**
     * When both panels hold other doctors, a new doctor replaces the panel that was not written
     * last, so the two panels take turns.
     */
    private boolean mRoomOneIsLastUpdate = false;   //上一次更新的的队列信息是否是诊室1

    /**
     * Passed as the third argument of Utils.hidePartName for both the called patient and the
     * waiting rows.
     */
    private String mHideNameDesc = "false";
    /**
     * Zero or less turns grid paging off; a positive value turns it on and is passed to
     * setTimeOfNextPage.
     */
    private long mTurnPageTime = 0;

    /**
     * Applied to the two web views only once, in initView, so changing this field later has no
     * effect.
     */
    private int mDoctorInfoFontSize = 25;   //医生简介文字大小

    //各诊室上一次等待队列的MD5, 用于判断队列是否变化
    private String mRoomOneLastWaitQueueMd5 = null;
    /**
     * Both are reset to null when their panel is cleared, so the first list after a clear is
     * always applied.
     */
    private String mRoomTwoLastWaitQueueMd5 = null;

    public ClinicRoomViewStyleMTwoDoctor(Context context) {
        this(context, null);
    }

    public ClinicRoomViewStyleMTwoDoctor(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs once per instance whichever is used.
     */
    public ClinicRoomViewStyleMTwoDoctor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflates the layout into this view; each findViewById below relies on these ids existing
        // in it.
        inflate(getContext(), R.layout.clinicroomview_style_m_two_doctor, this);

        mTvDeptNameOne = (TextView) findViewById(R.id.tv_dept_name_one);
        mIvDoctorHeadImageOne = (ImageView) findViewById(R.id.iv_doctor_head_image_one);
        mTvDoctorNameOne = (TextView) findViewById(R.id.tv_doctor_name_one);
        mTvDoctorTitleOne = (TextView) findViewById(R.id.tv_doctor_title_one);
        mAswDoctorInfoOne = (AutoScrollWebview) findViewById(R.id.asw_doctor_info_one);
        mAswDoctorInfoOne.setDefaultFontSize(mDoctorInfoFontSize);
        mTvPatientNameOne = (TextView) findViewById(R.id.tv_patient_name_one);
        mGveWaitPatientsOne = (GridViewEx<PatientModel>) findViewById(R.id.gve_wait_patients_one);
        // Converts 5 dp to pixels for the gap between grid rows.
        mGveWaitPatientsOne.setVerticalSpacing(Utils.dip2px(getContext(), 5));
        mGveWaitPatientsOne.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
            @Override
            public void onInitGridViewExParmas(GridViewEx view) {
                view.setNumColRow(1, 3);
                // mTurnPageTime is read when the grid calls back, so a value set earlier through
                // setTurnPageTime is honoured; the default 0 means no paging.
                if (mTurnPageTime <= 0) {
                    view.setIsTurnPage(false);
                } else {
                    view.setIsTurnPage(true);
                    view.setTimeOfNextPage(mTurnPageTime);
                }
            }

            @Override
            public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
                final ViewHolder mViewHolder;
                // Recycling: a new row inflates the item layout and caches its two TextViews in a
                // ViewHolder stored as the tag; a reused row reads that holder back instead of
                // searching again.
                if (convertView == null) {
                    mViewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_m_wait_patient_item, null);
                    mViewHolder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
                    mViewHolder.tvPatientQueueNo = (TextView) convertView.findViewById(R.id.tv_patient_queue_no);

                    convertView.setTag(mViewHolder);
                } else {
                    mViewHolder = (ViewHolder) convertView.getTag();
                }

                // A null item leaves both texts empty, so a recycled row never keeps the previous
                // patient's text.
                PatientModel patient = (PatientModel) mGridViewEx.getAdapter().getItem(position);
                String patientName = "";
                String patientQueueNo = "";
                if (patient != null) {
                    // The name is masked by hidePartName with mHideNameDesc, and the queue-number
                    // column shows getPatientId.
                    patientName = Utils.hidePartName(patient.getPatientName(), 0, mHideNameDesc);
                    patientQueueNo = patient.getPatientId();
                }
                mViewHolder.tvPatientName.setText(patientName);
                mViewHolder.tvPatientQueueNo.setText(patientQueueNo);
                return convertView;
            }
        });
        // Starts the grid with no data until updateWaitQueue supplies a list.
        mGveWaitPatientsOne.setData(null, true);

        mTvDeptNameTwo = (TextView) findViewById(R.id.tv_dept_name_two);
        mIvDoctorHeadImageTwo = (ImageView) findViewById(R.id.iv_doctor_head_image_two);
        mTvDoctorNameTwo = (TextView) findViewById(R.id.tv_doctor_name_two);
        mTvDoctorTitleTwo = (TextView) findViewById(R.id.tv_doctor_title_two);
        mAswDoctorInfoTwo = (AutoScrollWebview) findViewById(R.id.asw_doctor_info_two);
        mAswDoctorInfoTwo.setDefaultFontSize(mDoctorInfoFontSize);
        mTvPatientNameTwo = (TextView) findViewById(R.id.tv_patient_name_two);
        mGveWaitPatientsTwo = (GridViewEx<PatientModel>) findViewById(R.id.gve_wait_patients_two);
        mGveWaitPatientsTwo.setVerticalSpacing(Utils.dip2px(getContext(), 5));
        // Panel two's grid uses the same callbacks as panel one, reading the same shared fields.
        mGveWaitPatientsTwo.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
            @Override
            public void onInitGridViewExParmas(GridViewEx view) {
                view.setNumColRow(1, 3);
                if (mTurnPageTime <= 0) {
                    view.setIsTurnPage(false);
                } else {
                    view.setIsTurnPage(true);
                    view.setTimeOfNextPage(mTurnPageTime);
                }
            }

            @Override
            public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
                final ViewHolder mViewHolder;
                if (convertView == null) {
                    mViewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_m_wait_patient_item, null);
                    mViewHolder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
                    mViewHolder.tvPatientQueueNo = (TextView) convertView.findViewById(R.id.tv_patient_queue_no);

                    convertView.setTag(mViewHolder);
                } else {
                    mViewHolder = (ViewHolder) convertView.getTag();
                }

                PatientModel patient = (PatientModel) mGridViewEx.getAdapter().getItem(position);
                String patientName = "";
                String patientQueueNo = "";
                if (patient != null) {
                    patientName = Utils.hidePartName(patient.getPatientName(), 0, mHideNameDesc);
                    patientQueueNo = patient.getPatientId();
                }
                mViewHolder.tvPatientName.setText(patientName);
                mViewHolder.tvPatientQueueNo.setText(patientQueueNo);
                return convertView;
            }
        });
        mGveWaitPatientsTwo.setData(null, true);
    }

    /**
     * 内部类 ViewHolder
     */
    private class ViewHolder{
        /**
         * Views of one waiting-patient row, filled on every bind.
         */
        TextView tvPatientName;
        TextView tvPatientQueueNo;
    }

    /**
     * 更新 呼叫信息
     * @param roomQueueModel 房间信息
     */
    public void updateCallInfo(RoomQueueModel roomQueueModel){
        // A null model is ignored; otherwise the incoming doctor must be non-null, since its id is
        // read in every branch below.
        if(roomQueueModel != null){
            DoctorModel doctor = roomQueueModel.getDoctor();

            // Status 2 only touches a panel that already shows this doctor: it writes the stop tip
            // ("停诊" unless getStopTips is non-empty) and stores the model, without calling
            // setRoomInfo or changing mRoomOneIsLastUpdate. A stopped doctor in neither panel is
            // not shown.
            if (roomQueueModel.getStatus() == 2) {  //诊室停止呼叫
                String tip = "停诊";
                if(!TextUtils.isEmpty(roomQueueModel.getStopTips())){
                    tip = roomQueueModel.getStopTips();
                }

                if(mRoomQueueModelOne != null
                        && mRoomQueueModelOne.getDoctor().getDoctorId().equals(doctor.getDoctorId())){
                    mTvPatientNameOne.setText(tip);
                    // Storing the status-2 model lets a later call for the same doctor with
                    // another status see status 2 and clear the tip below.
                    mRoomQueueModelOne = roomQueueModel;
                } else if(mRoomQueueModelTwo != null
                        && mRoomQueueModelTwo.getDoctor().getDoctorId().equals(doctor.getDoctorId())) {
                    mTvPatientNameTwo.setText(tip);
                    mRoomQueueModelTwo = roomQueueModel;
                }
            } else {
                // Clears this doctor's stop tip left by an earlier status 2. Because of the else-if,
                // at most one slot is cleared per call, and slot one is checked first.
                if(mRoomQueueModelOne != null && mRoomQueueModelOne.getStatus() == 2
                        && mRoomQueueModelOne.getDoctor().getDoctorId().equals(doctor.getDoctorId())){
                    mTvPatientNameOne.setText("");
                } else if(mRoomQueueModelTwo != null && mRoomQueueModelTwo.getStatus() == 2
                        && mRoomQueueModelTwo.getDoctor().getDoctorId().equals(doctor.getDoctorId())) {
                    mTvPatientNameTwo.setText("");
                }

                // Slot routing: if slot one already shows this doctor, or is empty while slot two
                // does not show this doctor, use slot one. Otherwise, if slot two is empty or shows
                // this doctor, use slot two. Every stored model and the incoming one must have a doctor with a
                // non-null id, or these comparisons throw.
                if(mRoomQueueModelOne != null
                        && !mRoomQueueModelOne.getDoctor().getDoctorId().equals(doctor.getDoctorId())){
                    if(mRoomQueueModelTwo != null
                            && !mRoomQueueModelTwo.getDoctor().getDoctorId().equals(doctor.getDoctorId())) {
                        // Example: panel one shows A, panel two shows B and panel one was written
                        // last; doctor C goes to panel two, replacing B, and a following doctor D
                        // goes to panel one.
                        if(mRoomOneIsLastUpdate){
                            setRoomInfo(roomQueueModel, false);
                        } else {
                            setRoomInfo(roomQueueModel, true);
                        }
                    } else {
                        // Panel one shows another doctor and panel two is free or already shows
                        // this doctor, so panel two is used.
                        setRoomInfo(roomQueueModel, false);
                    }
                } else if(mRoomQueueModelOne == null && mRoomQueueModelTwo != null
                        && mRoomQueueModelTwo.getDoctor().getDoctorId().equals(doctor.getDoctorId())) {
                    // Panel one is free but panel two already shows this doctor, so the doctor
                    // stays in panel two instead of appearing twice.
                    setRoomInfo(roomQueueModel, false);
                } else {
                    // Reached when panel one already shows this doctor, or panel one is free and
                    // panel two does not show this doctor.
                    setRoomInfo(roomQueueModel, true);
                }
            }
        }
    }

    //判断是否是返回医生呼叫的病人信息 并写入文本
    private void  setRoomInfo(RoomQueueModel roomQueueModel, boolean isRoomOne){
        // Writes one panel from the model; the called-patient text is rewritten only for status 1
        // with call type 0, so other updates leave the last called name on screen.
        PatientModel callPatient = roomQueueModel.getCallPatient();

        if(roomQueueModel.getStatus() == 1 && roomQueueModel.getCallType() == 0){
            String patientName = "";
            // An absent, empty or literal "null" name is shown as an empty string rather than
            // masked.
            if(callPatient != null && !TextUtils.isEmpty(callPatient.getPatientName())
                    && !"null".equals(callPatient.getPatientName())){
                patientName = Utils.hidePartName(callPatient.getPatientName(), 0, mHideNameDesc);
            }

            if(isRoomOne){
                mTvPatientNameOne.setText(patientName);
            } else {
                mTvPatientNameTwo.setText(patientName);
            }
        }

        // The department name is written on every update, whatever the status.
        if(isRoomOne){
            mTvDeptNameOne.setText(roomQueueModel.getDeptName());
        } else {
            mTvDeptNameTwo.setText(roomQueueModel.getDeptName());
        }

        // The doctor must be non-null; its title, name, photo and introduction are read without
        // checks.
        final DoctorModel doctor = roomQueueModel.getDoctor();

        if(isRoomOne){
            // With a photo URL, Picasso shows the bundled head image while loading and on failure;
            // without one it loads that bundled image directly. Both paths use the transformation
            // Utils builds for the target view.
            if (!TextUtils.isEmpty(doctor.getDoctorImage())) {    //有doctorImage
                Picasso.get().load(doctor.getDoctorImage()).placeholder(R.drawable.headimage).error(R.drawable.headimage)
                        .transform(Utils.getTransformation(mIvDoctorHeadImageOne)).into(mIvDoctorHeadImageOne);
            } else {                                                //未取doctorImage, 取预设图片
                Picasso.get().load(R.drawable.headimage)
                        .transform(Utils.getTransformation(mIvDoctorHeadImageOne)).into(mIvDoctorHeadImageOne);
            }
            mTvDoctorTitleOne.setText(doctor.getDoctorTitle());
            mTvDoctorNameOne.setText(doctor.getDoctorName());
            // New introduction text is set first and scrolling restarted after, so it scrolls the
            // new content.
            mAswDoctorInfoOne.setText(doctor.getDoctorInfo());
            mAswDoctorInfoOne.startScroll();
        } else {
            if (!TextUtils.isEmpty(doctor.getDoctorImage())) {    //有doctorImage
                Picasso.get().load(doctor.getDoctorImage()).placeholder(R.drawable.headimage).error(R.drawable.headimage)
                        .transform(Utils.getTransformation(mIvDoctorHeadImageTwo)).into(mIvDoctorHeadImageTwo);
            } else {                                                //未取doctorImage, 取预设图片
                Picasso.get().load(R.drawable.headimage)
                        .transform(Utils.getTransformation(mIvDoctorHeadImageTwo)).into(mIvDoctorHeadImageTwo);
            }
            mTvDoctorTitleTwo.setText(doctor.getDoctorTitle());
            mTvDoctorNameTwo.setText(doctor.getDoctorName());
            mAswDoctorInfoTwo.setText(doctor.getDoctorInfo());
            mAswDoctorInfoTwo.startScroll();
        }

        // Stored last, after the panel is drawn; updateCallInfo's routing reads both the flag and
        // the stored model on its next call.
        mRoomOneIsLastUpdate = isRoomOne;
        if(isRoomOne){
            mRoomQueueModelOne = roomQueueModel;
        } else {
            mRoomQueueModelTwo = roomQueueModel;
        }
    }

    /**
     * 获得 该控件的 诊室队列信息
     */
    public List<RoomQueueModel> getRoomQueueModels(){
        // Returns a new list with the occupied panels in order one then two: zero to two entries,
        // empty when both panels are free.
        List<RoomQueueModel> roomQueueModelList = new ArrayList<>();
        if(mRoomQueueModelOne != null){
            roomQueueModelList.add(mRoomQueueModelOne);
        }

        if(mRoomQueueModelTwo != null){
            roomQueueModelList.add(mRoomQueueModelTwo);
        }

        return roomQueueModelList;
    }

    /**
     * 更新 等待队列信息
     * @param doctorId 医生Id
     * @param clinicViewWaitsModel 等待队列信息
     * @param md5 该等待队列的MD5值
     */
    public void updateWaitQueue(String doctorId, ClinicViewWaitsModel clinicViewWaitsModel, String md5){
        if(clinicViewWaitsModel != null){
            List<PatientModel> waitPatients = clinicViewWaitsModel.getWaitPatients();
            // Each panel is checked on its own, so a doctor id stored in both panels would update
            // both grids. A stored model needs a doctor with a non-null id here.
            if(mRoomQueueModelOne != null
                    && mRoomQueueModelOne.getDoctor().getDoctorId().equals(doctorId)){
                // A null stored MD5 always applies the list; an equal MD5 skips both storing and
                // redrawing. A null md5 argument never equals a stored value, so such lists are
                // always applied.
                if(mRoomOneLastWaitQueueMd5 == null || !mRoomOneLastWaitQueueMd5.equals(md5)){
                    mRoomOneLastWaitQueueMd5 = md5;

                    mWaitPatientsOne = clinicViewWaitsModel;
                    mGveWaitPatientsOne.setData(waitPatients, true);
                }
            }

            if(mRoomQueueModelTwo != null
                    && mRoomQueueModelTwo.getDoctor().getDoctorId().equals(doctorId)){
                if(mRoomTwoLastWaitQueueMd5 == null || !mRoomTwoLastWaitQueueMd5.equals(md5)){
                    mRoomTwoLastWaitQueueMd5 = md5;

                    mWaitPatientsTwo = clinicViewWaitsModel;
                    mGveWaitPatientsTwo.setData(waitPatients, true);
                }
            }
        }
    }

    /**
     * 设置 队列翻页时间
     * @param turnPageTime 翻页时间
     */
    public void setTurnPageTime(long turnPageTime){
        // Stored first so a grid initialised later reads it in its callback, then applied at once
        // to both existing grids.
        mTurnPageTime = turnPageTime;
        if(mGveWaitPatientsOne != null){
            if (mTurnPageTime <= 0) {
                mGveWaitPatientsOne.setIsTurnPage(false);
            } else {
                mGveWaitPatientsOne.setIsTurnPage(true);
                mGveWaitPatientsOne.setTimeOfNextPage(mTurnPageTime);
            }
        }
        if(mGveWaitPatientsTwo != null){
            if (mTurnPageTime <= 0) {
                mGveWaitPatientsTwo.setIsTurnPage(false);
            } else {
                mGveWaitPatientsTwo.setIsTurnPage(true);
                mGveWaitPatientsTwo.setTimeOfNextPage(mTurnPageTime);
            }
        }
    }

    /**
     * 设置 病人姓名隐藏参数
     * @param hideNameDesc 传给 Utils.hidePartName 的隐藏参数
     */
    public void setHideNameDesc(String hideNameDesc){
        // Affects only rows bound and names called after this; names already on screen keep their
        // old masking.
        mHideNameDesc = hideNameDesc;
    }

    /**
     * 获得当前    等候队列信息
     */
    public ClinicViewWaitsModel getWaitPatients() {
        // Panel one's list wins whenever panel one is occupied, even if panel two has a list; the
        // result is also null for an occupied panel that has not yet received a list.
        if(mRoomQueueModelOne != null){
            return mWaitPatientsOne;
        } else if(mRoomQueueModelTwo != null){
            return mWaitPatientsTwo;
        }
        return null;
    }

    /**
     * 清除 该诊室的显示信息
     * @param roomQueueModel 正在进行呼叫的诊室信息
     * @return 返回该诊室  此时是否已经空闲
     */
    public boolean clearDate(RoomQueueModel roomQueueModel){
        // A null model returns false. Status 5 frees both panels, their lists, grids and MD5s, and
        // returns true; panel texts and images are not changed here.
        if(roomQueueModel != null){
            if(roomQueueModel.getStatus() == 5){
                mRoomQueueModelOne = null;
                mRoomQueueModelTwo = null;
                mWaitPatientsOne = null;
                mWaitPatientsTwo = null;
                mGveWaitPatientsOne.setData(null, true);
                mGveWaitPatientsTwo.setData(null, true);
                mRoomOneLastWaitQueueMd5 = null;
                mRoomTwoLastWaitQueueMd5 = null;
                return true;
            }

            // Otherwise only the first panel whose doctor id matches is freed, panel one checked
            // first; the incoming model needs a doctor with a non-null id, and
            // mRoomOneIsLastUpdate keeps its value.
            if(mRoomQueueModelOne != null
                    && mRoomQueueModelOne.getDoctor().getDoctorId().equals(roomQueueModel.getDoctor().getDoctorId())){
                mRoomQueueModelOne = null;
                mWaitPatientsOne = null;
                mGveWaitPatientsOne.setData(null, true);
                mRoomOneLastWaitQueueMd5 = null;
                return true;
            } else if(mRoomQueueModelTwo != null
                    && mRoomQueueModelTwo.getDoctor().getDoctorId().equals(roomQueueModel.getDoctor().getDoctorId())){
                mRoomQueueModelTwo = null;
                mWaitPatientsTwo = null;
                mGveWaitPatientsTwo.setData(null, true);
                mRoomTwoLastWaitQueueMd5 = null;
                return true;
            }
        }
        // No matching panel, or a null model: nothing was freed.
        return false;
    }
}
