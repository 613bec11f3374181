/*
 * Shows a pull-to-refresh, pageable list of call log records read through PlayerInfoDbUtil,
 * highlights unread entries, and lets the user mark one entry or all entries as read.
 * updataCallLog replaces callLogList with the first page. A scroll listener appends further pages
 * of limits rows when the last row comes fully into view. Both paths change only the shared list
 * and then post a message so that handler updates the adapter. After list or read-state changes
 * the optional EventInterface is called so its host can recount untreated events. Tapping a row
 * opens a CallLogDialog, throttled by tap time.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.dialog.CallLogDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.CallLocalLog;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 事件组件
 */
public class EventFragment extends Fragment {
    /**
     * Message codes handled by handler; UPDATA_CALL_LOG hands the whole list to the adapter, while
     * RANGECHANGE carries the first appended index in arg1 and the appended count in arg2.
     */
    private static final int GONE_REFSH = 1;//影藏刷新进度条
    private static final int UPDATA_ONE_DATA = 2;//更新某条数据
    private static final int UPDATA_CALL_LOG=3;//刷新所有数据
    private static final int RANGECHANGE=4;//加载更多数据

    /**
     * One shared instance returned by newInstance; element is static beside it, so the component
     * is only captured when that instance is first created.
     */
    private static EventFragment eventFragment;
    //下拉刷新控件
    private SwipeRefreshLayout eventrecordRefreshLayout;
    private View view;
    private RecyclerView callLogRecycle;
    private static Element element;
    private UniversalRecyclerAdapter<CallLocalLog> callLogAdapter;
    private CallLogDialog callLogDialog;
    private List<CallLocalLog> callLogList = new ArrayList<>();
    private Button allReadButton;
    private Button topButton;
    /**
     * Read from the element data in onActivityCreated and passed as the filter flag to every
     * getAllCallLog query here.
     */
    private boolean isJustShowHostCallLog = false;

    public void setEventInterface(EventInterface eventInterface) {
        this.eventInterface = eventInterface;
    }

    private EventInterface eventInterface;

    /**
     * Built without a looper argument, so messages run on the looper of the thread that
     * constructed the fragment; callers change callLogList first and only the adapter notification
     * happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GONE_REFSH:
                    eventrecordRefreshLayout.setRefreshing(false);
                    break;
                case UPDATA_ONE_DATA:
                    int position = (int) msg.obj;
                    callLogAdapter.notifyItemChanged(position);
                    break;
                case UPDATA_CALL_LOG:
                    callLogAdapter.changeData(callLogList);
                    if (eventInterface != null) {
                        eventInterface.eventUntreatedCount();
                    }
                    break;
                case RANGECHANGE:
                    callLogAdapter.notifyItemRangeInserted(msg.arg1, msg.arg2);
                    if (eventInterface != null) {
                        eventInterface.eventUntreatedCount();
                    }
                    break;
            }
        }
    };
    /**
     * offsets is the database offset of the last page appended and is reset to 0 by updataCallLog;
     * limits is both the page size and the test for whether another page may exist.
     */
    private int offsets = 0;
    private int limits=50;

    /**
     * Lazily creates the shared fragment; later calls return the same object and ignore component.
     */
    public static EventFragment newInstance(Element component) {
        if (eventFragment == null) {
            element = component;
            eventFragment = new EventFragment();
        }
        return eventFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_fragment_layout, container, false);
        eventrecordRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_eventrecord_refresh);//获取刷新控件对象
        callLogRecycle = (RecyclerView) view.findViewById(R.id.id_callLog_recycle);
        allReadButton = (Button) view.findViewById(R.id.id_all_read);
        topButton=(Button)view.findViewById(R.id.id_top) ;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //将所有数据置为已读
        allReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every stored record as read, then reloads the first page so all rows
                // redraw in the read style.
                PlayerInfoDbUtil.getInstance().updateAllCallLogIsRead();
                //重新加载数据
                updataCallLog(50,0);
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               callLogRecycle.scrollToPosition(0);
            }
        });
        // parseBoolean yields false for a missing key or any text other than "true" ignoring case;
        // the catch covers a null element or null element data, also falling back to false.
        try {
            isJustShowHostCallLog = Boolean.parseBoolean(element.getElementData().get("isJustShowHostCallLog"));
        } catch (Exception e) {
            isJustShowHostCallLog = false;
        }
        //设置颜色值
        eventrecordRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        //刷新时触发事件
        eventrecordRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updataCallLog(50,0);
                // The spinner is hidden after a fixed 2000 ms, however long the reload takes.
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        // The load is posted through handler rather than applied to the adapter directly, so the
        // adapter created below already exists when UPDATA_CALL_LOG is handled, provided handler
        // runs on this method's thread.
        updataCallLog(50,0);
        callLogRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        //初始化通话记录的Adapter
        callLogAdapter = new UniversalRecyclerAdapter<CallLocalLog>(R.layout.calllog_recycle_item, getActivity(), callLogList) {
            @Override
            public void setContent(ViewHolder viewHolder, final CallLocalLog data, final int position) {
                TextView orderText = (TextView) viewHolder.itemView.findViewById(R.id.id_order_text);
                final TextView contentText = (TextView) viewHolder.itemView.findViewById(R.id.id_content);
                TextView startTimeText = (TextView) viewHolder.itemView.findViewById(R.id.id_start_time);
                TextView endTimeText = (TextView) viewHolder.itemView.findViewById(R.id.id_end_time);
                TextView stateText = (TextView) viewHolder.itemView.findViewById(R.id.id_state);
                LinearLayout linearLayout = (LinearLayout) viewHolder.itemView.findViewById(R.id.id_item_layout);
                contentText.setTextColor(-16776961);
                startTimeText.setTextColor(-16776961);
                endTimeText.setTextColor(-16776961);
                stateText.setTextColor(-16776961);
                //设置内容
                contentText.setText("");
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateCallLogDialog(data);
                        // Only unread rows are written back: the database is updated first, then
                        // the in-memory item, then notifyItemChanged is posted so the row redraws
                        // in blue with the read label.
                        if (data.getIsRead() == 0) {
                            //更新数据库里该数据为已读
                            PlayerInfoDbUtil.getInstance().updateCallLogIsRead(data.getSessionId(), 1);
                            if (eventInterface != null) {
                                eventInterface.eventUntreatedCount();
                            }
                            //更新列表数据
                            callLogList.get(position).setIsRead(1);
                            Message message = new Message();
                            message.what = UPDATA_ONE_DATA;
                            message.obj = position;
                            handler.sendMessage(message);
                        }
                    }
                });
                orderText.setTextColor(-1);
                //设置开始时间
                if (data.getStartTime() != 0) {
                    startTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(data.getStartTime()));
                } else {
                    startTimeText.setText("");
                }
                //设置结束时间
                if (data.getEndTime() != 0) {
                    endTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(data.getEndTime()));
                } else {
                    endTimeText.setText("");
                }
                //设置颜色样式
                int position1 = position + 1;
                if ((position1) % 2 == 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    contentText.setBackgroundColor(Color.parseColor("#ffffff"));
                    startTimeText.setBackgroundColor(Color.parseColor("#ffffff"));
                    endTimeText.setBackgroundColor(Color.parseColor("#ffffff"));
                    stateText.setBackgroundColor(Color.parseColor("#ffffff"));

                } else {
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    contentText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    startTimeText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    endTimeText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    stateText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    orderText.setTextColor(Color.WHITE);
                }
                //设置内容
                contentText.setText(data.getCallContent());
                //设置顺序
                orderText.setText(position1 + "");
                //设置是否已读
                if (data.getIsRead() == 0) {
                    //设置红色字体
                    contentText.setTextColor(Color.RED);
                    startTimeText.setTextColor(Color.RED);
                    endTimeText.setTextColor(Color.RED);
                    stateText.setTextColor(Color.RED);
                    // Unread rows whose deal state is nonzero show an empty state cell instead of
                    // the unread label.
                    stateText.setText(data.getDealState() == 0 ? "未读" : "");
                } else {
                    //设置蓝色字体
                    contentText.setTextColor(Color.BLUE);
                    startTimeText.setTextColor(Color.BLUE);
                    endTimeText.setTextColor(Color.BLUE);
                    stateText.setTextColor(Color.BLUE);
                    stateText.setText("已读");
                }
            }
        };
        //设置适配器
        callLogRecycle.setAdapter(callLogAdapter);
        //recyclerView滚动事件
        callLogRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获得LianerLayoutManager
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取第一个完全可见的位置
                layoutManager.findFirstCompletelyVisibleItemPosition();
                // Paging fires only when the last completely visible item is the final adapter
                // item.
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1) {
                    // A full page suggests more rows: after a refresh of 50 rows with offsets 0,
                    // rows 50 onward are queried and offsets becomes 50; a short page such as 80
                    // total rows stops further loads.
                    if (callLogList.size()!=0&& callLogList.size() % limits == 0) {
                        List<CallLocalLog> allCallLog = PlayerInfoDbUtil.getInstance().getAllCallLog(limits, offsets + limits, isJustShowHostCallLog);
                        offsets = offsets + limits;
                        int start = callLogList.size();
                        callLogList.addAll(allCallLog);
                        handler.obtainMessage(RANGECHANGE, start, allCallLog.size()).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Restarts paging by resetting offsets, then replaces the list contents with the query result;
     * a null result leaves the list empty. Every caller here passes a limit of 50 and an offset of
     * 0. The adapter sees the change only when UPDATA_CALL_LOG is handled.
     */
    public void updataCallLog(int limit,int offset) {
        offsets = 0;
        List<CallLocalLog> allCallLog = PlayerInfoDbUtil.getInstance().getAllCallLog(limit, offset, isJustShowHostCallLog);
        if (callLogList.size() != 0) {
            callLogList.clear();
        }
        if (allCallLog != null) {
            callLogList.addAll(allCallLog);
        }
        handler.sendEmptyMessage(UPDATA_CALL_LOG);
    }

    /**
     * Time of the last row tap, used by CreateCallLogDialog to throttle dialogs.
     */
    private long lastcalllogTime = 0;

    public void CreateCallLogDialog(CallLocalLog callLocalLog) {
        long thistime = System.currentTimeMillis();
        // lastcalllogTime is updated even when no dialog opens, so each tap must come more than
        // 800 ms after the previous tap: taps at 0, 500 and 1200 ms open a dialog only at 0,
        // assuming no earlier tap.
        if (thistime - lastcalllogTime > 800) {
            callLogDialog = new CallLogDialog(getActivity());
            callLogDialog.setCanceledOnTouchOutside(false);
            callLogDialog.setCancelButton(new CallLogDialog.CancelButton() {
                @Override
                public void clickButton() {
                    if (callLogDialog != null) {
                        callLogDialog.dismiss();
                    }
                }
            });
            callLogDialog.show();
            callLogDialog.setData(callLocalLog);
        }
        lastcalllogTime = thistime;
    }

    /**
     * 事件组件获取未处理事件数的接口
     */
    public interface EventInterface {
        void eventUntreatedCount();
    }
}
