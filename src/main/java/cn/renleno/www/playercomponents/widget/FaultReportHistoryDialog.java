/*
 * Shows the fault reports submitted in the last seven days as a numbered list, newest first. The
 * dialog sets up a vertical RecyclerView with an adapter that starts with no data. It then loads
 * rows from getHistoryReport, which queries the fault_report_history_submit table through
 * SQLiteManager. The query runs synchronously on the thread that constructs the dialog. On TV
 * players the back button takes focus when the dialog opens.
 */
package cn.renleno.www.playercomponents.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * {@link FaultReportHistoryDialog} 故障反馈提交历史dialog页面
 */
public class FaultReportHistoryDialog extends BaseDialog implements View.OnClickListener {

    TextView mTvBack;
    RecyclerView mRecyclerViewMessage;
    LinearLayoutManager linearLayoutManager;
    UniversalRecyclerAdapter<ReportInfo> universalRecyclerAdapter;

    public FaultReportHistoryDialog(Context context) {
        super(context,R.style.dialogstyle1);
        init();
    }

    private void init() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_fault_report_history, null);
        setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The width is in pixels, not dp.
        layoutParams.width = 900;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
        mTvBack = (TextView) contentView.findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(this);
        mRecyclerViewMessage = (RecyclerView) contentView.findViewById(R.id.rcv_history_report);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // Constructed with null data; the rows are supplied by changeData on the next lines.
        universalRecyclerAdapter = new HistoryReportAdapter(R.layout.item_fault_report_history, getContext(), null);
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter);
        universalRecyclerAdapter.changeData(getHistoryReport());
        boolean isPlayerTv = PlayerCode.isPlayerTV(DataProviderUtil.getInstance().getDataProvider().getPlayerCode());
        //TV处理
        if (isPlayerTv) {
            mTvBack.setFocusable(true);
            mTvBack.setFocusableInTouchMode(true);
            mTvBack.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvBack) {
            dismiss();
        }
    }

    /**
     * 查询最近7天的故障提交记录，按提交时间倒序
     */
    private List<ReportInfo> getHistoryReport() {
        List<ReportInfo> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar.add with DAY_OF_WEEK moves the date by whole days. A Wednesday at 10:30 becomes
        // the previous Wednesday at 10:30.
        calendar.add(Calendar.DAY_OF_WEEK, -7);

        // The cutoff is passed as a formatted string. For "submit_time>?" to select by time,
        // stored submit_time values must use the same fixed-width, year-first format, so that
        // string order matches time order. Rows come back newest first.
        Cursor cursor = SQLiteManager.getInstance().queryData("fault_report_history_submit", null,
                "submit_time>?",
                new String[]{DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date(calendar.getTimeInMillis()))},
                null, null, "submit_time DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReportInfo reportInfo = new ReportInfo();
                // getColumnIndex returns -1 when a column is missing, and getString(-1) then
                // throws.
                reportInfo.setFaultType(cursor.getString(cursor.getColumnIndex("fault_type")));
                reportInfo.setSubmitTime(cursor.getString(cursor.getColumnIndex("submit_time")));
                list.add(reportInfo);
            }
            // Closed only when a cursor was returned; a null cursor yields an empty list.
            cursor.close();
        }
        return list;
    }

    /**
     * One stored submission, holding the fault type and submit time exactly as the strings read
     * from the table.
     */
    private static class ReportInfo {
        private String faultType;
        private String submitTime;

        public String getFaultType() {
            return faultType;
        }

        public void setFaultType(String faultType) {
            this.faultType = faultType;
        }

        public String getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(String submitTime) {
            this.submitTime = submitTime;
        }
    }

    private class HistoryReportAdapter extends UniversalRecyclerAdapter<ReportInfo> {

        public HistoryReportAdapter(int itemID, Context context, List<ReportInfo> datas) {
            super(itemID, context, datas);
        }

        @SuppressLint("NewApi")
        @Override
        public void setContent(ViewHolder viewHolder, final ReportInfo data, final int position) {
            TextView tvNumber = (TextView) viewHolder.getItemView().findViewById(R.id.tv_number);
            TextView tvFaultType = (TextView) viewHolder.getItemView().findViewById(R.id.tv_fault_type);
            TextView tvSubmitTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_submit_time);
            // The number is the 1-based row position. Because rows are sorted newest first, 1 is
            // the latest submission.
            tvNumber.setText(String.valueOf(position + 1));
            tvFaultType.setText(data.getFaultType());
            tvSubmitTime.setText(data.getSubmitTime());
        }
    }

}
