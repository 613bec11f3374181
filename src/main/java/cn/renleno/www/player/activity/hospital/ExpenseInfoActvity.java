/*
 * Shows a list of expenses as a single-column RecyclerView, where each row has a number, name,
 * count, price text, type label and time, and a total sits above it. onCreate reads the "title"
 * extra, then builds the views and an adapter with no data. initData then fills deptList with
 * fixed entries, gives it to the adapter and shows the sum the adapter parses from each entry's
 * price text. The back key finishes the activity, and finish clears the shared main-thread
 * handler.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpenseInfoActvity extends BaseActivity {

    /**
     * Static and bound to the main looper, so every instance of this activity shares it; finish
     * clears everything queued on it, whichever instance queued it.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled by initData and passed to the adapter through changeData.
     */
    List<ExpenseBean> deptList = new ArrayList<>();
    List<ExpenseBean> CaCheDeptList = new ArrayList<>();

    private Context mContext;
    private String mTitle;
    private TextView tvTitle;
    private TextView tvTotal;
    private RecyclerView mRecyclerExpense;

    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private ExpenseContentAdapter recyclerAdapterExpense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_expense_info);
        init();
        initView();
        // Must run after initView, because initData uses the adapter and tvTotal that initView
        // creates.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        // Title given by the caller in the "title" extra; null when that extra is absent.
        mTitle = getIntent().getStringExtra("title");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mRecyclerExpense = (RecyclerView) findViewById(R.id.rcv_expense);
        tvTitle = (TextView) findViewById(R.id.tv_expense_title);
        tvTotal = (TextView) findViewById(R.id.tv_evpen_total);
        //设置内容适配器
        gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerExpense.setLayoutManager(gridLayoutManager);
        // Adds 5 px above and below each row, so neighbouring rows sit 10 px apart.
        mRecyclerExpense.addItemDecoration(new SpacesItemDecoration(5));
        // Starts with no list; initData supplies the entries later through changeData.
        recyclerAdapterExpense = new ExpenseContentAdapter(R.layout.layout_expense_info, this, null);
        mRecyclerExpense.setAdapter(recyclerAdapterExpense);
        recyclerAdapterExpense.setOnItemClickListener(getReportContentItemClickListener());
        recyclerAdapterExpense.setOnItemFocusChangeListener(getExpenseContentItemFocusChangeListener());
    }

    //返回键退出事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here, and the event is still passed on to the
        // superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 内容适配器，子项点击事件
     */
    private UniversalRecyclerAdapter.OnItemClickListener<ExpenseBean> getReportContentItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<ExpenseBean>() {
            @Override
            public void onItemClick(View view, int position, ExpenseBean data) {

            }
        };
    }

    /**
     * 内容适配器，子项焦点事件
     */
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
        // Runs after super.finish; a null token drops every pending callback and message on the
        // static handler, so nothing queued there runs once this screen is closed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化内容
     */
    private void initData() {
        // Each entry passes ExpenseType.DISHES as the first argument, which the constructor stores
        // as id; the second argument (1, 2, 3 or 100) is stored as type and picks the label that
        // getType shows.
        ExpenseBean expenseBean = new ExpenseBean(ExpenseType.DISHES,1,"法国(LAMOUR)红酒 750ml",2,"22022-05-06 18:00:00"," ￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,2,"维也纳国际酒店",1,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,2,"维也纳国际酒店",5,"2022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,1,"水果拼盘",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,3,"VIP电影",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,1,"番茄炒蛋",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,2,"维也纳国际酒店",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,3,"VIP电影",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,3,"VIP电影",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,1,"自助餐",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,100,"买书",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        expenseBean = new ExpenseBean(ExpenseType.DISHES,1,"水煮鱼",2,"22022-05-06 18:00:00","￥ 1000");
        deptList.add(expenseBean);
        // changeData must come before getAmountSum, since the total is computed from the list the
        // adapter holds; the twelve entries above each parse to 1000, so the total text reads "￥
        // 12000.00" in a locale that uses a dot for decimals.
        recyclerAdapterExpense.changeData(deptList);
        tvTotal.setText("￥ " + recyclerAdapterExpense.getAmountSum());
    }

    /**
     * RecyclerView Item 间隔
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // The same pixel offset goes on the top and bottom of every item; left and right stay
            // 0.
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * 内容适配Adapter
     */
    class ExpenseContentAdapter extends UniversalRecyclerAdapter<ExpenseBean> {

        /**
         * itemID is the row layout used for each item; initView passes null for datas and fills
         * the list later through changeData.
         */
        public ExpenseContentAdapter(int itemID, Context context, List<ExpenseBean> datas) {
            super(itemID, context, datas);
        }

        /**
         * Binds one row: the row number is position + 1, so the first row reads 1, and the price
         * is shown as its raw text.
         */
        @Override
        public void setContent(ViewHolder viewHolder, ExpenseBean data, int position) {
            viewHolder.getItemView().findViewById(R.id.rl_layout);
            TextView tvNumber = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
            TextView tvName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_name);
            TextView tvCount = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_count);
            TextView tvPrice = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_price);
            TextView tvType = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_type);
            TextView tvTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_time);
            tvNumber.setText(position + 1 + "");
            tvName.setText(data.name);
            tvCount.setText(String.valueOf(data.count));
            tvPrice.setText(data.expenseCount);
            // getType gives a label only for 1, 2, 3 and 100; for any other type it returns null,
            // which String.valueOf turns into the text "null".
            tvType.setText(String.valueOf(data.getType()));
            tvTime.setText(data.dateTime);
        }

        /**
         * Adds up the numeric part of every entry's price text and returns the total with two
         * decimals.
         */
        public String getAmountSum(){
            float sum = 0;
            try {
                // An empty list returns "0" with no decimals; a null list passes this check and
                // throws in the loop, which the catch turns into "0.00".
                if (getDatas() != null && getDatas().size()  <= 0) {
                    return "0";
                }

                for (ExpenseBean data:getDatas()) {
                    // Only the ￥ sign is removed, and Float.valueOf ignores the spaces around the
                    // number, so " ￥ 1000" reads as 1000; any other character, such as a thousands
                    // comma, makes it throw.
                    float c = Float.valueOf(data.expenseCount.replace("￥",""));
                    sum += c;
                }
            } catch (Exception e) {
                // On a parse failure the loop stops and the total so far is returned, so later
                // entries are left out of the sum.
                Log.e("ExpenseInfoActvity","替换失败，查看替换的数据有错");
            }
            return String.format("%.2f",sum);
        }
    }

    /**
     * Serves as a holder of int constants for ExpenseBean.type; getType maps each of these four
     * values to a label.
     */
    public @interface ExpenseType {
        int DISHES = 1;
        int LIVE = 2;
        int SERVICE = 3;
        int OTHER = 100;
    }

    /**
     * A non-static inner class, so each bean belongs to an activity instance; the adapter reads
     * its package-private fields directly.
     */
    public class ExpenseBean {
        int id;
        int type;
        String name;
        int count;
        String dateTime;
        /**
         * Price as display text with a ￥ sign; the adapter shows it as it is and getAmountSum
         * parses it.
         */
        String expenseCount;

        public ExpenseBean(int id, int type, String name, int count, String dateTime,String expenseCount) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.count = count;
            this.dateTime = dateTime;
            this.expenseCount = expenseCount;
        }

        public String getType() {
            // Stays null when type matches none of the cases.
            String typeName = null;
            switch (type) {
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
            }
            return typeName;
        }
    }
}
