/*
 * Shows an inpatient's ward expenses for a chosen period, grouped by fee type, along with the
 * deposit paid. It also shows the patient's header details. onCreate builds the handler and the
 * expense callback first, then binds views and loads the current inpatient, then attaches the
 * adapter, then fires the first requests. Expense requests post an XML body with the patient id,
 * the selected start date and today's date. The XML reply is unescaped and parsed, and summed per
 * fee type into the list. Tapping a row passes every raw entry of that fee type, as JSON, to a
 * details screen. The isRequest flag and the refresh spinner are shared state, set when a request
 * starts and cleared by every callback path.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import cn.renleno.www.models.avc.AdvancePaymentModel;
import cn.renleno.www.models.avc.ExpenseListModel;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.util.CheckListMXLPaser;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Listens for clicks on the date picker row, the query button and the close button.
 */
public class ExpenseActivity3 extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that stops the pull-to-refresh spinner; onRefresh and finish use the literal 1,
     * so this value must stay 1.
     */
    private static final int GO_REFRESH_FASLE = 1;
    private static final String IN_HOSPITAL_ID = "1211873";

    private RecyclerView mRecyclerExpense;
    private SwipeRefreshLayout mExpenseListRefreshLayout;
    private TextView mTvNoDataExpense;
    private TextView mTvInHospitalId; //住院号
    private TextView mTvPatientName; //姓名
    private TextView mTvSex;
    private TextView mTvAgeDesc;
    /**
     * One entry per distinct fee type, built from totalList; it is the adapter's data and its size
     * fills the total count view.
     */
    private List<ExpenseListModel> mExpenseInfoList = new ArrayList<>();
    private UniversalRecyclerAdapter<ExpenseListModel> mRecyclerExpenseAdapter;
    private Handler mHandler;
    /**
     * True while an expense request is in flight, so repeated taps or refreshes do not start
     * overlapping calls.
     */
    private boolean isRequest;
    private SimpleCallBack<String> mCallbackExpenseInfos;
    /**
     * Selected start date; the month is 1-based, unlike Calendar.MONTH.
     */
    private int mCurYear, mCurMonth, mCurDay;
    private TextView mTvDateSelect;
    private TextView mTvTotalCount;
    private TextView mTvTotalPrice;
    private Inpatient inpatient;
    /**
     * Every raw entry from the last parsed reply. Its first entry of each fee type is also the
     * object placed in mExpenseInfoList, so the summing updates that same object.
     */
    private List<ExpenseListModel> totalList = new ArrayList<>();
    /**
     * Entries of the tapped fee type, rebuilt on each row click before being serialised.
     */
    private List<ExpenseListModel> itemList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail3);
        // init must run first because initData and the refresh listener use mHandler and
        // mCallbackExpenseInfos. initView must run before initData, since requests need the
        // inpatient it loads.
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
        // Bound to the main looper so the delayed stop-refresh message touches views on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_REFRESH_FASLE:
                        mExpenseListRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        };

        // Shared by every expense request; each branch ends in setRequestCompleteState so
        // isRequest is cleared and the spinner stops.
        mCallbackExpenseInfos = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(ExpenseActivity3.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();

                PlayerLogWriter.getLogWriter().log(e);
                if (mTvNoDataExpense != null) {
                    // On failure the "no data" text is hidden rather than shown, and the list
                    // keeps its previous rows.
                    mTvNoDataExpense.setVisibility(View.GONE);
                }
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, String result, String md5) {
                // A null body counts as "no patient info"; the request state is still reset so the
                // user can query again.
                if (result == null) {
                    Toast.makeText(ExpenseActivity3.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
                    setRequestCompleteState();
                } else {
                    // The reply carries XML with its angle brackets escaped as entities. Restoring
                    // them lets CheckListMXLPaser read it as markup.
                    String data = result.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                    InputStream is = null;
                    try {
                        is = new ByteArrayInputStream(data.getBytes("UTF-8"));
                        List<ExpenseListModel> listModels = CheckListMXLPaser.parserCostXMLPaser(is);
                        // The empty-state text depends on the raw parsed count, before any
                        // grouping.
                        mTvNoDataExpense.setVisibility(listModels.size() == 0 ? View.VISIBLE : View.GONE);
                        mExpenseInfoList.clear();
                        totalList.clear();
                        // totalList is replaced, not appended to, so grouping and row clicks only
                        // see the latest reply.
                        totalList.addAll(listModels);
                        //将相同费用名称的金额累加起来
                        for (int i = 0; i < totalList.size(); i++) {
                            boolean flag = false;
                            ExpenseListModel listModel = totalList.get(i);
                            String feeType = listModel.getFeeType();
                            for (int j = 0; j < mExpenseInfoList.size(); j++) {
                                ExpenseListModel model = mExpenseInfoList.get(j);
                                if (feeType.equalsIgnoreCase(model.getFeeType())) {
                                    flag = true;
                                    int count = model.getCount();
                                    // When the stored model has count 1 it has no running total
                                    // yet, so the sum starts from its own amt. For example, 10.50
                                    // plus 2.25 gives "12.75" and count 2.
                                    if (count == 1) {
                                        String amt = model.getAmt();
                                        String listAmt = listModel.getAmt();
                                        model.setTotalAmount(new BigDecimal(amt.trim()).add(new BigDecimal(listAmt.trim())).toPlainString());
                                        model.setCount(count += 1);
                                    } else {
                                        String totalAmount = model.getTotalAmount();
                                        String listAmt = listModel.getAmt();
                                        model.setTotalAmount(new BigDecimal(totalAmount.trim()).add(new BigDecimal(listAmt.trim())).toPlainString());
                                        model.setCount(count += 1);
                                    }
                                    break;
                                }
                            }
                            // The first entry of a new fee type goes in as is, with no totalAmount
                            // set; the row binder then falls back to its amt.
                            if (!flag) {
                                mExpenseInfoList.add(listModel);
                            }
                        }
                        if (mExpenseInfoList != null) {
                            mRecyclerExpenseAdapter.changeData(mExpenseInfoList);
                        } else {

                            mRecyclerExpenseAdapter.changeData(mExpenseInfoList = new ArrayList<>());
                        }
                        // Any exception in decoding, parsing or summing skips the rest of this
                        // block, including the count update. Control still reaches
                        // setRequestCompleteState below.
                        is.close();
                        if (mExpenseInfoList != null) {
                            // Shows the number of grouped fee types, not the number of raw
                            // entries.
                            mTvTotalCount.setText(String.valueOf(mExpenseInfoList.size()));
                        }
                    } catch (Exception e) {
                    }
                    setRequestCompleteState();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(ExpenseActivity3.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                if (mTvNoDataExpense != null) {
                    mTvNoDataExpense.setVisibility(View.GONE);
                }
                setRequestCompleteState();
            }

            @Override
            public boolean isShowProgressDialog() {
                // Asks SimpleCallBack to show its progress dialog during each expense request.
                return true;
            }

            @Override
            public Context getContext() {
                return ExpenseActivity3.this;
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

        // Starts the selection seven days before today and writes it to the date label.
        setYesterdayDateText();
        // If no current inpatient exists, the header stays empty and both request methods return
        // without sending anything.
        inpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
        if (inpatient != null) {
            mTvInHospitalId.setText(inpatient.getInHospitalId());
            mTvPatientName.setText(inpatient.getPatientName());
            mTvSex.setText(inpatient.getSex());
            mTvAgeDesc.setText(inpatient.getAgeDesc());
        }
    }

    private void initLayoutManager() {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerExpense.setLayoutManager(mGridLayoutManager);
        mExpenseListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        // A pull re-queries the current selection. Whether the request ran or was skipped as
        // already busy, message 1 stops the spinner after 2000 ms.
        mExpenseListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                mHandler.sendEmptyMessageDelayed(1, 2000);
            }
        });
    }

    private void setRecyclerViewAdapter() {
        mRecyclerExpense.setAdapter(mRecyclerExpenseAdapter);
    }

    private void setRecyclerAdapterExpense() {
        // No initial data is given; rows appear once the expense callback calls changeData.
        mRecyclerExpenseAdapter = new UniversalRecyclerAdapter<ExpenseListModel>(R.layout.layout_expense_item3, this, null) {
            @SuppressLint("SetTextI18n")
            @Override
            public void setContent(ViewHolder viewHolder, ExpenseListModel data, int position) {
                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvType = (TextView) viewHolder.getItemView().findViewById(R.id.tv_type);
                TextView tvItemTotalPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_total_price);
                TextView tvDetails = (TextView) viewHolder.getItemView().findViewById(R.id.tv_details);
                tvDetails.setText("详情");
                // Row numbers are 1-based display positions.
                tvRowNumb.setText((position+1)+"");
                tvType.setText(data.getFeeType());
                // Grouped fee types show their summed totalAmount; single-entry types show their
                // own amt.
                if(TextUtils.isEmpty(data.getTotalAmount())){
                    tvItemTotalPrice.setText(data.getAmt());
                }else{
                    tvItemTotalPrice.setText(data.getTotalAmount());
                }

            }
        };
        mRecyclerExpenseAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<ExpenseListModel>() {
            @Override
            public void onItemClick(View view, int position, ExpenseListModel data) {
                // Collects every raw entry whose fee type matches the tapped row, ignoring case,
                // the same rule used for grouping.
                itemList.clear();
                String feeType = data.getFeeType();
                for(int i=0; i<totalList.size(); i++){
                    if(totalList.get(i).getFeeType().equalsIgnoreCase(feeType)){
                        itemList.add(totalList.get(i));
                    }
                }
                Bundle bundle = new Bundle();
                // The details screen reads the entries from the "data" string extra as a JSON
                // array.
                String json = GSONHelper.getInstance().toJson(itemList);
                bundle.putString("data",json);
                Intent intent = new Intent(ExpenseActivity3.this,ExpenseDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels HTTP calls tied to this activity, so callbacks do not update views after it
        // closes.
        OkHttpHelper.cancelCall(this);
        if (mHandler != null) {
            // Removes a pending stop-refresh message queued by onRefresh.
            mHandler.removeMessages(1);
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
                    public void cancel() {
                    }

                    @Override
                    public boolean confirm(int year, int month, int day) {
                        // The picked values are stored directly and a new query runs at once with
                        // that start date.
                        mCurYear = year;
                        mCurMonth = month;
                        mCurDay = day;
                        mTvDateSelect.setText(getSelectedDate());
                        requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                        return true;
                    }
                });
                // The dialog gets a 0-based month, so one is subtracted from the stored 1-based
                // month.
                dateSelectDialog.setDate(mCurYear, mCurMonth - 1, mCurDay);
                dateSelectDialog.show();
                break;
            case R.id.shut_down: //关闭
                finishActivity();
                break;
            case R.id.tv_query:  // 查询
                requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
                break;
        }
    }

    /**
     * The query start is the selected date with no time part.
     */
    public String getSelectedStartDateTime() {
        return getSelectedDate();
    }

    //开始时间是选的时间，结束时间是当前时间
    public String getSelectedEndDateTime() {
        // The end is always today as yyyy-MM-dd, whatever date was picked.
        return DateUtil.getDateFormat("yyyy-MM-dd", new Date(System.currentTimeMillis()));
    }

    public String getSelectedDate() {
        // Pads month and day to two digits. For example, month 3 and day 7 become "03" and "07".
        return mCurYear + "-" + (mCurMonth < 10 ? "0" : "") + mCurMonth + "-" + (mCurDay < 10 ? "0" : "") + mCurDay;
    }

    /**
     * Sends nothing without a current inpatient or while isRequest is set. In the second case the
     * existing request's callback resets the state.
     */
    public void requestExpenseData(String startDateTime, String endDateTime) {
        if (inpatient != null) {
            if (!isRequest) {
                String webDataPageUrl = "http://203.0.113.10:8083/NeusoftHisService.asmx/DXGetWardFeeDetail";
                if (TextUtils.isEmpty(webDataPageUrl)) {
                    setRequestCompleteState();
                    return;
                }
                // Sets isRequest and shows the spinner before posting; each callback branch undoes
                // both.
                setRequestStartState();
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Builds the XML that goes in the RequestXml form field. It carries the
                    // patient id as FlowNo and the start and end dates.
                    String xmlRequest = "<Request><FlowNo>" + inpatient.getPatientId() + "</FlowNo>" +
                            "<StartTime>" + startDateTime + "</StartTime><EndTime>" + endDateTime + "</EndTime></Request>";
                    hashMap.put("RequestXml", xmlRequest);

                    OkHttpHelper.getInstance().post(webDataPageUrl, hashMap, mCallbackExpenseInfos);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    setRequestCompleteState();
                }
            }
        }
    }

    public void setYesterdayDateText() {
        // Despite the method name, this goes back seven days from now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        mCurYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to keep mCurMonth 1-based.
        mCurMonth = calendar.get(Calendar.MONTH) + 1;
        mCurDay = calendar.get(Calendar.DATE);
        mTvDateSelect.setText(getSelectedDate());
    }

    public void setRequestCompleteState() {
        // Clears the busy flag so the next query, refresh or date pick can send.
        isRequest = false;
        mExpenseListRefreshLayout.setRefreshing(false);
    }

    public void setRequestStartState() {
        isRequest = true;
        mExpenseListRefreshLayout.setRefreshing(true);
    }

    private void initData() {
        // The first expense query needs a page URL and device id from BaseActivity. The deposit
        // query does not, and always runs when an inpatient exists.
        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
            requestExpenseData(getSelectedStartDateTime(), getSelectedEndDateTime());
        }
        getWardDepositData();
    }

    /**
     * Fetches the deposit for the current inpatient and shows it in the total price view. Failures
     * and errors leave the view unchanged.
     */
    public void getWardDepositData() {
        if (inpatient != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            String xmlRequest = "<Request><FlowNo>" + inpatient.getPatientId() + "</FlowNo></Request>";
            hashMap.put("RequestXml", xmlRequest);
            OkHttpHelper.getInstance().post("http://203.0.113.10:8083/NeusoftHisService.asmx/DXGetWardDeposit", hashMap, new SimpleCallBack<String>() {
                @Override
                public void onFailure(Request request, Exception e) {
                }
                @Override
                public void onSuccess(Request request, Response response, String result, String md5) {
                    // Same unescaping as the expense reply, so the embedded XML can be parsed.
                    String data = result.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                    InputStream is = null;
                    try {
                        is = new ByteArrayInputStream(data.getBytes("UTF-8"));
                        AdvancePaymentModel model = CheckListMXLPaser.parserXMLPaserAdvancePay(is);
                        if (model != null) {
                            // Shows the deposit amount as the parser returns it; a null model
                            // leaves the previous text.
                            mTvTotalPrice.setText(model.getAmt());
                        }
                    } catch (Exception e) {
                    }
                }
                @Override
                public void onError(Response response, int code, Exception e) {
                }
            });
        }
    }
}
