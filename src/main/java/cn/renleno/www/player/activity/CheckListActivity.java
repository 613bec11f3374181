/*
 * Shows an inpatient's lab check list for a chosen date range and opens a chosen report as a PDF.
 * onCreate fills the patient header from the shared data provider, sets the range to the last 15
 * days and posts a first fetch. getData posts an XML request, parses the escaped XML reply into
 * the shared list, and the main-thread handler then gives that list to the adapter. Tapping a
 * row's details cell queues requestData, which fetches the report, decodes its Base64 body into
 * d.pdf in the app files directory on one background thread, then posts START_PDF so startPDF
 * opens the reader. Picking either date fetches again and starts a 90-second refresh cycle.
 */
package cn.renleno.www.player.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.avc.CheckListModel;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.pdf.PdfReaderActivity;
import cn.renleno.www.player.global.util.CheckListMXLPaser;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.playercomponents.components.DateSelectView;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import com.yanzhenjie.andserver.AndServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Screen that owns the check-list view, its date range and the network calls behind them. Every UI
 * update is routed through mHandler, so network callbacks only touch views by posting a message.
 */
public class CheckListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private DateSelectView startDateSelectView;
    private DateSelectView endDateSelectView;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Built over the same list object as the field below, so getData refills that list in place
     * and then only needs to notify the adapter.
     */
    private UniversalRecyclerAdapter<CheckListModel> adapter;
    private Inpatient inpatient;
    private TextView hospitalIdTv;    //住院号
    private TextView patientNameTv;    //患者姓名
    private TextView sexTv;    //性别
    private TextView shutDown;
    private Base64Listen base64Listen;
    /**
     * Single-thread executor, so Base64 decoding and PDF writes run off the UI thread one at a
     * time. Two quick report requests therefore never write d.pdf at the same moment.
     */
    private ExecutorService executor;
    // 示例响应数据
    private String data="<string xmlns=\"http://tempuri.org/\">\n" +
            "\n" +
            "<Response><ResultCode>0</ResultCode><ErrorMsg>成功</ErrorMsg><ResultData> <ExamId>1000220221202151</ExamId> <ExamType>C</ExamType> <OperDate>2022-12-02</OperDate> <OperDocName>医生甲</OperDocName> <OperDocDept>9964</OperDocDept> <EaxmItem>新冠病毒核酸检测（新入院患者）</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9964</Depid> <ReportDate>2022-12-02</ReportDate> <pat_bar_code>05333800175923</pat_bar_code> </ResultData> <ResultData> <ExamId>100122023042935</ExamId> <ExamType>C</ExamType> <OperDate>2023-04-29</OperDate> <OperDocName>医生乙</OperDocName> <OperDocDept>9981</OperDocDept> <EaxmItem>血清骨型碱性磷酸酶质量测定(放免法或酶免法)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9981</Depid> <Depname>生长发育体检门诊</Depname> <ReportDate>2023-04-29</ReportDate> <pat_bar_code>8801023926</pat_bar_code> </ResultData> <ResultData> <ExamId>1001220231212203</ExamId> <ExamType>C</ExamType> <OperDate>2023-12-12</OperDate> <OperDocName>医生丙</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>(扎手指)肺炎支原体血清学试验(IgM)-凝集法或胶体金法</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2023-12-12</ReportDate> <pat_bar_code>8801832974</pat_bar_code> </ResultData> <ResultData> <ExamId>1001220240107352</ExamId> <ExamType>C</ExamType> <OperDate>2024-01-07</OperDate> <OperDocName>医生丁</OperDocName> <OperDocDept>9876</OperDocDept> <EaxmItem>肺炎支原体IgM抗体-凝集法或胶体金法</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9876</Depid> <Depname>温馨门诊（含夜间）</Depname> <ReportDate>2024-01-07</ReportDate> <pat_bar_code>8801933534</pat_bar_code> </ResultData> <ResultData> <ExamId>1001220240114290</ExamId> <ExamType>C</ExamType> <OperDate>2024-01-14</OperDate> <OperDocName>医生戊</OperDocName> <OperDocDept>9876</OperDocDept> <EaxmItem>肺炎支原体IgM抗体-凝集法或胶体金法</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9876</Depid> <Depname>温馨门诊（含夜间）</Depname> <ReportDate>2024-01-14</ReportDate> <pat_bar_code>8801961721</pat_bar_code> </ResultData> <ResultData> <ExamId>1001220240216116</ExamId> <ExamType>C</ExamType> <OperDate>2024-02-16</OperDate> <OperDocName>医生己</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>肺炎支原体IgM抗体-凝集法或胶体金法</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2024-02-16</ReportDate> <pat_bar_code>8802064706</pat_bar_code> </ResultData> <ResultData> <ExamId>100292022120122</ExamId> <ExamType>C</ExamType> <OperDate>2022-12-01</OperDate> <OperDocName>医生庚</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>C-反应蛋白测定（超敏CRP）(干化学法)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2022-12-01</ReportDate> <pat_bar_code>8800587111</pat_bar_code> </ResultData> <ResultData> <ExamId>1002920231212128</ExamId> <ExamType>C</ExamType> <OperDate>2023-12-12</OperDate> <OperDocName>医生丙</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>C-反应蛋白测定（超敏CRP）(干化学法)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2023-12-12</ReportDate> <pat_bar_code>8801832973</pat_bar_code> </ResultData> <ResultData> <ExamId>1002920240107135</ExamId> <ExamType>C</ExamType> <OperDate>2024-01-07</OperDate> <OperDocName>医生丁</OperDocName> <OperDocDept>9876</OperDocDept> <EaxmItem>C-反应蛋白测定（超敏CRP）(干化学法)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9876</Depid> <Depname>温馨门诊（含夜间）</Depname> <ReportDate>2024-01-07</ReportDate> <pat_bar_code>8801933535</pat_bar_code> </ResultData> <ResultData> <ExamId>1002920240114159</ExamId> <ExamType>C</ExamType> <OperDate>2024-01-14</OperDate> <OperDocName>医生戊</OperDocName> <OperDocDept>9876</OperDocDept> <EaxmItem>C-反应蛋白测定（超敏CRP）(干化学法)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9876</Depid> <Depname>温馨门诊（含夜间）</Depname> <ReportDate>2024-01-14</ReportDate> <pat_bar_code>8801961720</pat_bar_code> </ResultData> <ResultData> <ExamId>100292024021690</ExamId> <ExamType>C</ExamType> <OperDate>2024-02-16</OperDate> <OperDocName>医生己</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>C-反应蛋白测定（超敏CRP）(干化学法)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2024-02-16</ReportDate> <pat_bar_code>8802064705</pat_bar_code> </ResultData> <ResultData> <ExamId>100502022120136</ExamId> <ExamType>C</ExamType> <OperDate>2022-12-01</OperDate> <OperDocName>医生庚</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>血常规五分类(儿童医院专用)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2022-12-01</ReportDate> <pat_bar_code>8800587112</pat_bar_code> </ResultData> <ResultData> <ExamId>100502023042984</ExamId> <ExamType>C</ExamType> <OperDate>2023-04-29</OperDate> <OperDocName>医生乙</OperDocName> <OperDocDept>9981</OperDocDept> <EaxmItem>末梢血常规三分类</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9981</Depid> <Depname>生长发育体检门诊</Depname> <ReportDate>2023-04-29</ReportDate> <pat_bar_code>8801023927</pat_bar_code> </ResultData> <ResultData> <ExamId>1005020231212136</ExamId> <ExamType>C</ExamType> <OperDate>2023-12-12</OperDate> <OperDocName>医生丙</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>血常规五分类(儿童医院专用)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2023-12-12</ReportDate> <pat_bar_code>8801832975</pat_bar_code> </ResultData> <ResultData> <ExamId>1005020240107205</ExamId> <ExamType>C</ExamType> <OperDate>2024-01-07</OperDate> <OperDocName>医生丁</OperDocName> <OperDocDept>9876</OperDocDept> <EaxmItem>血常规五分类(儿童医院专用)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9876</Depid> <Depname>温馨门诊（含夜间）</Depname> <ReportDate>2024-01-07</ReportDate> <pat_bar_code>8801933533</pat_bar_code> </ResultData> <ResultData> <ExamId>1005020240114230</ExamId> <ExamType>C</ExamType> <OperDate>2024-01-14</OperDate> <OperDocName>医生戊</OperDocName> <OperDocDept>9876</OperDocDept> <EaxmItem>血常规五分类(儿童医院专用)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>9876</Depid> <Depname>温馨门诊（含夜间）</Depname> <ReportDate>2024-01-14</ReportDate> <pat_bar_code>8801961722</pat_bar_code> </ResultData> <ResultData> <ExamId>1005020240216123</ExamId> <ExamType>C</ExamType> <OperDate>2024-02-16</OperDate> <OperDocName>医生己</OperDocName> <OperDocDept>0703</OperDocDept> <EaxmItem>血常规五分类(儿童医院专用)</EaxmItem> <CardNo>0099291380</CardNo> <Name>患者甲</Name> <Sex>2</Sex> <Depid>0703</Depid> <Depname>儿科综合门诊</Depname> <ReportDate>2024-02-16</ReportDate> <pat_bar_code>8802064707</pat_bar_code> </ResultData></Response>\n" +
            "\n" +
            "</string>";

    /**
     * Shared backing list for the adapter. getData clears and refills it rather than replacing it,
     * so the adapter keeps pointing at the current rows.
     */
    private List<CheckListModel> list = new ArrayList<>();
    private int maxDateInterval = 31;

    /**
     * Distinct message codes for mHandler. Each code is both sent and removed by value, so two
     * flows must never share one.
     */
    private final int REFRESH_DATA_CODE = 17;
    private final int SUCCESS = 18;
    private final int REQUEST_DATA = 19;
    private final int REQUEST_DATA_PDF = 20;
    private final int START_PDF = 21;
    private final int TOAST_PDF = 22;
    /**
     * Delay in milliseconds between automatic refreshes: 90000 ms is 90 seconds.
     */
    private final long refreshDateTime = 90000;
    /**
     * Created in a field initializer while the activity is built on the main thread, so this
     * handler runs every case on the main looper. That is why network callbacks post here before
     * touching views or starting activities.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_CODE:
                    // A date pick sends a new refresh while a delayed one may still be queued.
                    // Removing it first keeps a single refresh chain. For example, picking a date
                    // at time T fetches at T, T+90 s, T+180 s, and picking again at T+30 s
                    // restarts the count from there.
                    mHandler.removeMessages(REFRESH_DATA_CODE);
                    try {
                        getData();
                    } catch (Exception ignored) {

                    }
                    // Reschedules itself after each fetch, even when getData threw, so the cycle
                    // continues until finish clears the handler.
                    mHandler.sendEmptyMessageDelayed(REFRESH_DATA_CODE, refreshDateTime);
                    break;
                // Runs on the main thread after getData has refilled the list. It hides the
                // spinner and lets the adapter redraw with the new rows.
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    adapter.changeData(list);
                    break;
                // One-shot fetch used by onCreate. Unlike REFRESH_DATA_CODE it does not schedule a
                // repeat, so automatic refresh starts only after the user picks a date.
                case REQUEST_DATA:
                    try {
                        getData();
                    } catch (Exception e) {
                    }
                    break;
                // The message carries the tapped CheckListModel as obj, and requestData uses its
                // exam id and bar code.
                case REQUEST_DATA_PDF:
                    try {
                        requestData((CheckListModel) msg.obj);
                    } catch (Exception exception) {
                    }
                    break;
                // Sent from the background executor once d.pdf is written, so the reader is
                // started from the main thread.
                case START_PDF:
                    startPDF();
                    break;
                // Shows the String carried in obj as a short toast.
                case TOAST_PDF:
                    Toast.makeText(CheckListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_list_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_appointment);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        hospitalIdTv = (TextView) findViewById(R.id.tv_in_hospital_id);
        patientNameTv = (TextView) findViewById(R.id.tv_patient_name);
        sexTv = (TextView) findViewById(R.id.tv_sex);
        startDateSelectView = (DateSelectView) findViewById(R.id.dsv_StartDate);
        endDateSelectView = (DateSelectView) findViewById(R.id.dsv_endDate);
        shutDown = (TextView) findViewById(R.id.shut_down);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_appointment);
        shutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Created before any message can reach requestData, which hands work to this executor.
        executor = Executors.newSingleThreadExecutor();
        // The layout manager and adapter are set up before data can arrive, so the first SUCCESS
        // message always finds an adapter.
        initLayoutManager();
        setRecyclerAdapter();
        // A null inpatient leaves the header empty, and both getData and requestData then do
        // nothing.
        inpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
        if (inpatient != null) {
            hospitalIdTv.setText(inpatient.getInHospitalId());
            patientNameTv.setText(inpatient.getPatientName());
            sexTv.setText(inpatient.getSex());
        }
        // Dates must be set before REQUEST_DATA runs, because getData reads the selected start and
        // end dates into the request.
        initDate();
        mHandler.sendEmptyMessage(REQUEST_DATA);
    }

    /**
     * Sets the default range to today back to 15 days earlier and installs the date listeners.
     * Each listener rejects a range whose start falls after its end, and accepts equal dates,
     * since the checks are strict.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH is zero-based, so the +1 gives 1–12 month numbering.
        endDateSelectView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar rolls across month and year boundaries. For example, the 10th minus 15 days,
        // after a 30-day month, gives the 25th of that previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        startDateSelectView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // Returns false, with no change and no fetch, when the new start is after the current end
        // or when either date fails to parse as yyyy-MM-dd. Otherwise it stores the date, requests
        // a refresh and returns true.
        startDateSelectView.setOnSelectDateListener(date -> {
            try {
                Date s = DateUtil.parseDate("yyyy-MM-dd", date);
                Date e = DateUtil.parseDate("yyyy-MM-dd", endDateSelectView.getSelectedDate());
                if (s.getTime() > e.getTime()) {
                    Toast.makeText(AndServer.getContext(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    startDateSelectView.setDate(s);
                }
            } catch (Exception e) {
                return false;
            }
            mHandler.sendEmptyMessage(REFRESH_DATA_CODE);

            return true;
        });
        // Mirror of the start listener. It refuses an end date before the current start, stores
        // the date if valid, then triggers a refresh.
        endDateSelectView.setOnSelectDateListener(date -> {
            try {
                Date e = DateUtil.parseDate("yyyy-MM-dd", date);
                Date s = DateUtil.parseDate("yyyy-MM-dd", startDateSelectView.getSelectedDate());
                if (e.getTime() < s.getTime()) {
                    Toast.makeText(AndServer.getContext(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    endDateSelectView.setDate(e);
                }
            } catch (Exception e) {
                return false;
            }
            mHandler.sendEmptyMessage(REFRESH_DATA_CODE);
            return true;
        });
    }

    /**
     * 初期化Recycler管理
     */
    private void initLayoutManager() {
        // Span count 1 makes the grid a single-column list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }

    /**
     * Recycler适配
     */
    private void setRecyclerAdapter() {
        // Binds each CheckListModel to one row. Row numbers are position plus one, so the first
        // row shows 1.
        adapter = new UniversalRecyclerAdapter<CheckListModel>(R.layout.check_recycle_item, this, list) {
            @Override
            public void setContent(ViewHolder viewHolder, CheckListModel data, int position) {
                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvContent = (TextView) viewHolder.getItemView().findViewById(R.id.tv_content);
                TextView tvOperTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_oper_time);
                TextView tvOperName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_oper_name);
                TextView tvReportTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_report_time);
                TextView tvDeptName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_dept_name);
                TextView tvDetails = (TextView) viewHolder.getItemView().findViewById(R.id.tv_details);

                tvRowNumb.setText((position + 1) + "");
                tvContent.setText(data.getEaxmitem());
                tvOperTime.setText(data.getOperdate());
                tvOperName.setText(data.getOperdocname());
                tvReportTime.setText(data.getReportdate());
                tvDeptName.setText(data.getDepname());
                tvDetails.setText("查看");
                tvDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Drops a report request that was queued by an earlier tap and not yet
                        // handled, so rapid taps lead to one request for the last row tapped.
                        mHandler.removeMessages(REQUEST_DATA_PDF);
                        Message message = new Message();
                        message.what = REQUEST_DATA_PDF;
                        message.obj = data;
                        mHandler.sendMessage(message);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears every pending message, including the 90-second refresh, as the activity finishes, so
     * no queued fetch or PDF launch runs after it has gone.
     */
    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /*
     * 获取检验单数据
     */
    public void getData() {
        ComponentLogWriter.getLogWriter().runLog("检验单开始请求");
        if (inpatient != null) {
            HashMap<String, String> map = new HashMap<>();
            // The card number sent is the inpatient's in-hospital id, and dates are passed exactly
            // as the date views return them.
            String xml = "<Request><CardNo>" + inpatient.getInHospitalId() + "</CardNo><ExamType>C</ExamType><EndDate>" + endDateSelectView.getSelectedDate() + "</EndDate><StartDate>" + startDateSelectView.getSelectedDate() + "</StartDate><IsALL>ALL</IsALL></Request>";
            map.put("RequestXml", xml);
            OkHttpHelper helper = OkHttpHelper.getInstance();
            helper.post("http://192.168.101.101:8083/NeusoftHisService.asmx/DXGetInExamInfo", map, new BaseCallback<String>() {
                @Override
                public void onBeforeRequest(Request request) {
                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onSuccess(Request request, Response response, String data, String md5) {
                    // The reply wraps the real document as escaped text. Turning &lt; and &gt;
                    // back into angle brackets lets the parser see the nested elements. These
                    // patterns hold no regex metacharacters, so replaceAll acts as a plain replace
                    // here.
                    data = data.replaceAll("&lt;", "<");
                    data = data.replaceAll("&gt;", ">");
                    ComponentLogWriter.getLogWriter().runLog("检验单==" + data);
                    try {
                        // The unescaped text is encoded as UTF-8 bytes so the parser reads the
                        // Chinese field values as they came.
                        InputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
                        List<CheckListModel> list = CheckListMXLPaser.parserXMLPaser(inputStream);
                        CheckListActivity.this.list.clear();
                        CheckListActivity.this.list.addAll(list);
                        // Removing a pending SUCCESS first means overlapping fetches still cause
                        // one adapter update with the latest list.
                        mHandler.removeMessages(SUCCESS);
                        mHandler.sendEmptyMessage(SUCCESS);
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }
            });
        }
    }

    /**
     * Requests one report's details by card number, exam id and bar code. The reply's Base64 PDF
     * is decoded to d.pdf on the executor, and START_PDF is posted once the file is written.
     */
    public void requestData(CheckListModel data) {
        if (inpatient != null) {
            HashMap<String, String> map = new HashMap<>();
            String xml = "<Request><CardNo>" + inpatient.getInHospitalId() + "</CardNo><ExamType>C</ExamType><ExamId>" + data.getExamid() + "</ExamId><BarCard>" + data.getPat_bar_code() + "</BarCard></Request>";
            map.put("RequestXml", xml);
            OkHttpHelper helper = OkHttpHelper.getInstance();
            helper.post("http://192.168.101.101:8083/NeusoftHisService.asmx/DXGetExamDetailBase64", map, new BaseCallback<String>() {
                @Override
                public void onBeforeRequest(Request request) {
                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onSuccess(Request request, Response response, String data, String md5) {
                    // Parsing and Base64 decoding of a whole PDF can be large, so this work runs
                    // on the single background thread instead of the callback thread.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String content = data.replaceAll("&lt;", "<");
                            content = content.replaceAll("&gt;", ">");
                            // After unescaping, the inner document's own XML declaration would
                            // appear after the outer elements have begun. XML allows a declaration
                            // only at the very start of a document, so it is stripped. The pattern
                            // matches only this exact single-quoted form.
                            content = content.replaceAll("<\\?xml version='1.0' encoding='UTF-8' \\?>", "");
                            try {
                                InputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
                                CheckListModel model = CheckListMXLPaser.parserXMLPaserPDF(inputStream);
                                // Every report is written to the same d.pdf in the app files
                                // directory, overwriting the previous one. startPDF reads that
                                // same path.
                                base64StringToPdf(model.getPdfbase64(), new File(CheckListActivity.this.getFilesDir(), "d.pdf").getAbsolutePath(), new Base64Listen() {
                                    @Override
                                    public void onSuccess() {
                                        ComponentLogWriter.getLogWriter().runLog("下载PDF成功");
                                        // Posted from the background thread, and repeated
                                        // successes collapse into one pending launch.
                                        mHandler.removeMessages(START_PDF);
                                        mHandler.sendEmptyMessage(START_PDF);
                                    }

                                    @Override
                                    public void onFail(String s) {
                                        Message message = new Message();
                                        message.what = TOAST_PDF;
                                        message.obj = "PDF下载失败!";
                                        ComponentLogWriter.getLogWriter().runLog("下载PDF失败");
                                    }
                                });
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }
            });
        }
    }

    /**
     * Opens the reader on the last written d.pdf, passing its absolute path under the extra
     * pdfPath.
     */
    public void startPDF() {
        mHandler.removeMessages(START_PDF);
        Intent intent = new Intent(getApplicationContext(), PdfReaderActivity.class);
        // The intent is built on the application context, and that context needs NEW_TASK to start
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pdfPath", new File(getFilesDir(), "d.pdf").getAbsolutePath());
        // 指定APP启动哪个Activity
        startActivity(intent);
    }

    /**
     * Decodes a Base64 string and writes the bytes to filePath, creating parent directories as
     * needed. It calls onSuccess after the data is flushed, or onFail with the exception text. An
     * empty or null string returns at once without calling either callback.
     */
    public static void base64StringToPdf(String base64sString, String filePath, Base64Listen base64Listen) {
        if (TextUtils.isEmpty(base64sString)) {
            return;
        }
        BufferedInputStream bufferedInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            // Base64.DEFAULT accepts encoded text split across lines. Malformed input throws here
            // and is reported through onFail.
            byte[] decode = Base64.decode(base64sString, Base64.DEFAULT);
            byteArrayInputStream = new ByteArrayInputStream(decode);
            bufferedInputStream = new BufferedInputStream(byteArrayInputStream);
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            // Copies in 1024-byte chunks until read returns -1. For example, 2500 decoded bytes
            // are written as 1024, 1024 and 452.
            byte[] buffer = new byte[1024];
            int len = bufferedInputStream.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);
                len = bufferedInputStream.read(buffer);
            }
            // Flushing pushes the buffered tail to the file before onSuccess, so a listener that
            // opens the file sees the whole PDF.
            bos.flush();
            base64Listen.onSuccess();
        } catch (Exception exception) {
            exception.printStackTrace();
            base64Listen.onFail(exception.toString() + "");
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                base64Listen.onFail(e.toString() + "");
            }
        }
    }

    /**
     * Completion callback for base64StringToPdf. onSuccess means the file has been fully written,
     * and onFail receives the exception's text.
     */
    public interface Base64Listen {
        void onSuccess();

        void onFail(String date);
    }
}
