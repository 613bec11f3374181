/*
 * Shows one day's hospital charges for the current inpatient, with patient details and the day's
 * item count and total. onCreate finds the views and picks yesterday as the default date, sets up
 * the list and its adapter, then requests data if the server URL and device id are set. Every
 * request, from start-up, the query button, the date dialog or a swipe, goes through
 * requestExpenseData. That method builds a GET URL with start and end date-times for the selected
 * day and hands the response to one shared callback. The isRequest flag and the refresh spinner
 * are switched together by setRequestStartState and setRequestCompleteState. finish cancels
 * pending calls and the delayed spinner message.
 */
package cn.renleno.www.player.activity.hospital;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ExpenseActivity2 extends BaseActivity implements View.OnClickListener {
    private static final String IN_HOSPITAL_ID = "1211873";
    /**
     * Message code that turns the swipe spinner off; onRefresh sends it with a 2-second delay.
     */
    private static final int GO_REFRESH_FASLE = 1;
    private RecyclerView mRecyclerExpense;//费用清单列表
    private TextView mTvNoDataExpense;//当前日期暂无数据提示文本框

    private SwipeRefreshLayout mExpenseListRefreshLayout;//费用清单刷新布局
    private Handler mHandler;
    /**
     * Set by setRequestStartState and cleared by setRequestCompleteState; while true,
     * requestExpenseData ignores new calls.
     */
    private boolean isRequest; //是否正在刷新
    private UniversalRecyclerAdapter<ExpenseDetail> mRecyclerExpenseAdapter;//费用清单的recyclerAdapter
    /**
     * Replaced by the list from each successful response, or by a new empty list when the response
     * has none.
     */
    private List<ExpenseDetail> mExpenseInfoList = new ArrayList<>();//费用清单列表

    private TextView mTvInHospitalId;//住院号
    private TextView mTvPatientName;//病人姓名
    private TextView mTvSex;//病人性别
    private TextView mTvAgeDesc;//病人年龄
    private TextView mTvDateSelect;//日期选择
    private TextView mTvTotalCount;//今日总计费用条数
    private TextView mTvTotalPrice;//今日总计费用
    /**
     * Selected date; mCurMonth is 1-based (January is 1), unlike Calendar.MONTH.
     */
    private int mCurYear;
    private int mCurMonth;
    private int mCurDay;
    private SimpleCallBack<InterfaceExpenses> mCallbackExpenseInfos;//请求费用清单回调接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail);
        // Order matters. init creates the handler and callback, and initView finds the views and
        // sets the date. The layout manager needs the RecyclerView from initView, and the adapter
        // must exist before setAdapter. initData runs last because it uses all of these.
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
        // Bound to the main looper, so the delayed message reaches the refresh layout on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GO_REFRESH_FASLE) {
                    //延时关闭刷新进度条
                    mExpenseListRefreshLayout.setRefreshing(false);
                }
            }
        };
        /**
         * 请求费用清单的回调接口
         */
        mCallbackExpenseInfos = new SimpleCallBack<InterfaceExpenses>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A network failure and an error response (onError) are handled alike: toast, log,
                // hide the no-data text and clear the request state so a new request can start.
                Toast.makeText(ExpenseActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                if (mTvNoDataExpense != null) {
                    mTvNoDataExpense.setVisibility(View.GONE);
                }
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceExpenses interfaceExpenseInfo, String msg, String md5) {
                // A null body ends the request without changing the list or the patient fields.
                if (interfaceExpenseInfo == null) {
                    Toast.makeText(ExpenseActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
                    setRequestCompleteState();
                    return;
                }
                mExpenseInfoList = interfaceExpenseInfo.getExpenseDetails();
                // A missing list is replaced by an empty one, so the adapter and the size check
                // below never see null; an empty list shows the no-data text.
                if (mExpenseInfoList != null) {
                    mRecyclerExpenseAdapter.changeData(mExpenseInfoList);
                } else {
                    mExpenseInfoList = new ArrayList<ExpenseDetail>();
                    mRecyclerExpenseAdapter.changeData(mExpenseInfoList);
                }
                if (mExpenseInfoList.size() == 0) {
                    mTvNoDataExpense.setVisibility(View.VISIBLE);
                } else {
                    mTvNoDataExpense.setVisibility(View.GONE);
                }
                // With no inpatient in the response, all four patient fields are cleared by
                // setting null.
                Inpatient inpatient = interfaceExpenseInfo.getInpatient();
                mTvInHospitalId.setText(inpatient != null ? inpatient.getInHospitalId() : null);//院号
                mTvPatientName.setText(inpatient != null ? inpatient.getPatientName() : null);//病人姓名
                mTvSex.setText(inpatient != null ? inpatient.getSex() : null);//性别
                mTvAgeDesc.setText(inpatient != null ? YhdjHelper.dealAge(inpatient.getAgeDesc()) : null);//年龄
                mTvTotalCount.setText(interfaceExpenseInfo.getCount() + "");//今日费用总条数
                mTvTotalPrice.setText(interfaceExpenseInfo.getTotalCost() + "元");//今日总计费用
                setRequestCompleteState();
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
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(ExpenseActivity2.this, true);
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化整个页面
     */
    private void initView() {
        mRecyclerExpense = (RecyclerView) findViewById(R.id.recycler_expense);//费用清单
        mExpenseListRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.expense_refresh_layout);//刷新组件
        mTvNoDataExpense = (TextView) findViewById(R.id.tv_no_data_expense);//暂无数据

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

        setYesterdayDateText();
    }

    /**
     * 初始化费用清单列表布局管理器
     */
    private void initLayoutManager() {
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerExpense.setLayoutManager(mGridLayoutManager);
        mExpenseListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        mExpenseListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running request is ignored by requestExpenseData, but the
                // delayed message still turns the spinner off after 2 s.
                requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                mHandler.sendEmptyMessageDelayed(GO_REFRESH_FASLE, 2000);
            }
        });
    }

    /**
     * 给费用清单列表设置adapter
     */
    private void setRecyclerViewAdapter() {
        mRecyclerExpense.setAdapter(mRecyclerExpenseAdapter);
    }

    private void setRecyclerAdapterExpense() {
        mRecyclerExpenseAdapter = new UniversalRecyclerAdapter<ExpenseDetail>(R.layout.layout_expense_item, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, ExpenseDetail data, int position) {
                // Views are looked up on every bind. The row number is the position plus one, so
                // the first row shows 1.
                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvItemName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_name);
                TextView tvItemPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_price);
                TextView tvItemSpecifications = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_specifications);
                TextView tvItemCount = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_count);
                TextView tvItemTotalPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_total_price);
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
     * 拼接请求费用清单的url，失败时返回空字符串
     */
    private String getInterfaceExpenseInfosUrl(String webDataPageUrl, String deviceId, String startDate, String endDate) {
        //1.从数据层得到当前住院病人
        Inpatient currentInpatient = DataProvider.getInstance().getCurrentInpatient();
        // Each of the three checks shows a toast and returns an empty string, which
        // requestExpenseData takes as a signal to stop.
        if (currentInpatient == null) {
            Toast.makeText(ExpenseActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        //2.获取住院id
        String inHospitalId = currentInpatient.getInHospitalId();
        if (TextUtils.isEmpty(inHospitalId)) {
            Toast.makeText(ExpenseActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        //3.开始拼接请求费用清单的url
        if (!TextUtils.isEmpty(webDataPageUrl) && !TextUtils.isEmpty(deviceId)) {
            // Query parameters are the responder, the getDailyExpenses action, the device id, the
            // inpatient id, and the start and end date-times as passed in.
            String mUrl = webDataPageUrl + "?responderId=WardMediaThirdPartyResponder&action=getDailyExpenses&DeviceId=" + deviceId + "&inHospitalId="
                    + inHospitalId + "&startDate=" + startDate + "&endDate=" + endDate;
            return mUrl;
        } else {
            Toast.makeText(ExpenseActivity2.this, "url或deviceId为空", Toast.LENGTH_SHORT).show();
            return "";
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the calls tied to this activity, which requestExpenseData passes to
        // OkHttpHelper. It also drops a pending spinner message, so that message can no longer
        // reach the refresh layout after the screen closes.
        OkHttpHelper.cancelCall(this);
        if (mHandler != null) {
            mHandler.removeMessages(GO_REFRESH_FASLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_date_select:
                DateSelectDialog dateSelectDialog = new DateSelectDialog(this);
                dateSelectDialog.setTitle("请选择日期");
                dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                    @Override
                    public boolean confirm(int year, int month, int day) {
                        // The chosen date replaces the stored one, is shown, and is queried at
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

                // The stored month is 1-based, so one is subtracted before passing it to the
                // dialog.
                dateSelectDialog.setDate(mCurYear, mCurMonth - 1, mCurDay);
                dateSelectDialog.show();
                break;
            case R.id.shut_down:
                finishActivity();
                break;
            case R.id.tv_query:
                // Re-queries the currently selected date.
                requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                break;
            default:
                break;
        }
    }

    /**
     * Start of the selected day: for month 3 and day 7 the string ends in "-03-07 00:00:00".
     */
    public String getSelectedStartDateTime() {
        //    startDate	string	Y	开始日期，	# # # ##-##-## ##:##:##
        return getSelectedDate() + " 00:00:00";
    }

    public String getSelectedEndDateTime() {
        //    endDate	string	Y	结束日期	# # # ##-##-## ##:##:##
        String endDateStr = getSelectedStartDateTime();
        String endTimeStr = "";
        try {
            // The start string is parsed with the same pattern, passed to DateUtil.addDay with 1,
            // and formatted back in that pattern.
            endTimeStr = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", DateUtil.addDay(DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", endDateStr), 1));
        } catch (Exception e) {
            // If any step throws, the selected date with 23:59:59 appended is used instead.
            endTimeStr = getSelectedDate() + "23:59:59";
        }
        return endTimeStr;
    }

    /**
     * Month and day are zero-padded to two digits: month 3 and day 7 give "-03-07", while month 12
     * and day 25 give "-12-25". The year is used as is.
     */
    public String getSelectedDate() {
        String curDateStr = "";
        curDateStr += mCurYear + "-" + (mCurMonth < 10 ? "0" : "") + mCurMonth +
                "-" + (mCurDay < 10 ? "0" : "") + mCurDay;
        return curDateStr;
    }

    /**
     * 请求某一时间段的费用清单信息
     */
    public void requestExpenseData(String startDate, String endDate) {
        // Drops calls while a request is in flight, so a query, date change or swipe cannot start
        // a second one.
        if (isRequest)
            return;
        String webDataPageUrl = getInterfaceExpenseInfosUrl(mServerManager.getWebUrl(), mDeviceId, startDate, endDate);
        // Clearing the state here also stops a spinner that a swipe may have started.
        if (TextUtils.isEmpty(webDataPageUrl)) {//请求url为空
            setRequestCompleteState();
            return;
        }
        // The state is set only once the URL is known to be non-empty. If get throws, the state is
        // reset so later requests are not blocked.
        setRequestStartState();
        try {
            OkHttpHelper.getInstance().get(webDataPageUrl, ExpenseActivity2.this, mCallbackExpenseInfos);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }
    }

    public void setYesterdayDateText() {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over the month and year, so on the first of a month this gives the
        // previous month's last day. MONTH is zero-based, hence the +1.
        cal.add(Calendar.DATE, -1);// 昨天
        mCurYear = cal.get(Calendar.YEAR);
        mCurMonth = cal.get(Calendar.MONTH) + 1;
        mCurDay = cal.get(Calendar.DAY_OF_MONTH);
        mTvDateSelect.setText(getSelectedDate());
    }

    public void setRequestCompleteState() {
        isRequest = false;
        mExpenseListRefreshLayout.setRefreshing(false);
    }

    public void setRequestStartState() {
        isRequest = true;
        mExpenseListRefreshLayout.setRefreshing(true);
    }

    private void initData() {
        // Checks the web URL and device id, both inherited from BaseActivity, before the first
        // request. A missing value skips the request silently instead of showing the toast from
        // getInterfaceExpenseInfosUrl.
        if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
            requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
        }
    }
}
