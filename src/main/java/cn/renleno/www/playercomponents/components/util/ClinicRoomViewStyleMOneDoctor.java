/*
 * Displays a single doctor: department, photo, name, title, scrolling profile text, the patient
 * being called and a paged grid of waiting patients. The held RoomQueueModel decides ownership:
 * updateCallInfo accepts a call when the panel is empty or the doctor id matches, and otherwise
 * returns false so the owner can change layout. Status 2 only writes stop text for the shown
 * doctor. updateWaitQueue fills the grid only for the shown doctor and skips data whose md5 equals
 * the last one applied. clearData resets all fields, and the getters let an owner move the call
 * and waiting list into another layout.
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

import java.util.List;

public class ClinicRoomViewStyleMOneDoctor extends LinearLayout {

    /**
     * Passed unchanged to Utils.hidePartName when names are shown; takes effect on the next bind
     * or call, not on text already displayed.
     */
    private String mHideNameDesc = "false";
    /**
     * Milliseconds between grid pages; 0 or less means no paging.
     */
    private long mTurnPageTime = 0;
    private TextView mTvDeptName;
    private ImageView mIvDoctorHeadImage;
    private TextView mTvDoctorName;
    private TextView mTvDoctorTitle;
    private AutoScrollWebview mAswDoctorInfo;
    private TextView mTvPatientName;
    private GridViewEx<PatientModel> mGveWaitPatients;
    /**
     * Call currently shown, or null when the panel is empty; its doctor id decides which calls and
     * waiting lists this panel accepts.
     */
    private RoomQueueModel mRoomQueueModel;
    /**
     * Last applied waiting list, read back by the owner when switching layouts.
     */
    private ClinicViewWaitsModel mWaitPatients;
    /**
     * Hash of the last applied waiting data; null lets the next list through unconditionally.
     */
    private String mLastWaitQueueMd5 = null;

    /**
     * Caches the two text views of a recycled grid cell so binding skips findViewById.
     */
    private class ViewHolder {
        TextView tvPatientName;
        TextView tvPatientQueueNo;
    }

    public ClinicRoomViewStyleMOneDoctor(Context context) {
        this(context, null);
    }

    public ClinicRoomViewStyleMOneDoctor(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here and inflates at once, so all view fields exist before any setter
     * or update runs.
     */
    public ClinicRoomViewStyleMOneDoctor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.clinicroomview_style_m_one_doctor, this);
        mTvDeptName = (TextView) findViewById(R.id.tv_dept_name);
        mIvDoctorHeadImage = (ImageView) findViewById(R.id.iv_doctor_head_image);
        mTvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        mTvDoctorTitle = (TextView) findViewById(R.id.tv_doctor_title);
        mAswDoctorInfo = (AutoScrollWebview) findViewById(R.id.asw_doctor_info);
        mAswDoctorInfo.setDefaultFontSize(35);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mGveWaitPatients = (GridViewEx<PatientModel>) findViewById(R.id.gve_wait_patients);
        mGveWaitPatients.setVerticalSpacing(Utils.dip2px(getContext(), 5));
        mGveWaitPatients.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {

            @Override
            public void onInitGridViewExParmas(GridViewEx mGridViewEx) {
                // Called by the grid when it initialises; paging reads mTurnPageTime at that
                // moment, and later changes go through setTurnPageTime.
                mGridViewEx.setNumColRow(2, 3);
                if (mTurnPageTime <= 0) {
                    mGridViewEx.setIsTurnPage(false);
                } else {
                    mGridViewEx.setIsTurnPage(true);
                    mGridViewEx.setTimeOfNextPage(mTurnPageTime);
                }
            }

            @Override
            public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mViewHolder;
                // A recycled cell reuses its stored holder, and only a new cell is inflated.
                if (convertView == null) {
                    mViewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_m_wait_patient_item, null);
                    mViewHolder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
                    mViewHolder.tvPatientQueueNo = (TextView) convertView.findViewById(R.id.tv_patient_queue_no);
                    convertView.setTag(mViewHolder);
                } else {
                    mViewHolder = (ViewHolder) convertView.getTag();
                }
                // A null item leaves both texts empty instead of showing stale values from a
                // recycled cell.
                PatientModel waitPatientModel = (PatientModel) mGridViewEx.getAdapter().getItem(position);
                String patientName = "";
                String patientQueueNo = "";
                if (waitPatientModel != null) {
                    patientName = Utils.hidePartName(waitPatientModel.getPatientName(), 0, mHideNameDesc);
                    // The queue-number column shows the patient id.
                    patientQueueNo = waitPatientModel.getPatientId();
                }
                mViewHolder.tvPatientName.setText(patientName);
                mViewHolder.tvPatientQueueNo.setText(patientQueueNo);
                return convertView;
            }
        });
        // Starts with an empty grid until a matching waiting list arrives.
        mGveWaitPatients.setData(null, true);
    }

    /**
     * 更新医生和就诊相关信息
     *
     * @param roomQueueModel 呼叫数据
     * @return 呼叫的是其他医生时返回false
     */
    public boolean updateCallInfo(RoomQueueModel roomQueueModel) {
        // Stays true for a null model and for any status 2 notice, so stop notices never make the
        // owner switch layout.
        boolean isCallThisDoctor = true;
        if (roomQueueModel != null) {
            //当紧急插呼属于当前医生的时候只更新医生信息
            //当正常呼叫属于当前医生的时候也更新就诊患者信息
            DoctorModel doctorModel = roomQueueModel.getDoctor();
            // A stop notice is applied only when the panel already shows this doctor; it shows
            // stopTips, or "停诊" when that is empty.
            if (roomQueueModel.getStatus() == 2) {
                if (mRoomQueueModel != null && mRoomQueueModel.getDoctor().getDoctorId().equals(doctorModel.getDoctorId())) {
                    if (TextUtils.isEmpty(roomQueueModel.getStopTips())) {
                        this.mTvPatientName.setText("停诊");
                    } else {
                        this.mTvPatientName.setText(roomQueueModel.getStopTips());
                    }
                    this.mRoomQueueModel = roomQueueModel;
                }
            } else {
                //如果之前是停诊状态清空停诊内容
                if (mRoomQueueModel != null && mRoomQueueModel.getStatus() == 2) {
                    this.mTvPatientName.setText("");
                }
                // An empty panel accepts any doctor; otherwise the doctor id must match the one
                // held.
                if (mRoomQueueModel == null || mRoomQueueModel.getDoctor().getDoctorId().equals(doctorModel.getDoctorId())) {
                    //第一次数据更新或当前医生的呼叫
                    PatientModel callPatientModel = roomQueueModel.getCallPatient();
                    // Only status 1 with callType 0 rewrites the patient line; for example a
                    // status 3 call for the same doctor refreshes the header but keeps the
                    // previous patient text.
                    if (roomQueueModel.getStatus() == 1 && roomQueueModel.getCallType() == 0) {
                        String patientName = "";
                        // A missing, empty or literal "null" name shows a blank line; otherwise
                        // the masked name, a space and the patient id.
                        if (callPatientModel != null && !TextUtils.isEmpty(callPatientModel.getPatientName()) && !"null".equals(callPatientModel.getPatientName())) {
                            patientName = Utils.hidePartName(callPatientModel.getPatientName(), 0, mHideNameDesc) + " " + callPatientModel.getPatientId();
                        }
                        this.mTvPatientName.setText(patientName);
                    }
                    this.mTvDeptName.setText(roomQueueModel.getDeptName());
                    // A remote photo uses the default head image as placeholder and on error;
                    // without a URL the default image is loaded, both through the same
                    // transformation.
                    if (!TextUtils.isEmpty(doctorModel.getDoctorImage())) {
                        Picasso.get().load(doctorModel.getDoctorImage())
                                .placeholder(R.drawable.headimage)
                                .error(R.drawable.headimage)
                                .transform(Utils.getTransformation(mIvDoctorHeadImage))
                                .into(mIvDoctorHeadImage);
                    } else {
                        Picasso.get().load( R.drawable.headimage)
                                .transform(Utils.getTransformation(mIvDoctorHeadImage))
                                .into(mIvDoctorHeadImage);
                    }
                    this.mTvDoctorTitle.setText(doctorModel.getDoctorTitle());
                    this.mTvDoctorName.setText(doctorModel.getDoctorName());
                    this.mAswDoctorInfo.setText(doctorModel.getDoctorInfo());
                    this.mAswDoctorInfo.startScroll();
                    // Stored last, so the id checks above compare against the previously shown
                    // doctor.
                    this.mRoomQueueModel = roomQueueModel;
                } else {
                    //call别的医生,不更新数据
                    isCallThisDoctor = false;
                }
            }
        }
        return isCallThisDoctor;
    }

    /**
     * 更新队列等候人数据
     *
     * @param doctorId                 医生ID
     * @param clinicViewWaitsModel     等候患者数据
     */
    public void updateWaitQueue(String doctorId, ClinicViewWaitsModel clinicViewWaitsModel, @Nullable String md5) {
        if (clinicViewWaitsModel != null) {
            List<PatientModel> mPatientModelList = clinicViewWaitsModel.getWaitPatients();
            // Lists for other doctors, or any list while the panel is empty, are ignored.
            if (mRoomQueueModel != null && mRoomQueueModel.getDoctor().getDoctorId().equals(doctorId)) {
                //判断数据是否更新，如果没有更新则不进行重复的这次数据更新
                if (mLastWaitQueueMd5 == null || !mLastWaitQueueMd5.equals(md5)) {
                    mLastWaitQueueMd5 = md5;
                    mWaitPatients = clinicViewWaitsModel;
                    mGveWaitPatients.setData(mPatientModelList, true);
                }
            }
        }
    }

    public void setTurnPageTime(long turnPageTime) {
        this.mTurnPageTime = turnPageTime;
        // Applies the interval to the existing grid directly, because the init callback has
        // already run by the time an owner calls this.
        if (mGveWaitPatients != null) {
            if (mTurnPageTime <= 0) {
                mGveWaitPatients.setIsTurnPage(false);
            } else {
                mGveWaitPatients.setIsTurnPage(true);
                mGveWaitPatients.setTimeOfNextPage(mTurnPageTime);
            }
        }
    }

    public void setHideNameDesc(String hideNameDesc) {
        this.mHideNameDesc = hideNameDesc;
    }

    public ClinicViewWaitsModel getWaitPatients() {
        return mWaitPatients;
    }

    /**
     * 清空所有数据
     */
    public void clearData(RoomQueueModel roomQueueModel) {
        if(roomQueueModel == null){
            return;
        }
        // Status 5 clears the panel for any doctor; other exit events clear it only for the shown
        // doctor or when nothing is held.
        if (roomQueueModel.getStatus() == 5 ||
                mRoomQueueModel == null ||
                mRoomQueueModel.getDoctor().getDoctorId().equals(roomQueueModel.getDoctor().getDoctorId())) {
            // Cancelling the pending photo load keeps a late result from repainting the cleared
            // image.
            Picasso.get().cancelRequest(mIvDoctorHeadImage);
            mTvDeptName.setText("");
            mIvDoctorHeadImage.setImageDrawable(null);
            mTvDoctorName.setText("");
            mTvDoctorTitle.setText("");
            mAswDoctorInfo.setText("");
            mAswDoctorInfo.stopScroll();
            mTvPatientName.setText("");
            mRoomQueueModel = null;
            mGveWaitPatients.setData(null, true);
            mWaitPatients = null;
            // Reset so the next waiting list applies even if its hash matches the one before
            // clearing.
            mLastWaitQueueMd5 = null;
        }
    }

    public RoomQueueModel getRoomQueueModel() {
        return this.mRoomQueueModel;
    }

}
