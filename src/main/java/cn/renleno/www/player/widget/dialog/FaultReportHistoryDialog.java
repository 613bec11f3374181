/*
 * Shows past fault reports, read from FaultReportHistorySubmitTable, as a numbered list with a
 * back button. init inflates the layout at a fixed 900 px width, attaches a vertical RecyclerView
 * with HistoryReportAdapter, and loads the rows once through getHistoryReport. On TV player codes
 * the back button also takes focus, so the remote has a starting point. Tapping back dismisses the
 * dialog.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.services.db.FaultReportHistorySubmitTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.List;

public class FaultReportHistoryDialog extends BaseDialog implements View.OnClickListener {

    RecyclerView mRecyclerViewMessage;

    UniversalRecyclerAdapter<ReportInfo> universalRecyclerAdapter;

    TextView mTvBack;

    LinearLayoutManager linearLayoutManager;

    public FaultReportHistoryDialog(Context context) {
        super(context, R.style.dialogstyle1);
        init();
    }

    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_fault_report_history,null);
        this.setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // The width is in pixels; the height wraps the content.
        layoutParams.width = 900;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(layoutParams);

        mTvBack = viewGroup.findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(this);

        mRecyclerViewMessage = viewGroup.findViewById(R.id.rcv_history_report);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewMessage.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data and is filled right after; the rows are read only once,
        // when the dialog is built, so later reports show up only in a new instance.
        mRecyclerViewMessage.setAdapter(universalRecyclerAdapter = new HistoryReportAdapter(R.layout.item_fault_report_history,getContext(),null));

        universalRecyclerAdapter.changeData(getHistoryReport());

        boolean isPlayerTv = PlayerCode.isPlayerTV(DataProvider.getInstance().getPlayerCode());
        // Without focus on a view, D-pad users would have nothing selected when the dialog opens;
        // off TV the back button stays unfocusable, as the layout leaves it.
        if(isPlayerTv){
            mTvBack.setFocusable(true);
            mTvBack.setFocusableInTouchMode(true);
            mTvBack.requestFocus();
        }

    }

    @Override
    public void onClick(View v) {
        if(v == mTvBack){
            this.dismiss();
        }
    }


    private class HistoryReportAdapter extends UniversalRecyclerAdapter<ReportInfo>{

        public HistoryReportAdapter(int itemID, Context context, List<ReportInfo> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, ReportInfo data, int position) {
            TextView tvNumber = (TextView) viewHolder.getItemView().findViewById(R.id.tv_number);
            TextView tvFaultType = (TextView) viewHolder.getItemView().findViewById(R.id.tv_fault_type);
            TextView tvSubmitTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_submit_time);

            // The number shown is the row's position plus one, not any stored id, so it always
            // runs 1, 2, 3 in list order.
            tvNumber.setText(String.valueOf(position+1));
            tvFaultType.setText(data.getFaultType());
            tvSubmitTime.setText(data.getSubmitTime());
        }
    }

    /**
     * A plain holder whose two strings are shown exactly as given; any formatting of the time is
     * done by whoever fills it.
     */
    public static class ReportInfo{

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

    private List<ReportInfo> getHistoryReport() {
        // The table instance is looked up by its class name and must be cast back to its concrete
        // type.
        FaultReportHistorySubmitTable faultReportHistorySubmitTable = (FaultReportHistorySubmitTable) BaseTable.getInstance(FaultReportHistorySubmitTable.class.getName());
        return faultReportHistorySubmitTable.getHistoryReport();
    }
}
