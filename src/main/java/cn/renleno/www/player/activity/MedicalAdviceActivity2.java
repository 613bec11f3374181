/*
 * Shows one inpatient's medical advice orders for a chosen date range in a swipe-to-refresh list,
 * and offers per-order detail, add, modify and delete dialogs behind a nurse login. onCreate binds
 * views, sets the default range (yesterday to today), builds the list adapter, and then requests
 * the data. Every load goes through requestMedicalData, which checks the dates, builds a GET URL
 * and hands the response to mCallbackMedicalInfos. The callback filters by the temporary/long-term
 * flag, assigns group-bracket types with setTextSideType and pushes the list to the adapter. The
 * isRequest flag, together with setRequestStartState and setRequestCompleteState, keeps at most
 * one request in flight and drives the refresh spinner.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.widget.MedicalAdviceDialog;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.playercomponents.widget.NurseLoginDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles clicks for the close button, date pickers, flag filter, query and add buttons itself,
 * dispatching on view id in onClick.
 */
public class MedicalAdviceActivity2 extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout mExpenseListRefreshLayout;
    private RecyclerView mRecyclerMedical;
    /**
     * Created with no data; it only gets rows through changeData in the success callback.
     */
    private UniversalRecyclerAdapter<MedicalAdvice> mRecyclerMedicalAdapter;
    /**
     * Holds the filtered rows currently shown; it is cleared and refilled on each successful
     * response, and setTextSideType mutates its items in place.
     */
    private final List<MedicalAdvice> mMedicalInfoList = new ArrayList<>();
    /**
     * Reset to 0 by pull-to-refresh and the query button, and incremented once per successful
     * response.
     */
    private int mCurPage = 0;
    private TextView mTvNoDataMedical;
    // 病人信息控件
    private TextView mTvInHospitalId;
    private TextView mTvPatientName;
    private TextView mTvSex;
    private TextView mTvAgeDesc;

    //日期过滤
    private TextView mTvStartDate;
    private TextView mTvEndDate;

    /**
     * The start and end date parts use a 1-based month (Calendar.MONTH + 1), and the date string
     * builders zero-pad each part.
     */
    private int mCurStartYear;
    private int mCurStartMonth;
    private int mCurStartDay;

    private int mCurEndYear;
    private int mCurEndMonth;
    private int mCurEndDay;
    private int mCurMedicalFlag; // 医嘱标识 0 临时医嘱 1 长期医嘱 （默认临时）
    private RelativeLayout mRlFilterMedicalFlag;
    private TextView mTvFilterMedicalFlag;


    /**
     * Message code posted to mHandler to stop the refresh spinner.
     */
    private static final int GO_REFRESH_FASLE = 0x01;
    private static final int LIMIT_SIZE = 40;
    /**
     * True from setRequestStartState until setRequestCompleteState; while set, requestMedicalData
     * returns at once, so overlapping triggers are dropped rather than queued.
     */
    private boolean isRequest;

    private static final String IN_HOSPITAL_ID = "1211873";

    /**
     * The order matters: initView must run first because it binds the views and seeds the date
     * fields, the adapter must exist before it is attached, and initData comes last because it
     * reads mTvFilterMedicalFlag and the selected dates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_advice);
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
     * Builds a new list and leaves the input untouched. Filter 0 keeps items whose
     * getLongTempFlag() is "1", filter 1 keeps "2", and any other flag value is dropped, so an
     * empty or fully mismatched input gives an empty list.
     */
    private List<MedicalAdvice> filterMedicalFlag(List<MedicalAdvice> medicalAdviceList) {
        List<MedicalAdvice> finalMedicalAdviceList = new ArrayList<>();
        for (MedicalAdvice medicalAdvice : medicalAdviceList) {
            // The && operands bind tighter than ||, so each flag value is paired with its own
            // expected string.
            if ((mCurMedicalFlag == 0) && TextUtils.equals(medicalAdvice.getLongTempFlag(), "1")
                    || (mCurMedicalFlag == 1) && TextUtils.equals(medicalAdvice.getLongTempFlag(), "2")) {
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
     * Binds every view the activity uses, registers this activity as the click handler for the six
     * clickable views, and seeds both date fields before anything reads them.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        mRecyclerMedical = (RecyclerView) findViewById(R.id.recycler_medical);
        mExpenseListRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.medical_refresh_layout);
        mTvNoDataMedical = (TextView) findViewById(R.id.tv_no_data_medical);

        mTvInHospitalId = (TextView) findViewById(R.id.tv_in_hospital_id);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mTvAgeDesc = (TextView) findViewById(R.id.tv_age_desc);


        mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
        mRlFilterMedicalFlag = (RelativeLayout) findViewById(R.id.rl_filter_medical_flag);
        mTvFilterMedicalFlag = (TextView) findViewById(R.id.tv_filter_medical_flag);

        RelativeLayout mRlStartDate = (RelativeLayout) findViewById(R.id.rl_start_date);
        RelativeLayout mRlEndDate = (RelativeLayout) findViewById(R.id.rl_end_date);

        TextView mTvQuery = (TextView) findViewById(R.id.tv_query);
        ImageView mShutDown = (ImageView) findViewById(R.id.shut_down);
        TextView tv_add_medical_advice = (TextView) findViewById(R.id.tv_add_medical_advice);
        mShutDown.setOnClickListener(this);
        mRlStartDate.setOnClickListener(this);
        mRlEndDate.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        tv_add_medical_advice.setOnClickListener(this);
        mRlFilterMedicalFlag.setOnClickListener(this);
        // Must run after mTvStartDate and mTvEndDate are bound, because it writes their text.
        setYesterdayDateText();
    }

    /**
     * A GridLayoutManager with a span count of 1 lays the orders out as a single-column list.
     */
    private void initLayoutManager() {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerMedical.setLayoutManager(mGridLayoutManager);

        mExpenseListRefreshLayout.setColorSchemeColors(0xff0000ff, 0xffffff00, 0xff000000, 0xff00ff00, 0xff00ffff, 0xffff0000);
        mExpenseListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull always reloads from the first page with the current date range.
                mCurPage = 0;
                requestMedicalData(getSelectedStartDateTime(), getSelectedEndDateTime());
                // Stops the spinner after 2 seconds whatever the request does. This covers the
                // cases where requestMedicalData returns early (a request already running, or bad
                // dates) without calling setRequestCompleteState.
                mHandler.sendEmptyMessageDelayed(GO_REFRESH_FASLE, 2000);
            }
        });
    }

    private void setRecyclerViewAdapter() {
        mRecyclerMedical.setAdapter(mRecyclerMedicalAdapter);
    }

    private void setRecyclerAdapterMedical() {
        // Binds each order row: the row number, start time, long/temporary text, content, state,
        // doctor and nurse, plus a side bracket image that marks grouped orders.
        mRecyclerMedicalAdapter = new UniversalRecyclerAdapter<MedicalAdvice>(R.layout.layout_medical_item, this, null) {

            @Override
            public void setContent(ViewHolder viewHolder, MedicalAdvice data, int position) {
                TextView tvRowNumb = viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvStartTime = viewHolder.getItemView().findViewById(R.id.tv_start_time);
                TextView tvLongTemp = viewHolder.getItemView().findViewById(R.id.tv_longtemp);
                ImageView ivSide = viewHolder.getItemView().findViewById(R.id.iv_side);
                TextView tvAdviceContent = viewHolder.getItemView().findViewById(R.id.tv_advice_content);
                TextView tvAdviceState = viewHolder.getItemView().findViewById(R.id.tv_advice_state);
                TextView tvStartDoctorName = viewHolder.getItemView().findViewById(R.id.tv_start_doctorname);
                TextView tvStartNurseName = viewHolder.getItemView().findViewById(R.id.tv_start_nursename);
                // The content view's left margin is changed in place and reapplied below, so every
                // branch must set it; otherwise a recycled row would keep the margin of its
                // previous item.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvAdviceContent.getLayoutParams();
                // The values come from setTextSideType. 0 (the middle of a group) hides the
                // bracket but keeps its space. 1 and 2 show the top or bottom bracket and indent
                // the content. Any other value, including -1 for a lone order, removes the bracket
                // entirely.
                switch (data.getTextSideType()) {
                    case 0:
                        ivSide.setVisibility(View.INVISIBLE);
                        layoutParams.leftMargin = 0;
                        break;
                    case 1:
                        // setBackground exists only from API 16, so older devices keep whatever
                        // background the image already had.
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
                // Row numbers are 1-based, so position 0 shows "1".
                tvRowNumb.setText(position + 1 + "");

                // A null start time shows as an empty string instead of being formatted.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                String startTime = "";
                if (data.getStartTime() != null) {
                    startTime = simpleDateFormat.format(data.getStartTime());
                }
                tvStartTime.setText(startTime);
                String textLongTemp = data.parseAdviceLongTermFlag();
                tvLongTemp.setText(textLongTemp);
                tvAdviceContent.setText(data.getAdviceContent());
                tvAdviceState.setText(data.parseAdviceState());
                tvStartDoctorName.setText(data.getStartDoctorName());
                tvStartNurseName.setText(data.getStartNurseName());
            }
        };
        // Tapping a row opens a detail dialog for that order, with delete and modify buttons that
        // each require a nurse login first.
        mRecyclerMedicalAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<MedicalAdvice>() {
            @Override
            public void onItemClick(View view, int position, MedicalAdvice data) {
                // The detail layout is inflated without a parent and then given to setContentView,
                // and its layout params are resized to a share of the screen: 60% of the width and
                // 90% of the height, so a 1920-pixel-wide screen gives 1152 pixels.
                ViewGroup viewGroupMain = (ViewGroup) LayoutInflater.from(MedicalAdviceActivity2.this).inflate(R.layout.layout_medical_advice_details, null);
                BaseDialog baseDialog = new BaseDialog(MedicalAdviceActivity2.this, R.style.dialogstyle1);
                baseDialog.setContentView(viewGroupMain);
                ViewGroup.LayoutParams layoutParams = viewGroupMain.getLayoutParams();
                layoutParams.width = (int) (Utils.getScreenWidth(MedicalAdviceActivity2.this) * 0.6f);
                layoutParams.height = (int) (Utils.getScreenHeight(MedicalAdviceActivity2.this) * 0.9f);
                viewGroupMain.setLayoutParams(layoutParams);

                RecyclerView recyclerView = (RecyclerView) viewGroupMain.findViewById(R.id.recyclerview);
                TextView shutDown = (TextView) viewGroupMain.findViewById(R.id.shut_down);
                shutDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseDialog.hide();
                    }
                });

                TextView tv_delete_medical_advice = (TextView) viewGroupMain.findViewById(R.id.tv_delete_medical_advice);
                TextView tv_modify_medical_advice = (TextView) viewGroupMain.findViewById(R.id.tv_modify_medical_advice);

                // On a successful login this opens MedicalAdviceDialog with 3, the nurse id and
                // the tapped order. The detail dialog is dismissed only when that dialog reports
                // success, and failures leave it open.
                tv_delete_medical_advice.setOnClickListener(v -> {
                    NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(MedicalAdviceActivity2.this, new NurseLoginDialog.ILoginResultCallback() {
                        @Override
                        public void success(String nurseId) {
                            MedicalAdviceDialog medicalAdviceDialog = new MedicalAdviceDialog(MedicalAdviceActivity2.this, 3, nurseId, data, new MedicalAdviceDialog.IResultCallback() {
                                @Override
                                public void success(@MedicalAdviceDialog.Action int action) {
                                    baseDialog.dismiss();
                                }

                                @Override
                                public void fail(int action) {

                                }
                            });
                            medicalAdviceDialog.show();
                        }

                        @Override
                        public void fail() {

                        }
                    });
                    nurseLoginDialog.show();
                });

                // The same flow as the delete button, except that MedicalAdviceDialog is given 2.
                tv_modify_medical_advice.setOnClickListener(v -> {
                    NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(MedicalAdviceActivity2.this, new NurseLoginDialog.ILoginResultCallback() {
                        @Override
                        public void success(String nurseId) {
                            MedicalAdviceDialog medicalAdviceDialog = new MedicalAdviceDialog(MedicalAdviceActivity2.this, 2, nurseId, data, new MedicalAdviceDialog.IResultCallback() {
                                @Override
                                public void success(@MedicalAdviceDialog.Action int action) {
                                    baseDialog.dismiss();
                                }

                                @Override
                                public void fail(int action) {

                                }
                            });
                            medicalAdviceDialog.show();
                        }

                        @Override
                        public void fail() {

                        }
                    });
                    nurseLoginDialog.show();
                });

                GridLayoutManager gridLayoutManager = new GridLayoutManager(MedicalAdviceActivity2.this, 1);
                recyclerView.setLayoutManager(gridLayoutManager);

                // The detail list is built as caption/value pairs in a fixed display order, and
                // null start or stop times become empty strings.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd  HH:mm");

                List<MedicalDetailItem> items = new ArrayList<>();
                String adviceFlag = data.parseAdviceLongTermFlag();
                items.add(new MedicalDetailItem("医嘱标识: ", adviceFlag));
                items.add(new MedicalDetailItem("医嘱类型: ", data.getAdviceType()));
                items.add(new MedicalDetailItem("医嘱内容: ", data.getAdviceContent()));
                items.add(new MedicalDetailItem("执行频次: ", data.getFrequency()));
                items.add(new MedicalDetailItem("给药途径: ", data.getApplyMethod()));
                items.add(new MedicalDetailItem("备注: ", data.getAdviceRemark()));
                String adviceState = data.parseAdviceState();
                items.add(new MedicalDetailItem("医嘱状态: ", adviceState));
                items.add(new MedicalDetailItem("开始医生: ", data.getStartDoctorName()));
                items.add(new MedicalDetailItem("开始护士: ", data.getStartNurseName()));
                String startTime = "";
                if (data.getStartTime() != null) {
                    startTime = simpleDateFormat.format(data.getStartTime());
                }
                items.add(new MedicalDetailItem("开始时间: ", startTime));
                items.add(new MedicalDetailItem("停止医生: ", data.getStopDoctorName()));
                items.add(new MedicalDetailItem("停止护士: ", data.getStopNurseName()));
                String stopTime = "";
                if (data.getStopTime() != null) {
                    stopTime = simpleDateFormat.format(data.getStopTime());
                }
                items.add(new MedicalDetailItem("停止时间: ", stopTime));


                // A second adapter instance that renders each caption/value pair in its two text
                // views; it lives only as long as this dialog.
                UniversalRecyclerAdapter<MedicalDetailItem> universalRecyclerAdapter = new UniversalRecyclerAdapter<MedicalDetailItem>(R.layout.layout_medical_advice_details_item, MedicalAdviceActivity2.this, items) {
                    @Override
                    public void setContent(ViewHolder viewHolder, MedicalDetailItem data, int position) {
                        View itemView = viewHolder.itemView;
                        TextView tvItemName = itemView.findViewById(R.id.tv_item_name);
                        TextView tvItemContent = itemView.findViewById(R.id.tv_item_content);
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
     * An immutable-in-practice pair of a caption and a value, used only to feed rows to the detail
     * dialog's adapter.
     */
    private class MedicalDetailItem {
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
     * Returns an empty string, after showing a toast, when there is no current inpatient, when its
     * hospital id is empty, or when the base URL or device id is empty. requestMedicalData treats
     * an empty result as the signal to abort.
     */
    private String getInterfaceMedicalInfosUrl(String webDataPageUrl, String deviceId, String startDate, String endDate) {
        String url = "";
        Inpatient currentInpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
        String inHospitalId;
        if (currentInpatient == null) {
            Toast.makeText(MedicalAdviceActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
        } else {
            inHospitalId = currentInpatient.getInHospitalId();
            if (TextUtils.isEmpty(inHospitalId)) {
                Toast.makeText(MedicalAdviceActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(MedicalAdviceActivity2.this, "url或deviceId未空", Toast.LENGTH_SHORT).show();
                } else {
                    // The dates are appended as given, so they keep the "yyyy-MM-dd HH:mm:ss"
                    // form, with its space, that getSelectedStartDateTime and
                    // getSelectedEndDateTime produce.
                    url = webDataPageUrl + "?responderId=WardMediaThirdPartyResponder&action=getMedicalAdvice&DeviceId=" + deviceId + "&inHospitalId=" + inHospitalId + "&startDate=" + startDate + "&endDate=" + endDate;
                }
            }
        }
        return url;
    }

    /**
     * After finishing, any call that was started with this activity as the second argument to
     * get() is cancelled, and the pending spinner-stop message is removed so neither can touch
     * views later.
     */
    @Override
    public void finish() {
        super.finish();
        OkHttpHelper.cancelCall(this);
        if (mHandler != null) {
            mHandler.removeMessages(GO_REFRESH_FASLE);
        }
    }

    /**
     * Dispatches on the clicked view's id. Only the filter choice and the query button trigger a
     * reload; the date pickers just update the stored range and labels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shut_down:
                finishActivity();
                break;
            case R.id.tv_add_medical_advice:
                // Adding requires a nurse login. On success, a new MedicalAdvice carrying only the
                // current inpatient's hospital id is opened in MedicalAdviceDialog with 1; if
                // there is no current inpatient, nothing happens.
                NurseLoginDialog nurseLoginDialog = new NurseLoginDialog(MedicalAdviceActivity2.this, new NurseLoginDialog.ILoginResultCallback() {
                    @Override
                    public void success(String nurseId) {
                        Inpatient currentInpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
                        if (currentInpatient != null) {
                            MedicalAdvice medicalAdvice = new MedicalAdvice();
                            medicalAdvice.setInHospitalId(currentInpatient.getInHospitalId());
                            MedicalAdviceDialog medicalAdviceDialog = new MedicalAdviceDialog(MedicalAdviceActivity2.this, 1, nurseId, medicalAdvice);
                            medicalAdviceDialog.show();
                        }

                    }

                    @Override
                    public void fail() {
                    }
                });

                nurseLoginDialog.show();
                break;
            // The picker rejects a start date later than the current end date by returning false,
            // which the dialog receives from confirm().
            case R.id.rl_start_date:
                DateSelectDialog dateSelectDialog = new DateSelectDialog(this);
                dateSelectDialog.setTitle("请选择开始日期");
                dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public boolean confirm(int year, int month, int day) {
                        // Zero-padding the month and day makes string comparison match date order:
                        // month 3 becomes "03", so it sorts before "11", whereas "3" would sort
                        // after "11".
                        String tempDate = year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
                        if (tempDate.compareTo(getSelectedEndDate()) > 0) { // 如果开始日期 > 结束日期
                            Toast.makeText(MedicalAdviceActivity2.this, "开始日期要在截止日期之前", Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            mCurStartYear = year;
                            mCurStartMonth = month;
                            mCurStartDay = day;
                            mTvStartDate.setText(getSelectedStartDate());
                            return true;
                        }
                    }
                });
                // The stored month is 1-based, so one is subtracted when seeding the picker,
                // undoing the +1 that setYesterdayDateText applies to Calendar.MONTH.
                dateSelectDialog.setDate(mCurStartYear, mCurStartMonth - 1, mCurStartDay);
                dateSelectDialog.show();
                break;
            case R.id.rl_end_date:
                DateSelectDialog dateSelectDialog2 = new DateSelectDialog(this);
                dateSelectDialog2.setTitle("请选择截止日期");
                dateSelectDialog2.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public boolean confirm(int year, int month, int day) {
                        String tempDate = year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
                        // The mirror check of the start picker: an end date earlier than the start
                        // date is refused. Equal dates are accepted, giving a single-day range.
                        if (tempDate.compareTo(getSelectedStartDate()) < 0) {
                            Toast.makeText(MedicalAdviceActivity2.this, "截止日期要在开始日期之后", Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            mCurEndYear = year;
                            mCurEndMonth = month;
                            mCurEndDay = day;
                            mTvEndDate.setText(getSelectedEndDate());
                            return true;
                        }
                    }
                });
                dateSelectDialog2.setDate(mCurEndYear, mCurEndMonth - 1, mCurEndDay);
                dateSelectDialog2.show();
                break;

            // The chosen filter index (0 or 1) becomes mCurMedicalFlag and is saved in
            // SharedPreferences, so initData restores it next time.
            case R.id.rl_filter_medical_flag:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final String[] cities = {"临时", "长期"};
                builder.setSingleChoiceItems(cities, mCurMedicalFlag,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    mCurMedicalFlag = 0;
                                    mTvFilterMedicalFlag.setText("临时医嘱");
                                    SharedPreferencesHelper.putInt("medical_advice", "select_medical_advice_flag", 0);
                                } else if (which == 1) {
                                    mCurMedicalFlag = 1;
                                    mTvFilterMedicalFlag.setText("长期医嘱");
                                    SharedPreferencesHelper.putInt("medical_advice", "select_medical_advice_flag", 1);

                                }
                                dialog.dismiss();
                                // The same guard as initData: no request in single-TV mode or
                                // without a base URL and device id. The request keeps the current
                                // mCurPage.
                                if (SingleTVManager.isSingleTv() || TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
                                    return;
                                }
                                requestMedicalData(getSelectedStartDateTime(), getSelectedEndDateTime());
                            }
                        });
                //生成最终Dialog对象并显示出来
                builder.create().show();
                break;
            // The query button reloads from page 0 with the currently selected dates and flag.
            case R.id.tv_query:
                mCurPage = 0;
                requestMedicalData(getSelectedStartDateTime(), getSelectedEndDateTime());
                break;
            default:
                break;
        }
    }

    /**
     * Start bound at the selected day's midnight, for example a day string ending "-03-07" becomes
     * "...-03-07 00:00:00".
     */
    public String getSelectedStartDateTime() {
        return getSelectedStartDate() + " 00:00:00";
    }

    public String getSelectedStartDate() {
        return mCurStartYear + "-" + (mCurStartMonth < 10 ? "0" : "") + mCurStartMonth + "-" + (mCurStartDay < 10 ? "0" : "") + mCurStartDay;
    }

    /**
     * The end bound is midnight of the day after the selected end date, so the whole end day is
     * included: an end day of 12 yields the 13th at 00:00:00. If parsing or date arithmetic
     * throws, it falls back to a string built from the end date and a fixed time.
     */
    public String getSelectedEndDateTime() {
        String endDateStr = getSelectedEndDate() + " 00:00:00";
        try {
            Date selectedEndDate = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", endDateStr);
            Date date = DateUtil.addDay(selectedEndDate, 1);
            return DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", date);
        } catch (Exception e) {
            return getSelectedEndDate() + "23:59:59";
        }

    }

    public String getSelectedEndDate() {
        return mCurEndYear + "-" + (mCurEndMonth < 10 ? "0" : "") + mCurEndMonth + "-" + (mCurEndDay < 10 ? "0" : "") + mCurEndDay;
    }

    /**
     * Validates the range, builds the URL, marks the request as started and issues an asynchronous
     * GET whose result arrives in mCallbackMedicalInfos.
     */
    public void requestMedicalData(String startDate, String endDate) {
        if (isRequest) {
            return;
        }
        try {
            Date startDateTime = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", startDate);
            Date endDateTime = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", endDate);
            // Rejects an inverted range with a toast. Any parse failure is caught below and also
            // returns, silently; in both cases isRequest is left unchanged.
            if (startDateTime.after(endDateTime)) {
                Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
            // The span between the two bounds, as computed by DateUtil.calculateTimeGapDay, must
            // not exceed 7. The default yesterday-to-tomorrow-midnight range spans two days.
            float timeGapDay = DateUtil.calculateTimeGapDay(startDateTime, endDateTime);
            if (timeGapDay > 7) {
                Toast.makeText(this, "间隔天数不能大于7天", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // An empty URL means getInterfaceMedicalInfosUrl has already shown a toast, so the code
        // only resets the request state and stops.
        final String webDataPageUrl = getInterfaceMedicalInfosUrl(getWebDataPageUrl(), mDeviceId, startDate, endDate);

        if (TextUtils.isEmpty(webDataPageUrl)) {
            setRequestCompleteState();
            return;
        }
        // The flag is set before the call so that a synchronous throw below can still clear it
        // through setRequestCompleteState.
        setRequestStartState();
        try {
            OkHttpHelper.getInstance().get(webDataPageUrl, MedicalAdviceActivity2.this, mCallbackMedicalInfos);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }

    }

    /**
     * Sets the default range from yesterday to today. Calendar.add handles rollover, so on the
     * first day of a month the start becomes the last day of the previous month, and the month is
     * stored 1-based.
     */
    public void setYesterdayDateText() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        mCurStartYear = cal.get(Calendar.YEAR);
        mCurStartMonth = cal.get(Calendar.MONTH) + 1;
        mCurStartDay = cal.get(Calendar.DATE);

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        mCurEndYear = cal.get(Calendar.YEAR);
        mCurEndMonth = cal.get(Calendar.MONTH) + 1;
        mCurEndDay = cal.get(Calendar.DATE);

        mTvStartDate.setText(getSelectedStartDate());
        mTvEndDate.setText(getSelectedEndDate());
    }

    /*
     *    -1：单条医嘱，不显示
     *     0：组内中间项，不显示
     *     1：组首，显示在顶部
     *     2：组尾，显示在底部
     * */
    private void setTextSideType() {
        // Makes one pass that compares each item's group id with the previous and next items and
        // assigns a bracket type. Items without a group id get a synthetic id, built from a fixed
        // prefix and the advice id, so they never match a neighbour. For example, groups
        // A,A,A,B,C,C give types 1,0,2,-1,1,2.
        int size = mMedicalInfoList.size();
        String lastGroupID = "";
        for (int i = 0; i < size; i++) {
            MedicalAdvice medicalAdvice = mMedicalInfoList.get(i);
            if (TextUtils.isEmpty(medicalAdvice.getAdviceGroupId())) {
                medicalAdvice.setAdviceGroupId("-=ABA--" + medicalAdvice.getAdviceId() + "");
            }
            String curGroupID = medicalAdvice.getAdviceGroupId();
            // A new group starts here. If the next item shares its id, this item is the group head
            // (1); otherwise it is a single order (-1). The last item of the list has no next
            // item, so when it starts a new group its type is left as it was.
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
                // Continuing a group: this item is the tail (2) when the next item differs or when
                // it is the last item of the list, and a middle item (0) otherwise.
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
     * Bound to the main looper so that setRefreshing always runs on the UI thread, even when the
     * message is posted from elsewhere.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GO_REFRESH_FASLE:
                    mExpenseListRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Receives the asynchronous response for requestMedicalData. Every outcome ends in
     * setRequestCompleteState, so isRequest is cleared and the next request is allowed.
     */
    private final SimpleCallBack<InterfaceMedicalAdvice> mCallbackMedicalInfos = new SimpleCallBack<InterfaceMedicalAdvice>() {

        // On a transport failure, the error is shown and logged, the no-data label is hidden, and
        // the list keeps its previous contents.
        @Override
        public void onFailure(Request request, Exception e) {
            Toast.makeText(MedicalAdviceActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
            PlayerLogWriter.getLogWriter().log(e);
            if(mTvNoDataMedical!=null) {
                mTvNoDataMedical.setVisibility(View.GONE);
            }
            setRequestCompleteState();
        }

        @Override
        public void onSuccess(Request request, Response response, InterfaceMedicalAdvice interfaceMedicalInfo, String md5) {
            // A null body counts as missing patient information. The list and header are left
            // untouched, and the request ends without bumping mCurPage.
            if (interfaceMedicalInfo == null) {
                Toast.makeText(MedicalAdviceActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
                setRequestCompleteState();
                return;
            }
            List<MedicalAdvice> medicalAdviceList = interfaceMedicalInfo.getMedicalAdvices();
            // A null list keeps the previous rows. A non-null list replaces them with the filtered
            // result, and side types are computed before the adapter refreshes so that the first
            // bind sees them.
            if (medicalAdviceList != null) {
                medicalAdviceList = filterMedicalFlag(medicalAdviceList);
                mMedicalInfoList.clear();
                mMedicalInfoList.addAll(medicalAdviceList);
                setTextSideType();
                mRecyclerMedicalAdapter.changeData(mMedicalInfoList);
            }
            // The no-data label depends on the filtered size, so a response whose orders are all
            // of the other flag also shows it.
            mTvNoDataMedical.setVisibility(mMedicalInfoList.size() == 0 ? View.VISIBLE : View.GONE);

            Inpatient inpatient = interfaceMedicalInfo.getInpatient();
            // When the response has no inpatient, each header field is set to null, which clears
            // any patient shown earlier.
            mTvInHospitalId.setText(inpatient != null ? inpatient.getInHospitalId() : null);
            mTvPatientName.setText(inpatient != null ? inpatient.getPatientName() : null);
            mTvSex.setText(inpatient != null ? inpatient.getSex() : null);
            mTvAgeDesc.setText(inpatient != null ? Utils.dealAge(inpatient.getAgeDesc()) : null);

            mCurPage++;
            setRequestCompleteState();
        }

        // Handles the server-error path the same way as onFailure.
        @Override
        public void onError(Response response, int code, Exception e) {
            Toast.makeText(MedicalAdviceActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
            PlayerLogWriter.getLogWriter().log(e);
            if(mTvNoDataMedical!=null) {
                mTvNoDataMedical.setVisibility(View.GONE);
            }
            setRequestCompleteState();
        }

        // Returns true; SimpleCallBack reads this value and uses getContext() below as the
        // context.
        @Override
        public boolean isShowProgressDialog() {
            return true;
        }

        @Override
        public Context getContext() {
            return MedicalAdviceActivity2.this;
        }
    };

    /**
     * Clears the in-flight flag and stops the spinner; every exit after setRequestStartState must
     * reach this.
     */
    public void setRequestCompleteState() {
        isRequest = false;
        mExpenseListRefreshLayout.setRefreshing(false);

    }

    /**
     * Marks a request as in flight and shows the refresh spinner, and must be paired with
     * setRequestCompleteState.
     */
    public void setRequestStartState() {
        isRequest = true;
        mExpenseListRefreshLayout.setRefreshing(true);
    }

    /**
     * Restores the saved flag filter (0 when none is saved), updates its label, and makes the
     * first request unless single-TV mode is on or the base URL or device id is missing.
     */
    private void initData() {

        mCurMedicalFlag = SharedPreferencesHelper.getInt("medical_advice", "select_medical_advice_flag", 0);
        mTvFilterMedicalFlag.setText(mCurMedicalFlag == 0 ? "临时医嘱" : "长期医嘱");
        if (SingleTVManager.isSingleTv() || TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
            return;
        }
        requestMedicalData(getSelectedStartDateTime(), getSelectedEndDateTime());
    }
}
