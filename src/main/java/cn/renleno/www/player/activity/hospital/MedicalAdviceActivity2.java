/*
 * Shows the current inpatient's medical advice orders for a chosen date range, fetched from a web
 * endpoint and narrowed to either temporary or long-term orders. onCreate wires the views, the
 * list layout and adapter, then calls initData, which restores the saved filter and issues the
 * first request. requestMedicalData checks the range, builds the URL and sets the isRequest flag
 * so only one request runs at a time. The response callback filters the orders, marks adjacent
 * orders of the same group for bracket drawing, refreshes the list and patient header, and clears
 * the flag. Tapping a row opens a detail dialog; its modify and delete buttons, like the add
 * button, open the advice editor only after a nurse login succeeds.
 */
package cn.renleno.www.player.activity.hospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.tvplayer.medicaladvice.InterfaceMedicalAdvice;
import cn.renleno.www.models.hospital.tvplayer.medicaladvice.MedicalAdvice;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.preferences.hospital.PlayerInfoPreferences;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;
import cn.renleno.www.player.widget.dialog.MedicalAdviceDialog;
import cn.renleno.www.player.widget.dialog.NurseLoginDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class MedicalAdviceActivity2 extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerMedical;
    private UniversalRecyclerAdapter<MedicalAdvice> mRecyclerMedicalAdapter;
    private SwipeRefreshLayout mExpenseListRefreshLayout;
    private TextView mTvNoDataMedical;
    private TextView mTvInHospitalId;
    private TextView mTvPatientName;
    private TextView mTvSex;
    private TextView mTvAgeDesc;
    private TextView mTvEndDate;
    private TextView mTvStartDate;
    private TextView mTvFilterMedicalFlag;
    private RelativeLayout mRlFilterMedicalFlag;

    // 0: 临时医嘱, 1: 长期医嘱
    private int mCurMedicalFlag;

    /**
     * Holds only the rows currently displayed. Each successful response clears and refills it, and
     * setTextSideType then changes the side type and group id of its items in place.
     */
    private final List<MedicalAdvice> mMedicalInfoList = new ArrayList<>();

    private static final String IN_HOSPITAL_ID = "1211873";

    /**
     * Set to 0 before a manual query or a pull-to-refresh, and incremented after each successful
     * response.
     */
    private int mCurPage = 0;

    /**
     * Message code for mHandler that turns off the refresh spinner.
     */
    private static final int GO_REFRESH_FASLE = 1;
    private static final int LIMIT_SIZE = 40;

    /**
     * Start date parts. The month is 1-based, taken from Calendar.MONTH + 1 or from the date
     * dialog, and these parts feed getSelectedStartDate.
     */
    private int mCurStartDay;
    private int mCurStartYear;
    private int mCurStartMonth;

    /**
     * End date parts, with the same 1-based month convention as the start parts.
     */
    private int mCurEndDay;
    private int mCurEndYear;
    private int mCurEndMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_advice);

        // The order matters: initView finds the views and sets the default dates,
        // initLayoutManager and the adapter setup rely on those views, and initData runs last
        // because its request reads the dates and the filter label.
        initView();
        initLayoutManager();
        setRecyclerAdapterMedical();
        setRecyclerViewAdapter();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Returns a new list and leaves the input unchanged. Filter 0 keeps items whose long-temp flag
     * is "1", and filter 1 keeps those whose flag is "2". Any other flag, including null, is
     * dropped. For flags "1","2","1" under filter 0, the first and third items are kept.
     */
    private List<MedicalAdvice> filterMedicalFlag(List<MedicalAdvice> medicalAdviceList){
        List<MedicalAdvice> finalMedicalAdviceList = new ArrayList<>();
        for(MedicalAdvice medicalAdvice: medicalAdviceList){
            if(mCurMedicalFlag == 0 && TextUtils.equals(medicalAdvice.getLongTempFlag(),"1")){
                finalMedicalAdviceList.add(medicalAdvice);
            }else if(mCurMedicalFlag == 1 && TextUtils.equals(medicalAdvice.getLongTempFlag(),"2")){
                finalMedicalAdviceList.add(medicalAdvice);
            }
        }
        return finalMedicalAdviceList;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 初始化view
     */
    private void initView() {
        mRecyclerMedical = findViewById(R.id.recycler_medical);
        mExpenseListRefreshLayout = findViewById(R.id.medical_refresh_layout);
        mTvNoDataMedical = findViewById(R.id.tv_no_data_medical);

        mTvInHospitalId = findViewById(R.id.tv_in_hospital_id);
        mTvPatientName = findViewById(R.id.tv_patient_name);
        mTvSex = findViewById(R.id.tv_sex);
        mTvAgeDesc = findViewById(R.id.tv_age_desc);

        mTvStartDate = findViewById(R.id.tv_start_date);
        mTvEndDate = findViewById(R.id.tv_end_date);

        mRlFilterMedicalFlag = findViewById(R.id.rl_filter_medical_flag);
        mTvFilterMedicalFlag = findViewById(R.id.tv_filter_medical_flag);

        // These views are kept as locals because they only need click listeners, which all go to
        // onClick.
        RelativeLayout mRlStartDate = findViewById(R.id.rl_start_date);
        RelativeLayout mRlEndDate = findViewById(R.id.rl_end_date);
        TextView mTvQuery = findViewById(R.id.tv_query);
        ImageView mShutDown = findViewById(R.id.shut_down);
        TextView tv_add_medical_advice = findViewById(R.id.tv_add_medical_advice);

        mShutDown.setOnClickListener(this);
        mRlStartDate.setOnClickListener(this);
        mRlEndDate.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        tv_add_medical_advice.setOnClickListener(this);
        mRlFilterMedicalFlag.setOnClickListener(this);

        // Must run after the date TextViews are found, because it writes the default
        // yesterday-to-today range into them.
        setYesterdayDateText();
    }

    /**
     * 初始化RecyclerView布局
     */
    private void initLayoutManager() {
        // A single-column grid, so rows stack one per line like a vertical list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerMedical.setLayoutManager(mGridLayoutManager);

        mExpenseListRefreshLayout.setColorSchemeColors(
                Color.BLUE,
                Color.YELLOW,
                Color.BLACK,
                Color.GREEN,
                Color.CYAN,
                Color.RED
        );

        // A pull restarts from page 0 and requests the current range. The spinner is also
        // scheduled to stop after 2 seconds in any case, so it still clears when the request is
        // skipped because one is already running or the range is rejected.
        mExpenseListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurPage = 0;
                requestMedicalData(getSelectedStartDateTime(),getSelectedEndDateTime());
                mHandler.sendEmptyMessageDelayed(GO_REFRESH_FASLE, 2000);
            }
        });

    }

    /**
     * Must be called after setRecyclerAdapterMedical; otherwise the RecyclerView gets a null
     * adapter.
     */
    private void setRecyclerViewAdapter() {
        mRecyclerMedical.setAdapter(mRecyclerMedicalAdapter);
    }

    /**
     * 初始化医嘱适配器
     */
    private void setRecyclerAdapterMedical() {
        // Starts with no data. Rows appear only when the response callback calls changeData.
        mRecyclerMedicalAdapter = new UniversalRecyclerAdapter<MedicalAdvice>(R.layout.layout_medical_item, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, MedicalAdvice data, int position) {

                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvStartTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_start_time);
                TextView tvLongTemp = (TextView) viewHolder.getItemView().findViewById(R.id.tv_longtemp);
                ImageView ivSide = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_side);
                TextView tvAdviceContent = (TextView) viewHolder.getItemView().findViewById(R.id.tv_advice_content);
                TextView tvAdviceState = (TextView) viewHolder.getItemView().findViewById(R.id.tv_advice_state);
                TextView tvStartDoctorName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_start_doctorname);
                TextView tvStartNurseName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_start_nursename);

                // The content view's layout params are changed and then assigned back. Rows are
                // recycled, so every switch branch sets leftMargin again to keep a reused row from
                // keeping the previous row's indent.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvAdviceContent.getLayoutParams();
                int textSideType = data.getTextSideType();
                // Side types come from setTextSideType: 1 is the first row of a multi-row group, 2
                // is its last row, 0 is a middle row, and -1 or anything else is an ungrouped row.
                // INVISIBLE keeps the image's space in the layout, while GONE removes it.
                switch (textSideType) {
                    case 0:
                        ivSide.setVisibility(View.INVISIBLE);
                        layoutParams.leftMargin = 0;
                        break;
                    case 1:
                        // setBackground needs API 16. Below that, the image keeps whatever
                        // background it already had.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivSide.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_side_top, null));
                        }
                        ivSide.setVisibility(View.VISIBLE);
                        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.medical_advice_content_marginleft);
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivSide.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_side_bottom, null));
                        }
                        ivSide.setVisibility(View.VISIBLE);
                        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.medical_advice_content_marginleft);
                        break;
                    default:
                        ivSide.setVisibility(View.GONE);
                        layoutParams.leftMargin = 0;
                        break;
                }
                tvAdviceContent.setLayoutParams(layoutParams);

                // The row number is 1-based, so position 0 shows "1".
                tvRowNumb.setText("" + (position + 1));
                // The pattern has two spaces between the date and the time. A null start time
                // shows an empty string.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                String startTime = "";
                if(data.getStartTime() != null){
                    startTime = formatter.format(data.getStartTime());
                }
                tvStartTime.setText(startTime);
                tvLongTemp.setText(data.parseAdviceLongTermFlag());
                tvAdviceContent.setText(data.getAdviceContent());
                tvAdviceState.setText(data.parseAdviceState());
                tvStartDoctorName.setText(data.getStartDoctorName());
                tvStartNurseName.setText(data.getStartNurseName());
            }
        };

        mRecyclerMedicalAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<MedicalAdvice>() {
            @Override
            public void onItemClick(View view, int position, MedicalAdvice data) {

                // Inflated without a parent; the dialog becomes its host through setContentView
                // below.
                ViewGroup containerView = (ViewGroup) LayoutInflater.from(MedicalAdviceActivity2.this).inflate(R.layout.layout_medical_advice_details, null);

                BaseDialog baseDialog = new BaseDialog(MedicalAdviceActivity2.this, R.style.dialogstyle1);
                baseDialog.setContentView(containerView);

                // Sizes the detail panel from the screen size: on a 1920x1080 screen it becomes
                // 1152 wide (60%) and 972 high (90%).
                ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                layoutParams.width = (int) (ScreenUtil.getScreenWidth(MedicalAdviceActivity2.this) * 0.60f);
                layoutParams.height = (int) (ScreenUtil.getScreenHeight(MedicalAdviceActivity2.this) * 0.9f);
                containerView.setLayoutParams(layoutParams);

                RecyclerView recyclerView = (RecyclerView) containerView.findViewById(R.id.recyclerview);
                TextView shutDown = (TextView) containerView.findViewById(R.id.shut_down);
                shutDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseDialog.hide();
                    }
                });

                TextView tv_delete_medical_advice = containerView.findViewById(R.id.tv_delete_medical_advice);
                TextView tv_modify_medical_advice = containerView.findViewById(R.id.tv_modify_medical_advice);

                // Delete requires a nurse login first. On success, the advice editor opens with
                // action code 3, the logged-in nurse id and the tapped advice. The detail dialog
                // is dismissed only when the editor reports success. A failed login or a failed
                // edit leaves the dialog open.
                tv_delete_medical_advice.setOnClickListener(v -> {
                    NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(MedicalAdviceActivity2.this, new NurseLoginDialog.ILoginResultCallback() {
                        @Override
                        public void success(String nurseId) {
                            new MedicalAdviceDialog(MedicalAdviceActivity2.this,3,nurseId,data, new MedicalAdviceDialog.IResultCallback() {
                                @Override
                                public void success(int action) {
                                    baseDialog.dismiss();
                                }
                                @Override
                                public void fail(int action) {
                                }
                            }).show();
                        }

                        @Override
                        public void fail() {
                        }
                    });

                    nurseLoginDialog.show();

                });

                // Modify follows the same login-then-editor flow as delete, but passes action code
                // 2.
                tv_modify_medical_advice.setOnClickListener(v -> {
                    NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(MedicalAdviceActivity2.this, new NurseLoginDialog.ILoginResultCallback() {
                        @Override
                        public void success(String nurseId) {
                            new MedicalAdviceDialog(MedicalAdviceActivity2.this,2,nurseId,data, new MedicalAdviceDialog.IResultCallback() {
                                @Override
                                public void success(int action) {
                                    baseDialog.dismiss();
                                }

                                @Override
                                public void fail(int action) {
                                }
                            }).show();
                        }

                        @Override
                        public void fail() {
                        }
                    });

                    nurseLoginDialog.show();

                });

                GridLayoutManager gridLayoutManager = new GridLayoutManager(MedicalAdviceActivity2.this, 1);
                recyclerView.setLayoutManager(gridLayoutManager);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

                // Builds the detail rows in a fixed display order, each a label paired with a
                // value. Null start and stop times become empty strings, and other values are
                // passed through as returned.
                List<MedicalDetailItem> detailItems = new ArrayList<>();
                String adviceFlag = data.parseAdviceLongTermFlag();
                detailItems.add(new MedicalDetailItem("医嘱标识: ", adviceFlag));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("医嘱类型: ", data.getAdviceType()));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("医嘱内容: ", data.getAdviceContent()));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("执行频次: ", data.getFrequency()));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("给药途径: ", data.getApplyMethod()));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("备注: ", data.getAdviceRemark()));
                String adviceState = data.parseAdviceState();
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("医嘱状态: ", adviceState));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("开始医生: ", data.getStartDoctorName()));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("开始护士: ", data.getStartNurseName()));

                String startTime = "";
                if(data.getStartTime() != null){
                    startTime = formatter.format(data.getStartTime());
                }
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("开始时间: ", startTime));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("停止医生: ", data.getStopDoctorName()));
                detailItems.add(new MedicalAdviceActivity2.MedicalDetailItem("停止护士: ", data.getStopNurseName()));

                String stopTime = "";
                if(data.getStopTime() != null){
                    stopTime = formatter.format(data.getStopTime());
                }

                detailItems.add(new MedicalDetailItem("停止时间: ", stopTime));

                // In setContent, the parameter named data is the detail row and hides the tapped
                // advice of the same name in the enclosing listener.
                UniversalRecyclerAdapter<MedicalAdviceActivity2.MedicalDetailItem> universalRecyclerAdapter = new UniversalRecyclerAdapter<MedicalAdviceActivity2.MedicalDetailItem>(R.layout.layout_medical_advice_details_item, MedicalAdviceActivity2.this, detailItems) {
                    @Override
                    public void setContent(ViewHolder viewHolder, MedicalAdviceActivity2.MedicalDetailItem data, int position) {
                        View itemView = viewHolder.itemView;

                        TextView tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
                        TextView tvItemContent = (TextView) itemView.findViewById(R.id.tv_item_content);
                        tvItemName.setText(data.getCapture());
                        tvItemContent.setText(data.getContent());
                    }
                };
                recyclerView.setAdapter(universalRecyclerAdapter);

                baseDialog.show();
            }
        });

    }

    /**
     * A label and value pair for one row of the detail dialog. As a non-static inner class, each
     * instance holds a reference to the activity.
     */
    class MedicalDetailItem {
        private String capture;
        private String content;

        public MedicalDetailItem(String capture, String content) {
            this.capture = capture;
            this.content = content;
        }

        public String getCapture() {
            return capture;
        }

        public void setCapture(String capture) {
            this.capture = capture;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 获取医嘱数据的url
     */

    private String getInterfaceMedicalInfosUrl(String url, String deviceId,String startDate, String endDate) {

        // Returns an empty string after showing a toast when there is no current inpatient, the
        // inpatient id is empty, or the base URL or device id is empty. requestMedicalData treats
        // an empty result as an abort.
        Inpatient currentInpatient = DataProvider.getInstance().getCurrentInpatient();
        if (currentInpatient ==null) {
            Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return "";
        }

        String inHospitalId = currentInpatient.getInHospitalId();

        if (TextUtils.isEmpty(inHospitalId)) {
            Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return "";
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deviceId) ) {
            Toast.makeText(this, "url或deviceId未空", Toast.LENGTH_SHORT).show();
            return "";
        }

        // The start and end values go into the query exactly as passed, in the form "yyyy-MM-dd
        // HH:mm:ss".
        return url + "/wm-api/wm/inpatient/getMedicalAdvice?DeviceId=" + deviceId + "&inHospitalId=" + inHospitalId + "&startDate=" +startDate +"&endDate=" +endDate;
    }

    /**
     * Cancels the OkHttp calls tagged with this activity and removes any pending spinner-off
     * message, so neither reaches the views after the activity closes.
     */
    @Override
    public void finish() {
        super.finish();
        OkHttpHelper.cancelCall(this);
        if (mHandler != null) {
            mHandler.removeMessages(GO_REFRESH_FASLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.shut_down:
                finishActivity();
                break;
            case R.id.rl_start_date:
                DateSelectDialog dateSelectDialog = new DateSelectDialog(this);
                dateSelectDialog.setTitle("请选择开始日期");
                dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                    @Override
                    public boolean confirm(int year, int month, int day) {
                        // Zero-pads the month and day, so month 3 and day 7 become "-03-07".
                        // Because of that fixed width, string comparison orders dates correctly. A
                        // start after the end is rejected without being stored, while a start
                        // equal to the end is allowed.
                        String tempDate = year + "-" + (month<10?"0":"") + month + "-" + (day >=10?"":"0") + day;
                        if(tempDate.compareTo(getSelectedEndDate()) > 0){
                            Toast.makeText(MedicalAdviceActivity2.this, "开始日期要在截止日期之前", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        mCurStartYear = year;
                        mCurStartMonth = month;
                        mCurStartDay = day;

                        mTvStartDate.setText(getSelectedStartDate());

                        return true;
                    }
                    @Override
                    public void cancel() {

                    }
                });
                // The dialog is given a 0-based month, in the Calendar style, while confirm's
                // month is stored as 1-based. That is why 1 is subtracted here.
                dateSelectDialog.setDate(mCurStartYear, mCurStartMonth - 1, mCurStartDay);
                dateSelectDialog.show();
                break;
            case R.id.rl_end_date:

                DateSelectDialog dateSelectDialog2 = new DateSelectDialog(this);
                dateSelectDialog2.setTitle("请选择截止日期");
                dateSelectDialog2.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                    @Override
                    public boolean confirm(int year, int month, int day) {
                        String tempDate = year + "-" + (month<10?"0":"") + month + "-" + (day >=10?"":"0") + day;
                        // The mirror check for the end date: it rejects only an end date earlier
                        // than the start date.
                        if(tempDate.compareTo(getSelectedStartDate()) < 0){
                            Toast.makeText(MedicalAdviceActivity2.this, "截止日期要在开始日期之后", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        mCurEndYear = year;
                        mCurEndMonth = month;
                        mCurEndDay = day;

                        mTvEndDate.setText(getSelectedEndDate());

                        return true;
                    }
                    @Override
                    public void cancel() {

                    }
                });
                dateSelectDialog2.setDate(mCurEndYear, mCurEndMonth- 1, mCurEndDay);
                dateSelectDialog2.show();

                break;

            case R.id.tv_query:

                // A manual query restarts from page 0. Unlike the filter change and initData, it
                // does not check the single-TV mode or the URL and device id first;
                // requestMedicalData handles those by getting an empty URL.
                mCurPage = 0;
                requestMedicalData(getSelectedStartDateTime(),getSelectedEndDateTime());

                break;

            case R.id.rl_filter_medical_flag:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                String[] items = {"临时","长期"};

                // The dialog preselects the current filter. The choice is saved to preferences so
                // initData restores it next time, and the data is requested again only when not in
                // single-TV mode and both the web URL and device id are present.
                dialog.setSingleChoiceItems(items, mCurMedicalFlag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){
                            mCurMedicalFlag = 0;
                            mTvFilterMedicalFlag.setText("临时医嘱");
                            PlayerInfoPreferences.setSelectedMedicalAdviceFlag(0);
                        }else if(which == 1){
                            mCurMedicalFlag = 1;
                            mTvFilterMedicalFlag.setText("长期医嘱");
                            PlayerInfoPreferences.setSelectedMedicalAdviceFlag(1);
                        }

                        dialog.dismiss();

                        if(!SingleTVManager.isSingleTv()){
                            if(!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)){
                                requestMedicalData(getSelectedStartDateTime(),getSelectedEndDateTime());
                            }
                        }
                    }
                });

                AlertDialog medicalFlagDialog = dialog.create();
                medicalFlagDialog.show();
                break;

            case R.id.tv_add_medical_advice:

                // Adding requires a nurse login. The editor opens with action code 1 and a new
                // advice that has only the current inpatient id set. If there is no current
                // inpatient, nothing opens.
                NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(this,new NurseLoginDialog.ILoginResultCallback() {
                    @Override
                    public void success(String nurseId) {
                        Inpatient inpatient = DataProvider.getInstance().getCurrentInpatient();
                        if(inpatient != null){
                            MedicalAdvice medicalAdvice = new MedicalAdvice();
                            medicalAdvice.setInHospitalId(inpatient.getInHospitalId());
                            MedicalAdviceDialog medicalAdviceDialog = new MedicalAdviceDialog(MedicalAdviceActivity2.this,1,nurseId,medicalAdvice);
                            medicalAdviceDialog.show();
                        }
                    }

                    @Override
                    public void fail() {
                    }
                });

                nurseLoginDialog.show();

                break;
            default:
                break;
        }
    }

    /**
     * The range starts at midnight of the selected start day.
     */
    public String getSelectedStartDateTime(){
        return getSelectedStartDate() + " 00:00:00";
    }

    public String getSelectedStartDate(){
        return mCurStartYear + "-" + (mCurStartMonth<10?"0":"") + mCurStartMonth + "-" + (mCurStartDay >=10?"":"0") + mCurStartDay;
    }

    /**
     * The end is moved to midnight of the day after the selected end day, so the whole end day is
     * included. A start and end on the same day give a 24-hour window. If parsing or adding the
     * day fails, it falls back to the end date with an end-of-day time appended.
     */
    public String getSelectedEndDateTime(){
        String endDateStr = getSelectedEndDate() + " 00:00:00";
        try {
            return DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", DateUtil.addDay(DateUtil.parseDate("yyyy-MM-dd HH:mm:ss",endDateStr),1));
        } catch (Exception e) {
            return getSelectedEndDate() + "23:59:59";
        }
    }

    public String getSelectedEndDate(){
        return mCurEndYear + "-" + (mCurEndMonth<10?"0":"") + mCurEndMonth + "-" + (mCurEndDay >=10?"":"0") + mCurEndDay;
    }

    /**
     * Returns at once while a request is in flight. Parse errors or a rejected range also return,
     * after a toast or a stack trace, without touching isRequest or the spinner.
     */
    public void requestMedicalData(String startDate,String endDate) {

        if (isRequest) {
            return;
        }

        try {
            Date startDate1 = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss",startDate);
            Date endDate1 = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss",endDate);

            // Checked on the full timestamps, after the end has been moved to the following
            // midnight.
            if(startDate1.after(endDate1)){
                Toast.makeText(MedicalAdviceActivity2.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                return;
            }

            // The gap is measured on the shifted end time, so a range from day 1 through day 7
            // spans exactly 7 days and passes, while day 1 through day 8 spans 8 and is rejected.
            float timeGapDay = DateUtil.calculateTimeGapDay(startDate1,endDate1);
            if(timeGapDay > 7f){
                Toast.makeText(MedicalAdviceActivity2.this,"间隔天数不能大于7天",Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String webDataPageUrl = getInterfaceMedicalInfosUrl(mServerManager.getWebUrl(), mDeviceId,startDate,endDate);

        // An empty URL means getInterfaceMedicalInfosUrl has already shown its toast. Only the
        // request state is reset here.
        if (TextUtils.isEmpty(webDataPageUrl)) {
            setRequestCompleteState();
            return;
        }

        // The flag is set before the call is issued, so a refresh, query or filter change that
        // arrives meanwhile is ignored.
        setRequestStartState();

        try {
            // The catch covers only exceptions thrown while starting the call. Normal completion
            // and errors arrive through mCallbackMedicalInfos, which clears the flag.
            OkHttpHelper.getInstance().get(webDataPageUrl, this, mCallbackMedicalInfos);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }

    }

    /**
     * Sets the default range from yesterday to today. Calendar handles rollover, so on the first
     * day of a month the start falls on the last day of the previous month, and on the first of
     * January it falls in the previous year.
     */
    public void setYesterdayDateText() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        mCurStartYear = cal.get(Calendar.YEAR);
        mCurStartMonth = cal.get(Calendar.MONTH) + 1;
        mCurStartDay = cal.get(Calendar.DAY_OF_MONTH);

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        mCurEndYear = cal.get(Calendar.YEAR);
        mCurEndMonth = cal.get(Calendar.MONTH) + 1;
        mCurEndDay = cal.get(Calendar.DAY_OF_MONTH);

        mTvStartDate.setText(getSelectedStartDate());
        mTvEndDate.setText(getSelectedEndDate());
    }

    /**
     * Bound to the main looper, so setRefreshing always runs on the UI thread even if the message
     * is sent from elsewhere.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case GO_REFRESH_FASLE:
                    mExpenseListRefreshLayout.setRefreshing(false);
                    break;
            }

        }
    };

    /**
     * Walks mMedicalInfoList in order and compares each item's group id with the previous and next
     * items' ids. Only adjacent items form a run, so one group split by another forms two runs.
     * Group ids A,A,A,B,C,C give side types 1,0,2,-1,1,2.
     */
    private void setTextSideType() {
        int size = mMedicalInfoList.size();
        String lastGroupID = "";
        for (int i = 0; i < size; i++) {
            MedicalAdvice medicalAdvice = mMedicalInfoList.get(i);
            // An item without a group id gets an id built from its own advice id. It then forms
            // its own group instead of joining a neighbour that also has an empty id.
            if (TextUtils.isEmpty(medicalAdvice.getAdviceGroupId())) {
                medicalAdvice.setAdviceGroupId("-=ABA--" + medicalAdvice.getAdviceId());
            }
            String curGroupID = medicalAdvice.getAdviceGroupId();
            // This item starts a new run: it becomes 1 if the next item shares its group, and -1
            // if the run has only this item.
            if (!TextUtils.equals(curGroupID, lastGroupID)) {
                if (i + 1 < size) {
                    String nextGroupId = mMedicalInfoList.get(i + 1).getAdviceGroupId();
                    if (!TextUtils.equals(nextGroupId, curGroupID)) {
                        medicalAdvice.setTextSideType(-1);
                    } else {
                        medicalAdvice.setTextSideType(1);
                    }
                }
                lastGroupID = curGroupID;

            } else {

                // This item continues a run: it becomes 2 when the run ends here, either because
                // the next group differs or because the list ends, and 0 when the run goes on.
                if (i + 1 < size) {
                    String nextGroupId = mMedicalInfoList.get(i + 1).getAdviceGroupId();
                    if (!TextUtils.equals(nextGroupId, curGroupID)) {
                        medicalAdvice.setTextSideType(2);
                    } else {
                        medicalAdvice.setTextSideType(0);
                    }
                } else {
                    medicalAdvice.setTextSideType(2);
                }
            }
        }
    }

    /**
     * Set by setRequestStartState and cleared by setRequestCompleteState, on every callback path
     * and whenever the URL turns out empty or the call fails to start.
     */
    private boolean isRequest;

    public void setRequestCompleteState() {
        isRequest = false;
        mExpenseListRefreshLayout.setRefreshing(false);
    }

    public void setRequestStartState() {
        isRequest = true;
        mExpenseListRefreshLayout.setRefreshing(true);
    }


    /**
     * Restores the saved filter. Any value other than 0 shows the long-term label, while
     * filterMedicalFlag matches only 0 and 1.
     */
    private void initData() {
        mCurMedicalFlag = PlayerInfoPreferences.loadSelectedMedicalAdviceFlag();

        mTvFilterMedicalFlag.setText(mCurMedicalFlag == 0?"临时医嘱":"长期医嘱");

        // The first request is skipped in single-TV mode or when the web URL or device id is
        // empty. The list then stays empty until a manual query.
        if(!SingleTVManager.isSingleTv()){
            if(!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)){
                requestMedicalData(getSelectedStartDateTime(),getSelectedEndDateTime());
            }
        }
    }

    private SimpleCallBack<InterfaceMedicalAdvice> mCallbackMedicalInfos = new SimpleCallBack<InterfaceMedicalAdvice>() {

        // A failed request shows a toast, logs the exception, hides the no-data text and clears
        // the request state. The current rows stay as they were.
        @Override
        public void onFailure(Request request, Exception e) {
            Toast.makeText(MedicalAdviceActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
            PlayerLogWriter.getLogWriter().log(e);
            if (mTvNoDataMedical != null) {
                mTvNoDataMedical.setVisibility(View.GONE);
            }
            setRequestCompleteState();
        }

        @Override
        public void onSuccess(Request request, Response response, InterfaceMedicalAdvice interfaceMedicalInfo, String msg, String md5) {
            // A null body clears the request state without changing the list or the patient
            // header.
            if (interfaceMedicalInfo == null) {
                Toast.makeText(MedicalAdviceActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
                setRequestCompleteState();
                return;
            }

            List<MedicalAdvice> medicalAdviceList = interfaceMedicalInfo.getMedicalAdvices();

            // A null order list leaves the previous rows in place. Only the no-data text and the
            // header are updated below.
            if (medicalAdviceList != null) {

                // The list is filtered before side types are computed, so the bracket runs reflect
                // only the rows that are shown.
                medicalAdviceList = filterMedicalFlag(medicalAdviceList);

                mMedicalInfoList.clear();
                mMedicalInfoList.addAll(medicalAdviceList);

                setTextSideType();

                // The adapter gets the same list instance that setTextSideType has just marked.
                mRecyclerMedicalAdapter.changeData(mMedicalInfoList);
            }

            // Shown when no rows remain after filtering, including when the previous list is empty
            // and the response had no order list.
            mTvNoDataMedical.setVisibility(mMedicalInfoList.size() == 0 ? View.VISIBLE : View.GONE);

            Inpatient inpatient = interfaceMedicalInfo.getInpatient();

            // The header comes from the inpatient in the response, not from DataProvider. Each
            // field is set to null when the response carries no inpatient.
            mTvInHospitalId.setText(inpatient != null?inpatient.getInHospitalId():null);
            mTvPatientName.setText(inpatient != null?inpatient.getPatientName():null);
            mTvSex.setText(inpatient != null?inpatient.getSex():null);
            mTvAgeDesc.setText(inpatient != null?YhdjHelper.dealAge(inpatient.getAgeDesc()):null);

            mCurPage++;

            setRequestCompleteState();
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            Toast.makeText(MedicalAdviceActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();

            PlayerLogWriter.getLogWriter().log(e);
            if (mTvNoDataMedical != null) {
                mTvNoDataMedical.setVisibility(View.GONE);
            }

            setRequestCompleteState();
        }

        @Override
        public OkHttpHelper.ShowDialogModel getShowDialogModel() {
            return new OkHttpHelper.ShowDialogModel(MedicalAdviceActivity2.this, true);
        }
    };
}
