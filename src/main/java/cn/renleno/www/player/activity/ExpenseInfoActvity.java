/*
 * Shows an expense report screen: a one-column list of expense rows and a total line. onCreate
 * reads the title extra, finds the views and wires a list adapter, then fills the adapter with
 * entries built in code and writes the sum of their amounts into the total field. Each entry is an
 * ExpenseBean whose integer type code, taken from the ExpenseType constants, becomes a category
 * label when its row is bound. The adapter gets the total by stripping the currency sign from each
 * amount string and parsing the rest as a float.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpenseInfoActvity extends BaseActivity {
    private Context mContext;

    private RecyclerView mRecyclerExpense;           //报表的内容列表

    private GridLayoutManager gridLayoutManager;    //网格布局管理器
    private ExpenseContentAdapter recyclerAdapterExpense;

    private TextView tvTitle;
    private TextView tvTotal;

    private ProgressBar progressBar;

    private String mTitle;

    /**
     * Static and bound to the main looper, so it is shared by every instance of this screen;
     * finish() clears it.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Backing list handed to the adapter in initData.
     */
    List<ExpenseBean> deptList = new ArrayList<>();
    List<ExpenseBean> CaCheDeptList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The layout must be set before initView, whose findViewById calls look up views inside
        // it.
        setContentView(R.layout.activity_expense_info);

        init();
        // initView must run before initData, which uses the adapter and tvTotal that initView
        // creates.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        mTitle = getIntent().getStringExtra("title");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @SuppressLint("WrongViewCast")
    private void initView() {

        mRecyclerExpense = findViewById(R.id.rcv_expense);
        tvTitle = findViewById(R.id.tv_expense_title);
        tvTotal = findViewById(R.id.tv_evpen_total);

        // A span count of 1 makes the grid a single vertical column, one expense per row.
        gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerExpense.setLayoutManager(gridLayoutManager);

        // Adds 5 px above and 5 px below every row, so two neighbouring rows end up 10 px apart.
        mRecyclerExpense.addItemDecoration(new SpacesItemDecoration(5));

        // Created with no data; rows only appear once initData calls changeData.
        recyclerAdapterExpense = new ExpenseContentAdapter(R.layout.layout_expense_info, this, null);
        mRecyclerExpense.setAdapter(recyclerAdapterExpense);
        recyclerAdapterExpense.setOnItemClickListener(getReportContentItemClickListener());
        recyclerAdapterExpense.setOnItemFocusChangeListener(getExpenseContentItemFocusChangeListener());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
            }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private UniversalRecyclerAdapter.OnItemClickListener<ExpenseBean> getReportContentItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<ExpenseBean>() {
            @Override
            public void onItemClick(View view, int position, ExpenseBean data) {

            }
        };
    }

    private UniversalRecyclerAdapter.OnItemFocusChangeListener<ExpenseBean> getExpenseContentItemFocusChangeListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<ExpenseBean>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, int position, ExpenseBean data) {
            }
        };
    }


    @Override
    public void finish() {
        super.finish();
        // Passing null removes every pending callback and message on the shared handler, not only
        // those posted by this screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        ExpenseBean expenseBean = new ExpenseBean(1,ExpenseType.DISHES,"法国(LAMOUR)红酒 750ml",2,"22022-05-06 18:00:00"," ￥ 1000");
        deptList.add(expenseBean);
        ExpenseBean expenseBean1 = new ExpenseBean(1,ExpenseType.LIVE,"维也纳国际酒店",1,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean1);
        ExpenseBean expenseBean2 = new ExpenseBean(1,ExpenseType.LIVE,"维也纳国际酒店",5,"2022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean2);
        ExpenseBean expenseBean3 = new ExpenseBean(1,ExpenseType.DISHES,"水果拼盘",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean3);
        ExpenseBean expenseBean4 = new ExpenseBean(1,ExpenseType.SERVICE,"VIP电影",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean4);
        ExpenseBean expenseBean5 = new ExpenseBean(1,ExpenseType.DISHES,"番茄炒蛋",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean5);
        ExpenseBean expenseBean6 = new ExpenseBean(1,ExpenseType.LIVE,"维也纳国际酒店",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean6);
        ExpenseBean expenseBean7 = new ExpenseBean(1,ExpenseType.SERVICE,"VIP电影",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean7);
        ExpenseBean expenseBean8 = new ExpenseBean(1,ExpenseType.SERVICE,"VIP电影",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean8);
        ExpenseBean expenseBean9 = new ExpenseBean(1,ExpenseType.DISHES,"自助餐",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean9);
        ExpenseBean expenseBean10 = new ExpenseBean(1,ExpenseType.OTHER,"买书",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean10);
        ExpenseBean expenseBean11 = new ExpenseBean(1,ExpenseType.DISHES,"水煮鱼",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean11);
        // The list must be given to the adapter before the total is read, because getAmountSum
        // sums the adapter's data and not deptList.
        recyclerAdapterExpense.changeData(deptList);
        // With the twelve entries above at 1000 each, getAmountSum returns "12000.00" and the
        // field shows "￥ 12000.00".
        tvTotal.setText("￥ " + recyclerAdapterExpense.getAmountSum()) ;
    }


    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets are in pixels and are applied to every item, the first and last included.
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    class ExpenseContentAdapter extends UniversalRecyclerAdapter<ExpenseBean> {


        public ExpenseContentAdapter(int itemID, Context context, List<ExpenseBean> datas) {
            super(itemID, context, datas);
        }


        @Override
        public void setContent(ViewHolder viewHolder, ExpenseBean data, int position) {

            viewHolder.getItemView().findViewById(R.id.rl_layout);
            TextView tvNumber = viewHolder.getItemView().findViewById(R.id.tv_row_numb);
            TextView tvName = viewHolder.getItemView().findViewById(R.id.tv_item_name);
            TextView tvCount = viewHolder.getItemView().findViewById(R.id.tv_item_count);
            TextView tvPrice = viewHolder.getItemView().findViewById(R.id.tv_item_price);
            TextView tvType = viewHolder.getItemView().findViewById(R.id.tv_item_type);
            TextView tvTime = viewHolder.getItemView().findViewById(R.id.tv_item_time);

            // Row numbers are 1-based: the item at position 0 shows "1".
            tvNumber.setText("" + (position + 1));
            tvName.setText(data.name);
            tvCount.setText(String.valueOf(data.count));
            tvPrice.setText(data.expenseCount);
            // An unknown type code makes getType return null, which String.valueOf shows as the
            // text "null".
            tvType.setText(String.valueOf(data.getType()));
            tvTime.setText( data.dateTime);
        }

        /**
         * Returns the total of all amount strings, formatted with two decimals.
         */
        public String getAmountSum(){
            float sum = 0.0f;
            try {
                // An empty list returns "0" at once, without the two-decimal format used
                // otherwise.
                if(getDatas()!=null && getDatas().size()<=0){
                    return "0";
                }
                for (ExpenseBean bean :getDatas()) {

                    // Only the "￥" sign is removed; Float.valueOf ignores surrounding whitespace,
                    // so " ￥ 1000" becomes 1000.0. Any other text in the amount makes parsing
                    // throw.
                    float count = Float.valueOf(bean.expenseCount.replace("￥",""));
                    sum+=count;
                }
            }catch (Exception e)
            {
                // On a parse failure the loop stops, and the sum of the entries read before the
                // bad one is still returned.
                Log.e("ExpenseInfoActvity", "替换失败，查看替换的数据有错");
            }
            // For example, amounts of 1000 and 1000 give 2000.0, formatted as "2000.00".
            return String.format("%.2f",sum);
        }
    }

    /**
     * One expense line: count is a quantity, while expenseCount holds the money amount as display
     * text with a currency sign.
     */
    public class ExpenseBean {
        int  id;
        int type;
        String name;
        int count;
        String dateTime;
        String expenseCount;


        public ExpenseBean(int id,int type, String name, int count, String dateTime, String expenseCount) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.count = count;
            this.dateTime = dateTime;
            this.expenseCount = expenseCount;
        }

        /**
         * Maps the numeric type code to a Chinese category label, returning null for any code that
         * has no case.
         */
        public String getType() {
            String typeName = null;
            switch (type){
                case ExpenseType.DISHES:
                    typeName = "餐饮费";
                    break;
                case ExpenseType.LIVE:
                    typeName = "住宿费";
                    break;
                case ExpenseType.SERVICE:
                    typeName = "服务费";
                    break;
                case ExpenseType.OTHER:
                    typeName = "其他费用";
                    break;
                default:
                    break;
            }
            return typeName;
        }
    }

    /**
     * Used only as a holder of int constants for ExpenseBean.type; the codes are 1, 2, 3 and 100.
     */
    public @interface ExpenseType{
            int DISHES = 1;
            int LIVE = 2;
            int SERVICE = 3;
            int OTHER = 100;
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Returning true reports each message as handled, so the handler does no further
            // processing of it.
            return true;
        }
    }
}
