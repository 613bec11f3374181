/*
 * Shows a list of expense entries passed in as a JSON string under the "data" intent extra. Each
 * entry becomes one row, and a header shows the entry count and the summed amount. onCreate wires
 * the views, a single-column grid and the adapter, then parses the extra into the shared list that
 * the adapter shows. Pull-to-refresh loads nothing: it posts a delayed message to a main-looper
 * Handler, which only hides the spinner. finish cancels HTTP calls through OkHttpHelper and drops
 * any pending spinner message.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import cn.renleno.www.models.avc.ExpenseListModel;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpenseDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that mHandler treats as "stop the refresh spinner"; finish removes any still
     * queued.
     */
    private static final int GO_REFRESH_FASLE = 0X001;

    private static final String IN_HOSPITAL_ID = "1211873";

    private TextView mShutDown;

    /**
     * Backing list for the adapter; onCreate clears and refills it from the parsed extra before
     * handing it to changeData.
     */
    private List<ExpenseListModel> mExpenseInfoList = new ArrayList<>();

    private Handler mHandler;

    private SwipeRefreshLayout mExpenseListRefreshLayout;

    private RecyclerView mRecyclerExpense;

    private UniversalRecyclerAdapter<ExpenseListModel> mRecyclerExpenseAdapter;

    private TextView mTvDateSelect;

    private TextView mTvInHospitalId;

    private TextView mTvPatientName;

    private TextView mTvSex;

    private TextView mTvAgeDesc;

    private TextView mTvTotalCount;

    private TextView mTvTotalPrice;

    private int mCurYear;

    private int mCurMonth;

    private int mCurDay;

    private TextView mTvNoDataExpense;

    private boolean isRequest;

    private Inpatient inpatient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expense_detail_item);

        // Order matters: initView must fill the view fields before initLayoutManager and the
        // adapter setters use them, and setRecyclerAdapterExpense must build the adapter before
        // setRecyclerViewAdapter attaches it, or a null adapter is set.
        init();

        initView();

        initLayoutManager();

        setRecyclerAdapterExpense();

        setRecyclerViewAdapter();

        initData();

        // If the extra is missing or not valid JSON, the parse exception is swallowed and list
        // stays null, so the header texts and the rows are left untouched.
        String data=getIntent().getStringExtra("data");
        List<ExpenseListModel> list=null;
        try {
            // A TypeToken carries the generic List<ExpenseListModel> type, which Gson cannot
            // recover from an erased List class.
            list= GSONHelper.getInstance().fromJson(data,
                    new TypeToken<List<ExpenseListModel>>() {
                    }.getType());
        }catch (Exception e){

        }

        if (list!=null){
            // The count is the number of parsed entries, so a JSON array of 3 objects shows "3".
            mTvTotalCount.setText(String.valueOf(list.size()));
            mExpenseInfoList.clear();
            mExpenseInfoList.addAll(list);
            mRecyclerExpenseAdapter.changeData(mExpenseInfoList);
            // The sum is a BigDecimal and is shown through toPlainString, so amounts "12.5" and "7.5"
            // display as "20.0". An empty list shows count "0" and total "0".
            BigDecimal totalPrice=BigDecimal.ZERO;
            //计算总价
            for (int i=0;i<mExpenseInfoList.size();i++){
                // An empty or non-numeric amt is skipped and adds nothing to the total.
                String amt=mExpenseInfoList.get(i).getAmt();
                if (TextUtils.isEmpty(amt)) continue;
                try {
                    totalPrice=totalPrice.add(new BigDecimal(amt.trim()));
                }catch (NumberFormatException e){
                }
            }
            mTvTotalPrice.setText(totalPrice.toPlainString());

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        // Bound to the main looper, so handleMessage runs on the UI thread, where the
        // SwipeRefreshLayout may be changed.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_REFRESH_FASLE:
                        mExpenseListRefreshLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }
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
        mTvTotalCount = (TextView) findViewById(R.id.tv_total_count);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);

        mShutDown = (TextView) findViewById(R.id.shut_down);
        mShutDown.setOnClickListener(this);
    }

    private void initLayoutManager() {
        // A span count of 1 lays rows out in one column, like a vertical list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerExpense.setLayoutManager(mGridLayoutManager);

        // ARGB colors that the refresh spinner cycles through.
        mExpenseListRefreshLayout.setColorSchemeColors(0xff0000ff, 0xffffff00, 0xff000000, 0xff00ff00, 0xff00FFFF, 0xffff0000);
        mExpenseListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is reloaded; after 2000 ms the handler only sets refreshing to false.
                mHandler.sendEmptyMessageDelayed(GO_REFRESH_FASLE, 2000);
            }
        });
    }

    private void setRecyclerViewAdapter() {
        mRecyclerExpense.setAdapter(mRecyclerExpenseAdapter);
    }

    private void setRecyclerAdapterExpense() {
        // Starts with null data; rows appear only once onCreate calls changeData with the parsed
        // list.
        mRecyclerExpenseAdapter = new UniversalRecyclerAdapter<ExpenseListModel>(R.layout.layout_expense_recycle, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, ExpenseListModel data, int position) {
                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvType=(TextView)viewHolder.getItemView().findViewById(R.id.tv_type);
                TextView tvItemName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_name);
                TextView tvItemPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_price);
                TextView tvItemSpecifications = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_specifications);
                TextView tvItemCount = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_count);
                TextView tvItemTotalPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_total_price);
                TextView tvItemState=(TextView)viewHolder.getItemView().findViewById(R.id.tv_state);

                // position is zero-based, so the first row is numbered "1".
                tvRowNumb.setText("" + (position + 1));
                tvType.setText(data.getFeeType());
                tvItemName.setText(data.getFeeName());
                // Price, spec, quantity and amount are shown exactly as the strings arrive, with
                // no number formatting.
                tvItemPrice.setText(data.getPrice());
                tvItemSpecifications.setText((data.getSpec()));
                tvItemCount.setText((data.getQty()));
                tvItemTotalPrice.setText((data.getAmt()));
                // A missing or non-integer feeState shows no state. Only 0 shows as
                // unsettled, and every other value shows as settled.
                int state;
                try {
                    // Integer.parseInt throws NumberFormatException for null as well as for
                    // non-numeric text, so both go to the catch.
                    state= Integer.parseInt(data.getFeeState());
                }catch (NumberFormatException e){
                    // Rows are recycled, so the text is cleared here, and the return skips the
                    // settled branch, leaving no state from an earlier row.
                    tvItemState.setText("");
                    return;
                }
                if (state==0){
                    tvItemState.setText("未结算");
                }
                else {
                    tvItemState.setText("已结算");
                }
            }
        };
    }

    @Override
    public void finish() {
        super.finish();
        // Asks OkHttpHelper to cancel calls tied to this activity, so that no response arrives for
        // a screen that is closing.
        OkHttpHelper.cancelCall(this);

        if (mHandler != null) {
            // Drops a queued spinner message, so that the handler does not touch the refresh
            // layout after the activity is finished.
            mHandler.removeMessages(GO_REFRESH_FASLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shut_down:
                // The close button ends the screen through the base class helper.
                finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the request flag and stops the spinner; because it touches a view, it must be called
     * on the main thread.
     */
    public void setRequestCompleteState() {
        isRequest = false;
        mExpenseListRefreshLayout.setRefreshing(false);
    }

    private void initData() {
        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {

        }
    }



}
