/*
 * Lists one inpatient's expense items for a single chosen day, together with a header of patient
 * details and totals. onCreate depends on its call order: init() creates the main-thread handler
 * and the network callback, initView() binds the views and selects yesterday, the layout manager
 * and swipe-refresh listener are set, the adapter is created and then attached, and initData()
 * makes the first request once a page URL and device id are available. Date choice, the query
 * button and swipe-to-refresh all go through requestExpenseData(), which uses the isRequest flag
 * so only one request runs at a time. The callback fills the list, header and totals and clears
 * the flag. finish() cancels the calls tagged with this activity and removes pending refresh-stop
 * messages.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.tvplayer.expense.ExpenseDetail;
import cn.renleno.www.models.hospital.tvplayer.expense.InterfaceExpenses;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ExpenseActivity2 extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerExpense;
    /**
     * What of the handler message that stops the swipe-refresh spinner.
     */
    private static final int GO_REFRESH_FASLE = 1;
    /**
     * Bound to the main looper so the delayed message may touch the refresh view.
     */
    private Handler mHandler;
    private UniversalRecyclerAdapter<ExpenseDetail> mRecyclerExpenseAdapter;
    /**
     * Replaced by each successful response; never left null after one, since a missing list
     * becomes an empty one.
     */
    private List<ExpenseDetail> mExpenseInfoList = new ArrayList<>();
    private SwipeRefreshLayout mExpenseListRefreshLayout;

    /**
     * Shared by every request; each of its four result paths ends in setRequestCompleteState() so
     * the isRequest guard is released.
     */
    private SimpleCallBack<InterfaceExpenses> mCallbackExpenseInfos;
    private TextView mTvNoDataExpense;
    private TextView mTvInHospitalId;
    private TextView mTvPatientName;
    private TextView mTvSex;
    private TextView mTvAgeDesc;
    private TextView mTvDateSelect;
    /**
     * Selected date; the month is 1-based (January is 1), as set in setYesterdayDateText().
     */
    private int mCurMonth;
    private int mCurDay;
    private int mCurYear;
    /**
     * True from the start of a request until its callback or an error resets it; requests made
     * meanwhile are dropped.
     */
    private boolean isRequest;
    private TextView mTvTotalCount;
    private TextView mTvTotalPrice;
    private final static String IN_HOSPITAL_ID = "1211873";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail);
        init();
        initView();
        initLayoutManager();
        setRecyclerAdapterExpense();
        setRecyclerViewAdapter();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void init() {

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_REFRESH_FASLE:
                        // Stops the spinner even if the request started by a swipe has not
                        // returned yet.
                        mExpenseListRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        };
        mCallbackExpenseInfos = new SimpleCallBack<InterfaceExpenses>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(ExpenseActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                // On failure the no-data text is hidden, and the list keeps its previous content.
                if (mTvNoDataExpense != null) {
                    mTvNoDataExpense.setVisibility(View.GONE);
                }
                setRequestCompleteState();

            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceExpenses interfaceExpenseInfo, String md5) {


                // A null body keeps the current list and header and only releases the request
                // state.
                if (interfaceExpenseInfo == null) {
                    Toast.makeText(ExpenseActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
                    setRequestCompleteState();
                    return;
                } else {
                    mExpenseInfoList = interfaceExpenseInfo.getExpenseDetails();
                    if (mExpenseInfoList != null) {
                        mRecyclerExpenseAdapter.changeData(mExpenseInfoList);
                    } else {
                        // An absent list is shown as an empty one, so the no-data text below
                        // appears.
                        mExpenseInfoList = new ArrayList<>();
                        mRecyclerExpenseAdapter.changeData(mExpenseInfoList);
                    }
                    mTvNoDataExpense.setVisibility(mExpenseInfoList.size() == 0 ? View.VISIBLE : View.GONE);


                    Inpatient inpatient = interfaceExpenseInfo.getInpatient();
                    // Each header field is cleared when the response has no inpatient.
                    mTvInHospitalId.setText(inpatient != null ? inpatient.getInHospitalId() : null);
                    mTvPatientName.setText(inpatient != null ? inpatient.getPatientName() : null);
                    mTvSex.setText(inpatient != null ? inpatient.getSex() : null);
                    mTvAgeDesc.setText(inpatient != null ? Utils.dealAge(inpatient.getAgeDesc()) : null);
                    /*病人就诊费用合计笔数*/
                    mTvTotalCount.setText("" + interfaceExpenseInfo.getCount());
                    /*病人就诊费用合计金额*/
                    mTvTotalPrice.setText(interfaceExpenseInfo.getTotalCost() + "元");
                    setRequestCompleteState();
                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(ExpenseActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                if (mTvNoDataExpense != null) {
                    mTvNoDataExpense.setVisibility(View.GONE);
                }
                setRequestCompleteState();
            }

            @Override
            public boolean isShowProgressDialog() {
                // Tells the shared callback helper to show its progress dialog during the request.
                return true;
            }

            @Override
            public Context getContext() {
                return ExpenseActivity2.this;
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        mRecyclerExpense = (RecyclerView) findViewById(R.id.recycler_expense);
        mExpenseListRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.expense_refresh_layout);
        mTvNoDataExpense = (TextView) findViewById(R.id.tv_no_data_expense);
        mTvInHospitalId = (TextView) findViewById(R.id.tv_in_hospital_id);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mTvAgeDesc = (TextView) findViewById(R.id.tv_age_desc);
        mTvDateSelect = (TextView) findViewById(R.id.tv_date_select);
        mTvTotalCount = (TextView) findViewById(R.id.tv_total_count);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        RelativeLayout mRlDateSelect = (RelativeLayout) findViewById(R.id.rl_date_select);
        TextView mTvQuery = (TextView) findViewById(R.id.tv_query);
        TextView mShutDown = (TextView) findViewById(R.id.shut_down);
        mShutDown.setOnClickListener(this);
        mRlDateSelect.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        // Initializes the date fields before any request, since the request range is derived from
        // them.
        setYesterdayDateText();

    }

    private void initLayoutManager() {
        // A one-column grid, giving a single vertical list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);

        mRecyclerExpense.setLayoutManager(mGridLayoutManager);
        mExpenseListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        mExpenseListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe sends a request for the selected day and always stops the spinner after
                // 2000 ms, whether or not the response has arrived.
                requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                mHandler.sendEmptyMessageDelayed(GO_REFRESH_FASLE, 2000);
            }
        });
    }


    private void setRecyclerViewAdapter() {
        mRecyclerExpense.setAdapter(mRecyclerExpenseAdapter);
    }

    private void setRecyclerAdapterExpense() {
        // Built after the views exist and attached only in setRecyclerViewAdapter(), which runs
        // next in onCreate.
        mRecyclerExpenseAdapter = new UniversalRecyclerAdapter<ExpenseDetail>(R.layout.layout_expense_item, this, null) {


            @Override
            public void setContent(ViewHolder viewHolder, ExpenseDetail data, int position) {

                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvItemName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_name);
                TextView tvItemPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_price);
                TextView tvItemSpecifications = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_specifications);
                TextView tvItemCount = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_count);
                TextView tvItemTotalPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_total_price);

                // Row numbers are 1-based: position 0 shows "1".
                tvRowNumb.setText("" + (position + 1));
                tvItemName.setText(data.getItemName());
                tvItemPrice.setText(data.getItemPrice());
                tvItemSpecifications.setText(data.getItemSpecifications());
                tvItemCount.setText(data.getItemCount());
                tvItemTotalPrice.setText(data.getItemTotalPrice());
            }


        };

    }

    /**
     * Returns an empty string after showing a toast when there is no current inpatient, the
     * inpatient has no hospital id, or the page URL or device id is empty; callers treat the empty
     * string as "do not request".
     */
    private String getInterfaceExpenseInfosUrl(String webDataPageUrl, String deviceId, String startDate, String endDate) {

        String interfaceExpenseInfos = "";

        Inpatient currentInpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
        if (currentInpatient == null) {
            Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return interfaceExpenseInfos;
        }
        String inHospitalId = currentInpatient.getInHospitalId();
        if (TextUtils.isEmpty(inHospitalId)) {
            Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return interfaceExpenseInfos;
        }

        if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId)) {
            Toast.makeText(this, "url或deviceId为空", Toast.LENGTH_SHORT).show();
            return interfaceExpenseInfos;
        }

        // Example: a device "D1", patient "P9" and the selected range produce
        // "...?responderId=WardMediaThirdPartyResponder&action=getDailyExpenses&DeviceId=D1&inHospitalId=P9&startDate=<start>&endDate=<end>".
        interfaceExpenseInfos = webDataPageUrl + "?responderId=WardMediaThirdPartyResponder&action=getDailyExpenses" + "&DeviceId=" + deviceId + "&inHospitalId=" + inHospitalId+"&startDate="+startDate+"&endDate="+endDate;

        return interfaceExpenseInfos;
    }

    @Override
    public void finish() {
        super.finish();
        // Calls sent with this activity as their tag are cancelled, and the delayed spinner
        // message is dropped, so neither acts on a finished screen.
        OkHttpHelper.cancelCall(this);
        if (mHandler != null) {
            mHandler.removeMessages(GO_REFRESH_FASLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_date_select:
                DateSelectDialog dateSelectDialog = new DateSelectDialog(ExpenseActivity2.this);
                dateSelectDialog.setTitle("请选择日期");
                dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                    @Override
                    public boolean confirm(int year, int month, int day) {
                        // Confirming a date stores it, updates the label and requests that day at
                        // once.
                        mCurYear = year;
                        mCurMonth = month;
                        mCurDay = day;
                        mTvDateSelect.setText(getSelectedDate());
                        requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                        return true;
                    }

                    @Override
                    public void cancel() {

                    }
                });
                // The stored month is 1-based, so one is subtracted before it is passed to the
                // dialog.
                dateSelectDialog.setDate(mCurYear, mCurMonth - 1, mCurDay);
                dateSelectDialog.show();
                break;
            case R.id.shut_down:
                // The close button leaves through the base activity's finishActivity().
                finishActivity();
                break;
            case R.id.tv_query:
                requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                break;
            default:
                break;
        }
    }

    public String getSelectedStartDateTime(){
        return getSelectedDate()+" 00:00:00";
    }

    public String getSelectedEndDateTime(){
        // The end is the selected day's midnight advanced by one day through DateUtil, so the
        // range covers the whole selected day; if parsing or formatting throws, the selected date
        // with "23:59:59" appended is returned instead.
        String endDateStr = getSelectedStartDateTime();
        try {
            return DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", DateUtil.addDay(DateUtil.parseDate("yyyy-MM-dd HH:mm:ss",endDateStr),1));
        }catch (Exception e){
            return getSelectedDate() + "23:59:59";
        }
    }

    public String getSelectedDate(){
        // Months and days under 10 are zero-padded: month 3 and day 7 give "<year>-03-07".
        return mCurYear + "-" + (mCurMonth < 10 ? "0" : "") + mCurMonth+ "-" + (mCurDay < 10 ? "0" : "") + mCurDay;
    }
    public void requestExpenseData(String startDate ,String endDate) {
        // Calls made while a request is running do nothing.
        if (!isRequest) {
            String interfaceUrl = getInterfaceExpenseInfosUrl(getWebDataPageUrl(), mDeviceId, startDate, endDate);
            // An unusable URL resets the request state, which also stops a spinner started by a
            // swipe.
            if (TextUtils.isEmpty(interfaceUrl)) {
                setRequestCompleteState();
                return;
            }
            // Set before sending, so a quick second tap is dropped; if sending throws, the state
            // is reset right away because no callback will run.
            setRequestStartState();
            try {
                OkHttpHelper.getInstance().get(interfaceUrl, this, mCallbackExpenseInfos);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }
        }
    }

    public void setYesterdayDateText() {
        Calendar cal = Calendar.getInstance();
        // Calendar moves back across month and year boundaries; on the first of a month this gives
        // the last day of the previous month.
        cal.add(Calendar.DATE, -1);
        mCurYear = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to keep mCurMonth 1-based.
        mCurMonth = cal.get(Calendar.MONTH) + 1;
        mCurDay = cal.get(Calendar.DATE);
        mTvDateSelect.setText(getSelectedDate());
    }

    /**
     * Clears the request guard and stops the spinner; all completion and failure paths call it.
     */
    public void setRequestCompleteState() {
        isRequest = false;
        mExpenseListRefreshLayout.setRefreshing(false);
    }

    public void setRequestStartState() {
        isRequest = true;
        mExpenseListRefreshLayout.setRefreshing(true);
    }

    private void initData() {
        // The first request is sent only when the base activity already has a page URL and device
        // id; otherwise the list stays empty until the user asks for data.
        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
            requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
        }
    }

}
